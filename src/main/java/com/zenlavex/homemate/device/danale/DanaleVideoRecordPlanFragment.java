/*
 * Screen for editing a camera's recording time window and weekdays, and for showing and formatting
 * its SD card. On view creation it shows a loading indicator and sends two requests over the
 * connection. The device details reply fills the SD card total and free size labels. The record
 * plan reply's first entry, or a default plan on an empty or failed reply, sets the time labels
 * and the week picker. Time picks and week selections update the int arrays and the week field;
 * save() compares them with the loaded plan and then finishes, rejects an end before the start, or
 * writes the plan back and finishes on success.
 */
package com.zenlavex.homemate.device.danale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.danale.video.sdk.device.constant.RecordPlanState;
import com.danale.video.sdk.device.entity.DeviceDetails;
import com.danale.video.sdk.device.entity.RecordPlan;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.GetDeviceDetailsResult;
import com.danale.video.sdk.device.result.GetRecordPlanResult;
import com.danale.video.sdk.platform.constant.DeviceType;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.WeekUtil;
import com.zenlavex.homemate.view.custom.DialogFragmentTwoButton;
import com.zenlavex.homemate.view.custom.WeekRepeatView;
import com.zenlavex.homemate.view.popup.DeviceSetTimePopup;

import java.util.List;

/**
 * 功能：时间段
 */
