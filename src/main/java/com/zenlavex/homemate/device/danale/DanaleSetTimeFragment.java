/*
 * Shows a camera's clock and time zone from the TimeInfo passed in the arguments under
 * "danale_alarminfo_key", and lets the user change either one. Picking a new time writes its
 * seconds into that TimeInfo and pushes it to the device through the inherited connection. If the
 * push fails, a toast is shown and the device's time is read again. Changing the zone opens
 * DanaleSettingActivity on the time-zone list with request code 24. A RESULT_OK reply makes the
 * fragment fetch fresh TimeInfo from the device and redraw both labels.
 */
package com.zenlavex.homemate.device.danale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danale.video.sdk.device.entity.TimeInfo;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.GetTimeInfoResult;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.datetimepicker.CustomDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DanaleSetTimeFragment extends DanaleBaseFragment{

    private RelativeLayout timezoneLayout;
    private TextView timeZoneText;
    private TextView nowTimeText;
    /**
     * Device time settings used for display, by the picker and for the push; fetchTimeInfo
     * replaces it whole, and the picker callback changes it in place.
     */
    private TimeInfo timeInfo;

    private CustomDatePicker datePicker;

    /**
     * The pattern "yyyy-MM-dd HH:mm" both formats the device time and parses the picker's result;
     * it is created only inside requestDanaleToken, and only when timeInfo is non-null.
     */
    private SimpleDateFormat dateFormat;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_danale_set_time, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view){
        timezoneLayout = (RelativeLayout)view.findViewById(R.id.rl_timezone);
        timeZoneText = (TextView)view.findViewById(R.id.tv_time_zone);
        nowTimeText = (TextView)view.findViewById(R.id.tv_camera_now_time);
        // Must be read before requestDanaleToken runs, because that method draws the labels from
        // it.
        timeInfo = (TimeInfo) getArguments().getSerializable("danale_alarminfo_key");

        requestDanaleToken();
        // Both clickable views route to onClick below through this fragment.
        timezoneLayout.setOnClickListener(this);
        nowTimeText.setOnClickListener(this);
    }

    /**
     * The last time string shown; the picker opens positioned at it.
     */
    private String nowTimeString;
    /**
     * Redraws the time and zone labels from timeInfo and does nothing when it is null, so the
     * labels keep their layout text; it runs again after each successful fetch.
     */
    private void requestDanaleToken() {

        if(null !=  timeInfo){
            //时间戳 转  日期  yyyy-MM-dd HH:mm
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // getNowTime holds seconds, and the 1000L factor turns them into milliseconds in long
            // arithmetic, e.g. 90 becomes 90000 ms.
            Date date = new Date(timeInfo.getNowTime()*1000L) ;
            nowTimeString = dateFormat.format(date);
            nowTimeText.setText(nowTimeString);
            timeZoneText.setText(timeInfo.getTimeZone().getDisplayName());
            DebugLog.getWei().info("TimeInfo = { \n" +
                    "NowTime = " + timeInfo.getNowTime() +
                    "\n" +
                    "timeZone = " + timeInfo.getTimeZone() +
                    "\n"+
                    "NtpServer1="+  timeInfo.getNtpServer1() +
                    "\n"+
                    "NtpServer2="+  timeInfo.getNtpServer2());
        }
    }


    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_timezone:      //时区
                Intent intent = new Intent(getActivity(),DanaleSettingActivity.class);
                intent.putExtra("fragment_name",DanaleTimeZoneListFragment.class.getSimpleName());
                // Passes the current TimeInfo so the list starts from the device's present zone
                // and can send the changed copy.
                intent.putExtra("danale_alarminfo_key", timeInfo);
                // Request code 24 is the value matched in onActivityResult.
                startActivityForResult(intent, 24);
                break;
            case R.id.tv_camera_now_time:   //摄像头时间
                // The picker is built once and reused on later clicks.
                if(datePicker == null){
                    datePicker = new CustomDatePicker(this.getActivity(), new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(String time) { // 回调接口，获得选中的时间
                            DebugLog.getWei().info( "修改摄像头时间，time = " + time);
                            nowTimeString = time;
                            nowTimeText.setText(nowTimeString);
                            try {
                                // Converts milliseconds to whole seconds by integer division, e.g.
                                // 90500 ms becomes 90; the label is already updated, so a parse
                                // failure leaves the new label shown with nothing sent.
                                long nowTimeSeconds = dateFormat.parse(time).getTime() / 1000;
                                if(null != timeInfo){
                                    timeInfo.setNowTime(nowTimeSeconds);
                                    DebugLog.getWei().info( "选择时间的时间戳 = " + nowTimeSeconds);
                                    pushTimeInfo(timeInfo);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    datePicker.showSpecificTime(true);
                    // 不允许循环滚动
                    datePicker.setIsLoop(false);
                }
                // Opens the picker at the last shown time string.
                datePicker.show(nowTimeString);

                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the time-zone request with RESULT_OK triggers a refetch; the list fragment sets
        // RESULT_OK only after the device accepted the new zone.
        if(resultCode == Activity.RESULT_OK && requestCode == 24){ //选择时区下拉列表
            fetchTimeInfo();
        }
    }

    /**
     * 获取当前设备时间信息
     */
    private void fetchTimeInfo(){
        showLoading();
        // On success the fetched TimeInfo replaces the field and the labels are redrawn; on
        // failure only the loading indicator is hidden, and the old values stay.
        connection.getTimeInfo(0, 1, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult deviceResult) {
                hideLoading();
                GetTimeInfoResult getTimeInfoResult = (GetTimeInfoResult)deviceResult;
                timeInfo = getTimeInfoResult.getTimeInfo();
                requestDanaleToken();
            }

            @Override
            public void onFailure(DeviceResult deviceResult, int errorCode) {
                hideLoading();
            }
        });

    }

    /**
     * Sends the edited TimeInfo; the label already shows the new time before the device answers.
     */
    private void pushTimeInfo(TimeInfo timeInfo){
        showLoading();
        connection.setTimeInfo(0, 1, timeInfo, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult deviceResult) {
                hideLoading();
            }

            @Override
            public void onFailure(DeviceResult deviceResult, int errorCode) {
                // Skipped once the fragment is detached; otherwise the refetch puts the label back
                // to the device's actual time.
                if(DanaleSetTimeFragment.this.getActivity()!=null){
                    hideLoading();
                    ToastUtil.showToastResId(R.string.set_fail);
                    fetchTimeInfo();
                }
            }
        });
    }
}
