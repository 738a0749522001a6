/*
 * Lets the user pick a delay in seconds, either from preset rows or through a custom
 * hours-minutes-seconds popup, and returns it to the caller. The incoming delayTime extra is split
 * into the hours, minutes and seconds fields, which feed both the custom footer's label and the
 * popup's starting values. initListView must run before initTimePopup's callback can be used,
 * because that callback writes to the footer's icon and text. Picking a preset or confirming the
 * popup finishes at once, and back or the bar's left button returns the current value. Every exit
 * sets RESULT_OK with the seconds under delayTime.
 */
package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.bind.adapter.DelayTimeAdapter;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.view.popup.SelectTimePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择延时时间
 */
public class SelectDelayTimeActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * 时（默认）
     */
    private int hours = 0;
    /**
     * 分 （默认）
     */
    private int minutes = 0;
    /**
     * 秒（默认）
     */
    private int seconds = 0;
    private int delayTime;
    private LinearLayout customTimeLayout;
    private TextView customTimeText;
    private SelectTimePopup timePopup;
    private ImageView selectIcon;
    private DelayTimeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_delay_time);
        delayTime = getIntent().getIntExtra("delayTime", 0);
        DebugLog.getCommAlt().debug("delayTimeSec:" + delayTime);
        splitDelayTime(delayTime);
        initViews();
    }

    /**
     * The parameter shadows the seconds field, hence this.seconds for the field. For example, 3725
     * gives hours 3725/3600=1, minutes (3725-3600)/60=2 and seconds 125%60=5.
     */
    private void splitDelayTime(int seconds){
        hours = seconds/(60 * 60 );
        minutes = (seconds - hours * 60 * 60) /60;
        this.seconds = (seconds - hours * 60 * 60) %60;
    }

    private void initListView() {
        // The footer row is the custom-time entry; the activity is its click listener, so tapping
        // it reaches onClick.
        View view = LayoutInflater.from(mAppContext).inflate(R.layout.footview_select_delay_time_lv, null);
        customTimeLayout = view.findViewById(R.id.footview_select_delay_time);
        customTimeLayout.setOnClickListener(this);
        customTimeText = view.findViewById(R.id.tv_customDelayTime);
        selectIcon = view.findViewById(R.id.iv_select);
        final ListView mediaTypeLv = findViewById(R.id.lv_media_type);
        final List<Integer> timeList = buildTimeOptions();
        adapter = new DelayTimeAdapter(mAppContext, timeList,delayTime);
        mediaTypeLv.addFooterView(view);
        mediaTypeLv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mediaTypeLv.setOnItemClickListener(this);
        // A positive delay that is not a preset, such as 45, counts as custom: the footer shows
        // the formatted time with its tick, and the list scrolls to the last position, which is
        // the footer because getCount includes it.
        if((delayTime > 0) && (!timeList.contains(delayTime))){
            //自定义
            selectIcon.setVisibility(View.VISIBLE);
            customTimeText.setText(formatDelayText(hours,minutes,this.seconds));
            // Posted so the scroll is applied after the current setup code has finished.
            mediaTypeLv.post(new Runnable() {
                @Override
                public void run() {
                    mediaTypeLv.setSelection(mediaTypeLv.getCount()-1);
                }
            });
        }else {
            customTimeText.setText(R.string.custom_time);
            selectIcon.setVisibility(View.INVISIBLE);
            // Presets map to their own list index, so 0 lands on the first row and 30 on the
            // twelfth.
            final int presetIndex = timeList.indexOf(delayTime);
            mediaTypeLv.post(new Runnable() {
                @Override
                public void run() {
                    mediaTypeLv.setSelection(presetIndex);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The popup opens at the currently split values, which come from the incoming delay.
        timePopup.show("", hours, minutes, seconds);
    }

    /**
     * The presets are 0 to 10 seconds followed by 30, twelve entries in display order; their
     * indexes are the positions used for setSelection.
     */
    private List<Integer> buildTimeOptions(){
        List<Integer> timeOptionList = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            timeOptionList.add(i);
        }
        timeOptionList.add(30);//30s
        return timeOptionList;

    }

    private void initViews(){
        initListView();
        initTimePopup();
    }

    private void initTimePopup(){
        timePopup = new SelectTimePopup(mContext) {
            @Override
            public void selectTime(int h, int m, int s) {
                super.selectTime(h, m, s);
                dismiss();
                SelectDelayTimeActivity.this.selectIcon.setVisibility(View.VISIBLE);
                SelectDelayTimeActivity.this.customTimeText.setText(formatDelayText(h,m,s));
                // This converts the popup's parts back to seconds, for example 1 h 2 m 5 s gives
                // 3600+120+5=3725. The value is returned immediately, so the icon and label
                // updates last only until finish.
                SelectDelayTimeActivity.this.delayTime = h * 60 * 60 + m * 60 + s;
                finishWithDelay(SelectDelayTimeActivity.this.delayTime);
            }
        };
    }
    private CharSequence formatDelayText(int h,int m,int s){
        String customTime = "";
        if(h > 0){
            customTime += h + getResources().getString(R.string.time_hours);
        }
        // Minutes appear when they are non-zero or when hours are shown, so 1 h 0 m 5 s keeps a
        // zero minute part while 0 h 0 m 5 s shows seconds only.
        if((m == 0 && h >0 )|| m > 0){
            customTime += m + getResources().getString(R.string.time_minute);
        }
        // Seconds are appended whenever they are not negative, including 0.
        if(s >= 0){
            customTime += s + getResources().getString(R.string.sec_unit);
        }
        String customTimeFormat = getResources().getString(R.string.custom_time);
        //设置自定义延时时间由两种文字对应颜色
        String time = "<font color=\"#000000\">%s</font>&nbsp<font color=\"#b1b2b1\"><smaller>%s</smaller></font>";
        // The custom-time label fills the first span and the built duration fills the second,
        // smaller one; Html.fromHtml turns the markup into styled text for the TextView.
        time = String.format(time, customTimeFormat,customTime);
        return Html.fromHtml(time);
    }

    @Override
    public void onBarLeftClick(View v) {
        // Leaving without a new choice returns the delay received in onCreate.
        finishWithDelay(delayTime);
    }


    @Override
    public void onBackPressed() {
        finishWithDelay(delayTime);
    }

    /**
     * 返回延时时间
     *
     * @param delayTime 延时时间
     */
    private void finishWithDelay(int delayTime) {
        Intent intent = new Intent();
        intent.putExtra("delayTime", delayTime);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked row's content description holds the preset's seconds as text, and it is
        // converted to the new delay.
        String delayTimeStr = view.getContentDescription()+"";
        try {
            delayTime = NumberUtil.toIntegerOrZero(delayTimeStr);
            splitDelayTime(delayTime);
            // The custom tick is hidden because a preset was chosen; the chosen value is then
            // returned straight away.
            selectIcon.setVisibility(View.INVISIBLE);
            customTimeText.setText(formatDelayText(hours,minutes,this.seconds));
            adapter.setSelectedTime(delayTime);
            finishWithDelay(delayTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

}
