package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.data.ControlData;

/**
 * A key of an IR remote: a library key (fid, its code in controlData; matched when the library has
 * it) or a learned key (kkIr; learned once it has a pulse). Keys without a code are drawn dimmed,
 * except while learning.
 */
public class IrKeyButton extends Button {
    private int fid;
    private boolean matched;
    private boolean learned;
    private boolean startLearn;
    private KKIr kkIr;
    private ControlData controlData;

    public IrKeyButton(Context context) {
        this(context, null);
    }

    public IrKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshState();
    }

    private void refreshState() {
        setAlpha(matched || learned || startLearn ? 1f : 0.4f);
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
        refreshState();
    }

    public boolean isLearned() {
        return learned;
    }

    public void setLearned(boolean learned) {
        this.learned = learned;
        refreshState();
    }

    public void setStartLearn(boolean startLearn) {
        this.startLearn = startLearn;
        refreshState();
    }

    public KKIr getKkIr() {
        return kkIr;
    }

    public void setKkIr(KKIr kkIr) {
        this.kkIr = kkIr;
    }

    public ControlData getControlData() {
        return controlData;
    }

    public void setControlData(ControlData controlData) {
        this.controlData = controlData;
    }
}
