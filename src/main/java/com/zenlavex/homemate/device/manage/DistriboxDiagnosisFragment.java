/*
 * Shows one electrical diagnosis result (undervoltage, overvoltage, overcurrent or leakage),
 * chosen by the Diagnosis result code, as an icon with a title plus tip lines built in code.
 * setArguments unpacks the Diagnosis and, for subject type 1, its device. It must run before
 * onCreateView, which uses that device for the title. onStart rebuilds the tip lines on every
 * start. For overcurrent, highlightSettingLink turns the settings phrase into a colored link that
 * opens BaseDeviceSettingActivity for the same device.
 */
package com.zenlavex.homemate.device.manage;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

public class DistriboxDiagnosisFragment extends Fragment {
    private NavigationBar navigationBar;
    private TextView iconTextView;
    private LinearLayout containerLayout;
    private Diagnosis diagnosis;
    private Device device;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_distribution_diagnosis, container, false);
        navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        iconTextView = (TextView) view.findViewById(R.id.tvIcon);
        containerLayout = (LinearLayout) view.findViewById(R.id.llContainer);
        // Without a device (subject type other than 1), the generic diagnose text is used as the
        // title.
        navigationBar.setCenterTitleText(device != null ? device.getDeviceName() : getString(R.string.diagnose));
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args is dereferenced directly, so a non-null Bundle is expected. A missing bean leaves
        // diagnosis null, and onStart then adds no tips.
        diagnosis = (Diagnosis) args.getSerializable("diagnosisBean");
        if (diagnosis != null && diagnosis.getDisgnosisType() == 1) {
            device = diagnosis.getDevice();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The container is cleared first because onStart runs again when the user returns, for
        // example from the settings link, and would otherwise add the tips twice.
        containerLayout.removeAllViews();
        if (diagnosis != null) {
            // Result codes 2 to 5 each pick an icon and a title; any other code leaves the icon
            // and the container empty.
            switch (diagnosis.getDiagnosis()) {
                case 2:
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pic_undervoltage);
                    iconTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    iconTextView.setText(R.string.circuit_under_voltage);
                    TextView tipTv = new TextView(getActivity());
                    tipTv.setText(R.string.under_voltage_tip);
                    tipTv.setTextSize(14);
                    tipTv.setTextColor(getResources().getColor(R.color.danale_898989));
                    containerLayout.addView(tipTv);
                    break;
                case 3:
                    drawable = getActivity().getResources().getDrawable(R.drawable.pic_overpressure);
                    iconTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    iconTextView.setText(R.string.over_voltage);
                    tipTv = new TextView(getActivity());
                    tipTv.setText(R.string.under_voltage_tip);
                    tipTv.setTextSize(14);
                    tipTv.setTextColor(getResources().getColor(R.color.danale_898989));
                    containerLayout.addView(tipTv);
                    break;
                // Overcurrent adds three lines: a heading in the title color, then two gray steps
                // with a small circle bullet, the second of which holds the link.
                case 4:
                    drawable = getActivity().getResources().getDrawable(R.drawable.pic_overcurrent);
                    iconTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    iconTextView.setText(R.string.over_current);
                    tipTv = new TextView(getActivity());
                    tipTv.setText(R.string.over_current_tips);
                    tipTv.setTextSize(14);
                    tipTv.setTextColor(getResources().getColor(R.color.title_color));
                    TextView tip1Tv = new TextView(getActivity());
                    tip1Tv.setText(R.string.over_current_step1);
                    tip1Tv.setTextSize(13);
                    tip1Tv.setTextColor(getResources().getColor(R.color.danale_898989));
                    tip1Tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_10));
                    tip1Tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_tiny_gray), null, null, null);
                    TextView tip2Tv = new TextView(getActivity());
                    // The settings phrase is inserted into the step text here, and
                    // highlightSettingLink searches for that same phrase to place its spans.
                    String tip = String.format(getString(R.string.over_current_step2), getString(R.string.modify_setting_tip));
                    tip2Tv.setText(highlightSettingLink(tip));
                    // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                    tip2Tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tip2Tv.setTextSize(13);
                    tip2Tv.setTextColor(getResources().getColor(R.color.danale_898989));
                    tip2Tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_10));
                    tip2Tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.circle_tiny_gray), null, null, null);
                    containerLayout.addView(tipTv);
                    containerLayout.addView(tip1Tv);
                    containerLayout.addView(tip2Tv);
                    break;
                case 5:
                    drawable = getActivity().getResources().getDrawable(R.drawable.pic_leakage);
                    iconTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    iconTextView.setText(R.string.leak_ele);
                    tipTv = new TextView(getActivity());
                    tipTv.setText(R.string.under_voltage_tip);
                    tipTv.setTextSize(14);
                    tipTv.setTextColor(getResources().getColor(R.color.danale_898989));
                    containerLayout.addView(tipTv);
                    break;
            }
        }
    }

    private SpannableString highlightSettingLink(String tip) {
        String modifySetting = getString(R.string.modify_setting_tip);
        // Example: if the phrase starts at 20 and is 4 characters long, index is 20 and end is 24.
        // The click span then covers 20 to the end of the whole text, while the color span covers
        // only 20 to 24. If the phrase is not found, index is -1 and setSpan throws; both try
        // blocks log the error and the text is returned without those spans.
        int index = tip.indexOf(modifySetting);
        int end = index + modifySetting.length();
        SpannableString spannableString = new SpannableString(tip);
        try {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Passes the device field, which is null unless the Diagnosis subject type was
                    // 1.
                    Intent intent = new Intent(getActivity(), BaseDeviceSettingActivity.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setUnderlineText(false); // 去掉下划线
                }
            };
            spannableString.setSpan(clickableSpan, index, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A fully transparent background span covers the text before the link.
            BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(Color.parseColor("#00000000"));
            spannableString.setSpan(backgroundSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        }
        try {
            // The link uses the configured font color when one is set, parsed as a color string,
            // and the green resource otherwise.
            String topicColor = AppSettingUtil.getFontColor();
            if (!TextUtils.isEmpty(topicColor)) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(topicColor)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // 设置前景色
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IndexOutOfBoundsException e) {
            DebugLog.getComm().errorTrace(e);
        } catch (Resources.NotFoundException e) {
            DebugLog.getComm().errorTrace(e);
        }
        return spannableString;
    }

}
