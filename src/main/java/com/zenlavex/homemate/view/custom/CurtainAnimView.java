/*
 * Hosts a halves drag view and a roller drag view from an inflated layout, shows one of them
 * according to the curtain type, and relays calls and progress events between the caller and the
 * children. mCurtainType, set through setCurtainStyle, decides which child setProgress and
 * stopProgress reach, so the style should be set before progress. Finish and change events from
 * either child go to the one outer listener, which is not told which child sent them.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;

/**
 * 窗帘动画
 *
 */
public class CurtainAnimView extends LinearLayout implements View.OnClickListener,Curtain2HalvesDragView.OnProgressChangedListener,
        CurtainRollerDragView.OnProgressChangedListener{
    private Curtain2HalvesDragView curtain2HalvesAnimView;
    private CurtainRollerDragView curtainRollerAnimView;

    /**
     * ROLLER_TYPE and SCREEN_TYPE both show the roller view, and any value other than these and
     * HALVES_TYPE hides both children.
     */
    public static final int HALVES_TYPE = 0;//双开
    public static final int ROLLER_TYPE = 1;//卷轴
    public static final int SCREEN_TYPE = 2;//卷轴带窗纱
    public static final int OTHER_TYPE = 3;//其他
    public int mCurtainType = HALVES_TYPE;
    private boolean mIsBig = false;
    public interface OnProgressChangedListener{
        void onProgressChanged(int progress);
        void onProgressFinish(int progress);
    }

    private OnProgressChangedListener onProgressChangedListener;


    public CurtainAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and then added, so it becomes the single child
        // of this LinearLayout, and findViewById in initView searches that subtree.
        View view = View.inflate(context, R.layout.curtain_anim_view, null);
        addView(view);
        initView();
    }

    private void initView() {

        curtain2HalvesAnimView = (Curtain2HalvesDragView) findViewById(R.id.curtain2HalvesAnimView);
        curtainRollerAnimView = (CurtainRollerDragView) findViewById(R.id.curtainRollerAnimView);

        // Registering as listener on both children lets this view relay their events whichever
        // type is shown.
        curtain2HalvesAnimView.setOnProgressChangedListener(this);
        curtainRollerAnimView.setOnProgressChangedListener(this);
    }

    public void setCurtainStyle(int type){
        mCurtainType = type;
        if (type==HALVES_TYPE){
            curtain2HalvesAnimView.setVisibility(VISIBLE);
            curtainRollerAnimView.setVisibility(GONE);
        }else if (type==ROLLER_TYPE){
            curtain2HalvesAnimView.setVisibility(GONE);
            curtainRollerAnimView.setVisibility(VISIBLE);
        }else if (type == SCREEN_TYPE){
            curtain2HalvesAnimView.setVisibility(GONE);
            curtainRollerAnimView.setVisibility(VISIBLE);
        }else {
            curtain2HalvesAnimView.setVisibility(GONE);
            curtainRollerAnimView.setVisibility(GONE);
        }
    }

    /**
     * Enables or disables dragging on both children, not only the visible one.
     */
    public void setTouchAnim(boolean isTouchAnim){
        curtain2HalvesAnimView.setTouchAnim(isTouchAnim);
        curtainRollerAnimView.setTouchAnim(isTouchAnim);
    }

    /**
     * Applies the same size choice to both children; isRight is passed only to the roller child.
     */
    public void initAnimView(boolean isBig,boolean isRight){
            curtain2HalvesAnimView.setIsBig(isBig);
            curtainRollerAnimView.setIsBig(isBig,isRight);
    }

    /**
     * Values within 2 of either end snap to 0 or 100, so 97 passes through but 98 becomes 100.
     * Posting to the child defers the call until after layout, when the child's width is known.
     * Every type other than HALVES_TYPE is sent to the roller child, including OTHER_TYPE, where
     * that child is hidden.
     */
    public void setProgress(final int progress, final boolean anim) {

        if (mCurtainType == HALVES_TYPE) {
            curtain2HalvesAnimView.post(new Runnable() {
                @Override
                public void run() {
                    if (progress >= 98) {
                        curtain2HalvesAnimView.setProgress(100, anim);
                    } else if (progress <= 2) {
                        curtain2HalvesAnimView.setProgress(0, anim);
                    } else {
                        curtain2HalvesAnimView.setProgress(progress, anim);
                    }
                }
            });
        } else {
            curtainRollerAnimView.post(new Runnable() {
                @Override
                public void run() {
                    if (progress >= 98) {
                        curtainRollerAnimView.setProgress(100, anim);
                    } else if (progress <= 2) {
                        curtainRollerAnimView.setProgress(0, anim);
                    } else {
                        curtainRollerAnimView.setProgress(progress, anim);
                    }
                }
            });
        }
    }

    /**
     * Chooses the child by the same type check as setProgress.
     */
    public void stopProgress(){
        if (mCurtainType==HALVES_TYPE){
            curtain2HalvesAnimView.stopProgress();
        }else{
            curtainRollerAnimView.stopProgress();
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener){
        this.onProgressChangedListener = onProgressChangedListener;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Both children's callbacks map onto the same outer methods, so the outer listener gets
     * identical events for either curtain type.
     */
    @Override
    public void onHalvesProgressChanged(int progress) {
        if (onProgressChangedListener!=null){
            onProgressChangedListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onHalvesProgressFinish(int progress) {
        if (onProgressChangedListener!=null){
            onProgressChangedListener.onProgressFinish(progress);
        }
    }

    @Override
    public void onRollerProgressChanged(int progress) {
        if (onProgressChangedListener!=null){
            onProgressChangedListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onRollerProgressFinish(int progress) {
        if (onProgressChangedListener!=null){
            onProgressChangedListener.onProgressFinish(progress);
        }
    }


}
