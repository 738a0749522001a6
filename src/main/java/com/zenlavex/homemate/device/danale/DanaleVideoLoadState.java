/*
 * Overlay that shows a video's load state with a progress bar and one line of text. Its states are
 * loading, failed with a retry icon, a custom message, or hidden. Each setter sets the visibility
 * of both children, and the three that show text also set the text's top drawable. A tap on the
 * text calls the registered TryAgainListener, whatever state is shown.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

public class DanaleVideoLoadState extends RelativeLayout {

    private ProgressBar progressBar;

    private TextView stateText;

    /**
     * Null until setTryAgainPlayVideo is called; taps do nothing while it is null.
     */
    private TryAgainListener tryAgainListener;

    public void setTryAgainPlayVideo(TryAgainListener tryAgainListener){
        this.tryAgainListener = tryAgainListener;
    }
    public interface TryAgainListener{
        void tryAgain();
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(tryAgainListener!=null){
                tryAgainListener.tryAgain();
            }
        }
    };

    public DanaleVideoLoadState(Context context){
        super(context);
        inflateLayout(context,null);
    }

    public DanaleVideoLoadState(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context,attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs){
        // attachToRoot true adds the layout's children to this view, so the findViewById calls in
        // initViews find them here.
        LayoutInflater.from(context).inflate(R.layout.danale_video_load_state, this, true);
        initViews();
    }

    private void initViews(){
        progressBar = (ProgressBar)findViewById(R.id.pb);
        stateText = (TextView)findViewById(R.id.tv_video_load_state);
        stateText.setOnClickListener(clickListener);
    }


    /**
     * 把state置为  Loading
     */
    public void setLoadingState(){
        progressBar.setVisibility(VISIBLE);
        stateText.setVisibility(VISIBLE);
        // Removes the retry icon that a failed state may have left.
        stateText.setCompoundDrawables(null
                ,null
                ,null
                ,null);//清除文字周围的 Drawable
        stateText.setText(R.string.pull_down_to_refreshing);
    }

    /**
     * Hides both children, the same as setLoadSuccessState.
     */
    public void setIntState(){
        progressBar.setVisibility(GONE);
        stateText.setVisibility(GONE);
    }

    public void setLoadFailState(){
        setLoadFailState(R.string.load_fail_try_again);
    }

    public void setLoadFailState(int stringId){
        progressBar.setVisibility(GONE);
        stateText.setVisibility(VISIBLE);
        Drawable drawable= getResources().getDrawable(R.drawable.icon_again);    //获取资源图片
        // setCompoundDrawables draws nothing without bounds, so the icon is sized here to its
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes in the top slot, above the text.
        stateText.setCompoundDrawables(null,drawable,null,null);//设置文字 text 为给定资源的 Drawable
        stateText.setText(stringId);
    }


    public void setLoadSuccessState(){
        progressBar.setVisibility(GONE);
        stateText.setVisibility(GONE);
    }

    /**
     * Shows the given text without the progress bar or the icon.
     */
    public void setFirmWareUpgradeState(String string){
        progressBar.setVisibility(GONE);
        stateText.setVisibility(VISIBLE);
        stateText.setCompoundDrawables(null
        ,null
        ,null
        ,null);//清除文字周围的 Drawable
        stateText.setText(string);
    }

}
