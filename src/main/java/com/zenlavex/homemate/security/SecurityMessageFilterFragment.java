package com.zenlavex.homemate.security;

import android.os.Bundle;

import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.util.TimeUtil;

import java.util.List;

/**
 * The security messages of the chosen devices ("selectedDevice", device ids) on the chosen days
 * ("selectedDate", yyyy-MM-dd); an empty choice keeps all.
 */
public class SecurityMessageFilterFragment extends SecurityMessageFragment {
    private List<String> selectedDevices;
    private List<String> selectedDates;

    public void updateFilter(Bundle bundle) {
        selectedDevices = emptyIfNull(bundle.getStringArrayList("selectedDevice"));
        selectedDates = emptyIfNull(bundle.getStringArrayList("selectedDate"));
        refresh();
    }

    @Override
    protected boolean accept(MessageSecurity message) {
        return (selectedDevices == null || selectedDevices.isEmpty() || selectedDevices.contains(message.getDeviceId()))
                && (selectedDates == null || selectedDates.isEmpty()
                || selectedDates.contains(TimeUtil.formatDateTime(message.getTime() * 1000L).substring(0, 10)));
    }
}
