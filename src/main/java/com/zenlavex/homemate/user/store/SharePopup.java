/*
 * Shows a bottom share sheet over an Activity and reports which share option the user tapped. The
 * constructor inflates the layout and routes every option's clicks to this object's onClick.
 * show() must be called to build and display the PopupWindow. While the sheet is open the activity
 * window is dimmed, and DismissListener restores full opacity when it closes.
 */
package com.zenlavex.homemate.user.store;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.AppUtils;

public class SharePopup implements View.OnClickListener{
    private Activity activity;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private View contentView;
    private OnShareListener listener;
    /**
     * The listener is stored after initView, which only wires click handlers, so no callback can
     * fire before it is set. It must be non-null, because onClick calls it without a check.
     */
    public SharePopup(Activity activity,final OnShareListener listener){
        this.activity = activity;
        initView(activity);
        this.listener=listener;
    }
    private void initView(Activity activity) {
        inflater=LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.share_dialog,null);
        // Returning false leaves touches on the content view unconsumed, so they still reach the
        // option views.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        TextView weixinView = (TextView) contentView.findViewById(R.id.tv_share_weixin);
        TextView friendView = (TextView) contentView.findViewById(R.id.tv_share_friend);
        TextView linkView = (TextView) contentView.findViewById(R.id.tv_share_link);
        TextView moreView = (TextView) contentView.findViewById(R.id.tv_share_more);
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);

        weixinView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // When AppUtils.isWeChatInstalled reports false, the two options that would send channels
        // 1 and 2 are hidden. Only link, more and cancel remain.
        if(!AppUtils.isWeChatInstalled(activity)){
            weixinView.setVisibility(View.GONE);
            friendView.setVisibility(View.GONE);
        }
    }
    public void show(){
        // A new PopupWindow is built on every call. The final true makes it focusable.
        popupWindow=new PopupWindow(contentView, -1, -2, true);
        popupWindow.setAnimationStyle(R.style.AnimationBottomDialog);
        popupWindow.showAtLocation(contentView, 81, 0, 0);
        // Dims the whole activity window to 0.6 opacity while the sheet is up. DismissListener
        // sets it back to 1.0.
        setBackgroundAlpha(0.6F);
        popupWindow.setOnDismissListener(new SharePopup.DismissListener());
    }
    /**
     * Changes the alpha of the activity window's layout params, so everything in that window
     * changes, not just the popup.
     */
    public void setBackgroundAlpha(float f) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view to a channel number: tv_share_weixin gives 1, tv_share_friend 2,
        // tv_share_link 3 and tv_share_more 4. tv_cancel matches no case, so it only dismisses.
        switch (v.getId()){
            case R.id.tv_share_weixin:
                listener.onShareChannelSelected(1);
                break;
            case R.id.tv_share_friend:
                listener.onShareChannelSelected(2);
                break;
            case R.id.tv_share_link:
                listener.onShareChannelSelected(3);
                break;
            case R.id.tv_share_more:
                listener.onShareChannelSelected(4);
                break;
        }
        // popupWindow is null until show() has run. After the listener runs, every tap, including
        // cancel, closes the sheet.
        if(popupWindow!=null){
            popupWindow.dismiss();
        }

    }
    class DismissListener implements PopupWindow.OnDismissListener {
        public void onDismiss() {
            setBackgroundAlpha(1.0F);
        }
    }

    public interface OnShareListener{
            void onShareChannelSelected(int channel);
        }

}