public class DanaleVideoRecordPlanFragment extends DanaleBaseFragment implements WeekRepeatView.OnSelectWeekListener {
    private TextView sdcardSizeText, sdcardFreeSizeText, recordStateText, recordOnTimeText,
            recordOffTimeText, formatSdcardText;
    private LinearLayout onTimeLayout, offTimeLayout;
    private WeekRepeatView weekRepeatView;
    /**
     * week holds the bit-encoded weekdays built by encodeWeek or sent by the week view;
     * originalWeek keeps the loaded value so saveRecordPlan can tell whether the days changed.
     */
    private int week = 0,originalWeek;//录像计划中的星期
    private String startTime, endTime;
    /**
     * Used only as tags for pickingTarget, so onSetTime knows whether the popup is editing the
     * start or the end time.
     */
    private int startTarget = 1, endTarget = 2;
    /**
     * Each holds hour, minute and second as parsed by parseTime, e.g. "08:30:00" becomes [8, 30,
     * 0]; they are replaced whenever a plan is shown or a time is picked.
     */
    private int[] startTimeParts = new int[3];
    private int[] endTimeParts = new int[3];
    private DeviceSetTimePopup timePopup;
    private int pickingTarget;
    private RecordPlan recordPlan;
    private DeviceDetails deviceDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_danale_video_record_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Views must exist before the requests are sent, since the reply callbacks write into
        // them.
        requestDanaleToken();
    }

    private void initViews(View view) {
        sdcardSizeText = (TextView) view.findViewById(R.id.tv_sdcard_size_value);
        sdcardFreeSizeText = (TextView) view.findViewById(R.id.tv_sdcard_free_size_value);
        recordStateText = (TextView) view.findViewById(R.id.tv_record_state);
        recordOnTimeText = (TextView) view.findViewById(R.id.tv_record_on_time);
        recordOffTimeText = (TextView) view.findViewById(R.id.tv_record_off_time);
        formatSdcardText = (TextView) view.findViewById(R.id.tv_format_sdcard);
        //开启时间
        onTimeLayout = (LinearLayout) view.findViewById(R.id.ll_on);
        // Clicks on both time rows and on the format label all go to onClick, which switches on
        // the view id.
        onTimeLayout.setOnClickListener(this);
        //结束时间
        offTimeLayout = (LinearLayout) view.findViewById(R.id.ll_off);
        offTimeLayout.setOnClickListener(this);
        weekRepeatView = (WeekRepeatView) view.findViewById(R.id.selectRepeatView);
        weekRepeatView.setContentType(2);
        weekRepeatView.setOnSelectWeekListener(this);
        formatSdcardText.setOnClickListener(this);
    }

    /**
     * Shows the loading indicator, fires both asynchronous requests and builds the time popup. The
     * popup must exist before a tap on a time row, because onClick calls show on it.
     */
    private void requestDanaleToken() {
        showLoading();
        loadDeviceDetail();
        loadRecordPlan();
        initTimePopup();
    }

    /**
     * 获取设备详情（主要是拿sdcard的信息）
     */
    private void loadDeviceDetail() {
        connection.getDeviceDetail(0, 1, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult response) {
                // Replies can arrive after the fragment has left its activity; in that case the
                // result is dropped.
                if (getActivity() != null) {
                    DebugLog.getDefault().info("获取摄像头SD卡信息成功");
                    deviceDetails = ((GetDeviceDetailsResult) response).getDeviceDetails();
                    showSdcardInfo(deviceDetails);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(DeviceResult response, int err_code) {
                if (getActivity() != null) {
                    //获取信息失败
                    DebugLog.getDefault().info("获取摄像头SD卡信息失败");
                    hideLoading();
                }
            }
        });
    }

    /**
     * 显示sdcard相关的信息。
     */
    private void showSdcardInfo(DeviceDetails deviceDetails) {
        // A null details object leaves the labels as laid out; both byte counts go through
        // FileSizeFormatter before display.
        if (deviceDetails != null) {
            //总空间
            String sdcardTotalSize = FileSizeFormatter.formatSize(deviceDetails.getSdcardSize());
            DebugLog.getDefault().info("SDCard total size = " + sdcardTotalSize);
            sdcardSizeText.setText(sdcardTotalSize);
            //剩余空间
            String sdcardFreeSize = FileSizeFormatter.formatSize(deviceDetails.getSdcardFree());
            DebugLog.getDefault().info("SDCard free size = " + sdcardFreeSize);
            sdcardFreeSizeText.setText(sdcardFreeSize);
        }
    }

    /**
     * 获得录像时间段
     */
    private void loadRecordPlan() {
        connection.getRecordPlan(0, 1, new DeviceResultHandler() {

            @Override
            public void onSuccess(DeviceResult response) {

                if (getActivity() != null) {
                    DebugLog.getDefault().info("获取录像时间段成功");
                    List<RecordPlan> recordPlanList = ((GetRecordPlanResult) response).getRecordPlan();
                    // Only the first plan in the list is used; a null or empty list falls back to
                    // the default plan without a failure toast.
                    if (recordPlanList != null && recordPlanList.size() > 0) {
                        recordPlan = recordPlanList.get(0);
                        showRecordPlan(recordPlan);
                    } else {//获取不到，显示默认的计划
                        showDefaultPlan(false);
                    }
                }
            }

            // Unlike onSuccess this path has no activity check of its own; showDefaultPlan
            // performs it.
            @Override
            public void onFailure(DeviceResult response, int err_code) {
                //获取录像时间段失败
                DebugLog.getDefault().info("获取录像时间段失败");
                //失败，显示默认时间
                showDefaultPlan(true);
            }
        });
    }

    /**
     * Builds a plan with id 1, the current week field, start and end both "00:00:00" and status
     * OPEN. The equal start and end make formatTimeRange show the all-day text. The plan is kept
     * in recordPlan, so a later save writes it back.
     */
    private void showDefaultPlan(boolean showFailToast) {
        if (getActivity() != null) {
            if (showFailToast) {
                ToastUtil.showToastResId(R.string.get_record_plan_fail);
            }
            recordPlan = new RecordPlan();
            recordPlan.setId(1);
            recordPlan.setWeek(WeekUtil.decodeWeek(week));
            recordPlan.setStartTime("00:00:00");
            recordPlan.setEndTime("00:00:00");
            recordPlan.setStatus(RecordPlanState.OPEN);
            showRecordPlan(recordPlan);
        }
    }

    /**
     * Splits on colons and parses each part, so the result has one entry per part; a non-numeric
     * part throws NumberFormatException. Callers that later read index 2 need a three-part string
     * such as "8:5:00", which gives [8, 5, 0].
     */
    private int[] parseTime(String time) {
        String[] str = time.split(":");
        int[] splits = new int[str.length];
        for (int i = 0; i < str.length; i++) {
            splits[i] = Integer.parseInt(str[i]);
        }
        return splits;
    }

    private String formatTime(int[] time) {
        // Uses only hour and minute; without an attached activity it falls back to "00:00".
        return getActivity() == null ? "00:00" : TimeFormatUtils.formatTime(getActivity(), time[0], time[1]);
    }

    /**
     * Builds the "HH:MM:SS" form sent to the device, e.g. [8, 5, 0] gives "08:05:00", the same
     * shape as the plan strings the device returns.
     */
    private String formatTimeWithSeconds(int[] time) {
        String hour = padTwoDigits(time[0]);
        String minutes = padTwoDigits(time[1]);
        return hour + ":" + minutes + ":" + padTwoDigits(time[2]);
    }

    private String padTwoDigits(int number) {
        // Prefixes a zero for 0 to 9, e.g. 7 gives "07" and 12 gives "12".
        return number > 9 ? "" + number : "0" + number;
    }

    /**
     * Keeps the raw start and end strings for the unchanged check in saveRecordPlan and fills the
     * labels from the parsed parts. It then encodes the plan's weekdays into week and originalWeek
     * and refreshes the week view; custom selections also get checkChangeRefresh.
     */
    private void showRecordPlan(RecordPlan recordPlan) {
        this.hideLoading();
        startTime = recordPlan.getStartTime();
        endTime = recordPlan.getEndTime();
        startTimeParts = parseTime(startTime);
        endTimeParts = parseTime(endTime);
        recordStateText.setText(formatTimeRange(startTimeParts, endTimeParts));
        recordOnTimeText.setText(formatTime(startTimeParts));
        recordOffTimeText.setText(formatTime(endTimeParts));
        weekRepeatView.setStatus(true);
        week = encodeWeek(recordPlan.getWeek());
        originalWeek=week;
        weekRepeatView.refresh(week, true);
        if (WeekUtil.isCustomWeek(week)) {
            weekRepeatView.checkChangeRefresh(week);
        }
    }

    /**
     * 把数组型的星期转为int型
     */
    private int encodeWeek(boolean[] weekBooleans) {
        // Index 0 is Sunday and maps to bit 6 (64); each index i from 1 maps to bit i - 1, so
        // index 1 gives 1 and index 6 gives 32. Bit 7 (128) is always added. With all seven days
        // set: 64 + 63 + 128 = 255; with only index 1 set: 1 + 128 = 129.
        double weekInt = 0.0;
        // The loop length comes from the recordPlan field, not from the argument, so the field
        // must already hold the plan being encoded; both call paths set it before showRecordPlan.
        for (int i = 0; i < recordPlan.getWeek().length; i++) {
            if (i == 0 && weekBooleans[i]) {//第一位是周日
                weekInt += Math.pow(2, (i + 6));
            } else {
                if (weekBooleans[i])
                    weekInt += Math.pow(2, i - 1);
            }
        }
        weekInt = weekInt + Math.pow(2, 7);
        return (int) weekInt;
    }

    /**
     * 保存录像计划
     */
    private void saveRecordPlan() {
        // Re-formats the current parts so plain string equality with the loaded startTime and
        // endTime detects edits; "08:30:00" loaded and [8, 30, 0] picked compare equal.
        String startString = formatTimeWithSeconds(startTimeParts);
        String endString = formatTimeWithSeconds(endTimeParts);
            //比较数值
            if ((startTime != null && endTime != null)
                    && (startTime.equals(startString) && endTime.equals(endString)
                    && originalWeek==week)) {//时间和星期都没被改变，直接退出
                // Nothing changed, so the activity closes without contacting the device.
                startTimeParts = null;
                endTimeParts = null;
                getActivity().finish();
            } else {
                // Rejects only an end earlier than the start; an equal start and end is accepted
                // and shown as all day.
                if (isTimeRangeInvalid(startTimeParts, endTimeParts)) {
                    ToastUtil.showToastResId(R.string.beginTime_cannot_before_endTime);
                } else {//有效的值，保存
                    showLoading();
                    if (recordPlan == null) {//这里不会的，只是做个保护
                        getActivity().finish();
                    } else {
                        //时间范围
                        recordPlan.setStartTime(startString);
                        recordPlan.setEndTime(endString);
                        recordPlan.setWeek(WeekUtil.decodeWeek(week));
                        recordPlan.setStatus(RecordPlanState.OPEN);
                        // On success a toast is shown and the activity finishes; on failure it
                        // stays open and appends the error code to the failure text.
                        connection.setRecordPlan(0, 1, recordPlan, new DeviceResultHandler() {
                            @Override
                            public void onSuccess(DeviceResult response) {
                                if (getActivity() != null) {
                                    hideLoading();
                                    ToastUtil.showToastResId(R.string.save_success);
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(DeviceResult response, int err_code) {
                                hideLoading();
                                if (getActivity() != null) {
                                    ToastUtil.showToast(getString(R.string.operation_failed)
                                            + "[" + err_code + "]");
                                }
                            }
                        });
                    }
                }
            }
    }

    /**
     * Compares the hour first, then the minute when the hours are equal; seconds are ignored.
     * Example: 22:00 to 06:00 is invalid, 08:30 to 08:30 is not. A null array on either side
     * counts as valid.
     */
    private boolean isTimeRangeInvalid(int[] startTimeParts, int[] endTimeParts) {
        boolean invalid = false;
        if (startTimeParts != null && endTimeParts != null) {
            if (startTimeParts[0] > endTimeParts[0]) {
                invalid = true;
            } else if (startTimeParts[0] == endTimeParts[0]) {
                if (startTimeParts[1] > endTimeParts[1]) {
                    invalid = true;
                }
            }
        } else {
            invalid = false;
        }
        return invalid;
    }

    @Override
    public void onSelectWeek(int week) {
        // Stored so saveRecordPlan can compare it with originalWeek.
        this.week = week;
        if (WeekUtil.isCustomWeek(week)) {
            weekRepeatView.checkChangeRefresh(week);
        } else {
            weekRepeatView.setAllCheckBoxClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read on every click, so the popup follows the current 24-hour setting.
        boolean is24 = DateFormat.is24HourFormat(getActivity());
        switch (v.getId()) {
            case R.id.tv_format_sdcard:
                //格式化sdcard卡，弹框提示用户
                showFormatDialog();
                break;
            case R.id.ll_on:
                pickingTarget = startTarget;
                int fromHour = 0;
                int fromMinute = 0;
                // Defaults to 00:00 when there are no parts. If the array has fewer than two
                // entries, the catch keeps any hour already read and a minute of 0.
                try {
                    if (startTimeParts != null) {
                        fromHour = startTimeParts[0];
                        fromMinute = startTimeParts[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
                timePopup.show(getString(R.string.time_start_choose), fromHour, fromMinute, is24);
                break;
            case R.id.ll_off:
                pickingTarget = endTarget;
                int toHour = 0;
                int toMinute = 0;
                // Same fallback as for the start row, applied to the end parts.
                try {
                    if (endTimeParts != null) {
                        toHour = endTimeParts[0];
                        toMinute = endTimeParts[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
                timePopup.show(getString(R.string.time_end_choose), toHour, toMinute, is24);
                break;
        }
    }

    private void showFormatDialog() {
        // The left (cancel) button runs no action; only the right (confirm) button starts
        // formatting.
        DialogFragmentTwoButton.OnTwoButtonClickListener listener = new DialogFragmentTwoButton.OnTwoButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {

            }

            @Override
            public void onRightButtonClick(View v) {
                formatSdcard();
            }
        };
        DialogFragmentTwoButton dialog = new DialogFragmentTwoButton();
        dialog.setTitle(getString(R.string.warm_tips));
        dialog.setContent(getString(R.string.format_sdcard_tips));
        dialog.setLeftButtonText(getString(R.string.cancel));
        dialog.setLeftTextColor(getResources().getColor(R.color.black));
        dialog.setRightButtonText(getString(R.string.confirm));
        dialog.setOnTwoButtonClickListener(listener);
        dialog.show(getFragmentManager(), "");
    }

    private void formatSdcard() {
        // Does nothing when device or connection is missing. While it runs, the host's blocking
        // dialog is shown.
        if (device != null && connection != null) {
            ((BaseActivity) getActivity()).showDialogNow();
            //IPC为1，其他为0
            int deviceType = device.getDeviceType() == DeviceType.IPC ? 1 : 0;
            // After success the details are queried again, so the size labels reflect the
            // formatted card. On failure the dialog is dismissed and a toast is shown.
            connection.formatSdcard(0, deviceType, new DeviceResultHandler() {
                @Override
                public void onSuccess(DeviceResult response) {
                    DebugLog.getDefault().info("格式化SD卡成功");
                    loadDeviceDetail();//格式化SD后重新查询卡的容量
                }

                @Override
                public void onFailure(DeviceResult response, int err_code) {
                    hideLoadingDialog();
                    ToastUtil.showToastResId(R.string.format_sdcard_fail);
                }
            });
        }
    }

    /**
     * 关闭加载界面
     */
    private void hideLoadingDialog() {
        // Guards against the format reply arriving after the fragment is detached; the host must
        // be a BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    private void initTimePopup() {
        // pickingTarget, set in onClick, decides which parts array the picked time replaces. The
        // string is built without padding, e.g. 8 and 5 give "8:5:00", and is parsed back to [8,
        // 5, 0]. The range label is recomputed either way.
        timePopup = new DeviceSetTimePopup(getActivity(), true) {
            @Override
            public void onSetTime(int hour, int minute) {
                String timeString = hour + ":" + minute + ":" + "00";
                if (pickingTarget == startTarget) {
                    startTimeParts = parseTime(timeString);
                    recordOnTimeText.setText(formatTime(startTimeParts));
                } else if (pickingTarget == endTarget) {
                    endTimeParts = parseTime(timeString);
                    recordOffTimeText.setText(formatTime(endTimeParts));
                }
                recordStateText.setText(formatTimeRange(startTimeParts, endTimeParts));

            }
        };
    }

    /**
     * Compares the displayed strings, not the numbers. When start and end format to the same text,
     * the label reads all day; otherwise both times go into the remind_time_to pattern after the
     * record_plan_time prefix.
     */
    private String formatTimeRange(int[] fromTime, int[] toTime) {
        String[] realTime = new String[2];
        realTime[0] = formatTime(fromTime);
        realTime[1] = formatTime(toTime);

        if (!StringUtil.isEmpty(realTime[0]) && !StringUtil.isEmpty(realTime[1])
                && realTime[0].equals(realTime[1])) {
            return getString(R.string.record_plan_time) + getString(R.string.time_interval_all_day);
        } else {
            return getString(R.string.record_plan_time)
                    + String.format(getString(R.string.remind_time_to),
                    realTime[0], realTime[1]);
        }
    }

    /**
     * Public entry point for saving; all the logic is in saveRecordPlan.
     */
    public void save() {
        saveRecordPlan();
    }
}
