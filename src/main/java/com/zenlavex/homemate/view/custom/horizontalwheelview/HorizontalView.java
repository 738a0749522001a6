/*
 * A non-cycling TosGallery of text items that plays a touch sound and forwards the position
 * whenever the gallery reports a selection. setData stores the list and hands it to the gallery,
 * and setSelectedValue looks values up in that stored list, so it does nothing before setData.
 * setEnable dims the view to 40% and, while false, makes onTouchEvent return false without passing
 * the event on. The user then cannot move the wheel, while code still can through setSelection.
 */
package com.zenlavex.homemate.view.custom.horizontalwheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.view.custom.wheelview.TosAdapterView;
import com.zenlavex.homemate.view.custom.wheelview.TosGallery;

import java.util.List;

/**
 * A horizontal wheel of values (temperatures): the index the user stops on goes to the
 * OnItemSelectListener, with a click sound when enabled.
 */
public class HorizontalView extends TosGallery {
    private List<String> data;
    private boolean enable = true;
    private boolean voice;
    private int voiceType;
    private OnItemSelectListener itemSelectListener;

    public interface OnItemSelectListener {
        void onItemSelect(int index);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollCycle(false);
        setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                // voiceType is handed to SoundPlayer unchanged, and only while voice is true.
                if (voice) {
                    SoundPlayer.getInstance().playTouchFeedback(voiceType);
                }
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(position);
                }
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
    }

    public void setData(List<String> data, int selectedIndex) {
        this.data = data;
        setTextItems(data);
        setSelection(selectedIndex);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * Plays the feedback sound voiceType when a value is picked.
     */
    public void setVoice(boolean voice, int voiceType) {
        this.voice = voice;
        this.voiceType = voiceType;
    }

    public void setIndexSelect(int index) {
        setSelection(index);
    }

    public void setSelectedValue(String value) {
        // A value that is missing, or any value while data is unset, leaves the selection as it
        // is. If the value appears twice, indexOf picks the first.
        if (data != null && data.contains(value)) {
            setSelection(data.indexOf(value));
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        setAlpha(enable ? 1f : 0.4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit: when disabled, super is never called, so the gallery sees no touch at all
        // and the event is reported as unhandled.
        return enable && super.onTouchEvent(event);
    }
}
