/*
 * Shows a bottom popup with a one-column picker of strings and reports the chosen value, or a
 * cancel, to the ITimeListener given at construction. Callers open it through one of the showView
 * methods, which inflate the layout, fill the picker and show the popup. onSelect keeps the
 * current choice in mTempText, and onClick reads it on confirm. In door mode the list shown holds
 * bound display names, while extraList keeps the raw entries, so confirming returns the raw entry
 * at the picker's selected index.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.PickerView;
import com.zenlavex.homemate.view.custom.wheelview.TosGallery;

import java.util.ArrayList;
import java.util.List;

public class SinglePopup extends CommonPopup implements View.OnClickListener, PickerView.onSelectListener {
    private static final String TAG = SinglePopup.class.getSimpleName();
    private Context context;
    private String mTempText;
    private PickerView pickViewTemp;
    private ITimeListener iTimeListener;
    private TextView titleView;
    private View wheel_ll;
    /**
     * Raw entries passed in door mode, index-aligned with the displayed names so a picker position
     * can be mapped back to its entry.
     */
    private List<String> extraList = new ArrayList<>();
    private Device device;
    public static final int DOOR_TYPE = 1;
    private int type;

    /**
     * @param mCommonPopupContext
     * @param iTimeListener       获取监听
     */
    public SinglePopup(Context mCommonPopupContext, ITimeListener iTimeListener) {
        super();
        this.mCommonPopupContext = mCommonPopupContext;
        this.iTimeListener = iTimeListener;
    }

    /**
     * Builds one display name per input entry: the bound DoorUserBind name if one exists,
     * otherwise the no_admin string. Returns null for empty input. It reads the context field, so
     * the caller must set that field first.
     */
    private List<String> getDoorNameList(List<String> extral) {
        this.extraList = extral;
        List<String> list = null;
        if (!CollectionUtil.isEmpty(extral)) {
            list = new ArrayList<>();
            for (String username : extral) {
                DoorUserBind u = DoorUserBindDao.getInstance().selectDoorUserBind(username);
                if (u != null) {
                    list.add(u.getName());
                } else {
                    list.add(context.getString(R.string.no_admin));
                }
            }
        }
        return list;
    }

    /**
     * Stores type, context and device before building the list, because getDoorNameList needs
     * context and onClick later checks type. Types other than DOOR_TYPE pass the list through
     * unchanged.
     */
    public void showView(Context context, String title, List<String> list, Device device, int type) {
        this.type = type;
        this.context = context;
        this.device = device;
        List<String> showlist;
        if (type == DOOR_TYPE) {
            showlist = getDoorNameList(list);
        } else {
            showlist = list;
        }
        showView(title, showlist);
    }

    /**
     * The list must be non-null and non-empty: entry 0 becomes the picker's default and mTempText,
     * so confirming without scrolling returns it.
     */
    public void showView(String title, List<String> list) {
        View root = LayoutInflater.from(mCommonPopupContext).inflate(R.layout.popup_select_single, null);
        wheel_ll = root.findViewById(R.id.wheel_ll);
        titleView = (TextView) root.findViewById(R.id.title);
        titleView.setText(title);
        pickViewTemp = (PickerView) root.findViewById(R.id.pickViewTemp);
        pickViewTemp.setData(list, 3);
        pickViewTemp.setOnSelectListener(this);
        pickViewTemp.setSelected(0);
        mTempText = list.get(0);

        TextView confirmTv = (TextView) root.findViewById(R.id.confirm_tv);
        TextView cancelTv = (TextView) root.findViewById(R.id.cancel_tv);

        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        // Both buttons are recoloured only when a saved font color exists; the string goes through
        // Color.parseColor.
        String fontColor = AppSettingUtil.getFontColor();
        if (!TextUtils.isEmpty(fontColor)) {
            cancelTv.setTextColor(Color.parseColor(fontColor));
            confirmTv.setTextColor(Color.parseColor(fontColor));
        }
        root.findViewById(R.id.v1).setOnClickListener(this);

        show(mCommonPopupContext, root, true);
    }

    /**
     * Only valid after showView, which creates pickViewTemp.
     */
    public void setSelectText(String text) {
        mTempText = text;
        pickViewTemp.setSelected(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zenlavex.anxinzhineng.R.id.cancel_tv:
                // 隐藏动画
                Animation slide_down_out = AnimationUtils.loadAnimation(mCommonPopupContext, R.anim.bottom_to_top_out);
                wheel_ll.startAnimation(slide_down_out);
                dismissPopupDelay();
                if (iTimeListener != null) {
                    iTimeListener.onCancle();
                }
                break;
            case com.zenlavex.anxinzhineng.R.id.confirm_tv:
                // 隐藏动画
                Animation slide_down_out2 = AnimationUtils.loadAnimation(mCommonPopupContext, R.anim.bottom_to_top_out);
                wheel_ll.startAnimation(slide_down_out2);
                dismissPopupDelay();
                if (iTimeListener != null) {
                    // For example, if extraList is ["u1","u2"] and index 1 is selected, "u2" is
                    // returned rather than its display name. If the index is out of range, the
                    // last text from onSelect or showView is sent instead.
                    if (type == DOOR_TYPE) {
                        final int currentSeleted = pickViewTemp.getmCurrentSelected();
                        if (extraList != null && extraList.size() > currentSeleted) {
                            mTempText = extraList.get(currentSeleted);
                        }
                    }
                    iTimeListener.onTempSelect(mTempText);
                }
                break;
            // Tapping this view closes the popup without calling the listener.
            case R.id.v1:
                dismissPopupDelay();
                break;
            default:
                break;
        }
    }

    /**
     * Snaps the gallery to its current selected position once a fling ends.
     */
    public void onEndFling(TosGallery g) {
        g.setSelection(g.getSelectedItemPosition());
    }

    @Override
    public void onSelect(String text) {
        // Records the latest scrolled text, which confirm returns outside door mode.
        mTempText = text;
    }

    /**
     * onTempSelect receives the chosen string on confirm, and onCancle fires on cancel.
     */
    public interface ITimeListener {
        /**
         * 返回用户选择的温度
         *
         * @param t
         */
        void onTempSelect(String t);

        void onCancle();
    }


}
