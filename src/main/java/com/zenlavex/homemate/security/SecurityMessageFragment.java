/*
 * Lists security messages as plain text rows, built from the message table and device names, and
 * shows an empty view when no row passes accept. refresh runs when the view is created and
 * whenever a ViewEvent names the messageSecurity table or names none. Subclasses narrow the rows
 * by overriding accept. The EventBus registration made in onCreateView is undone in onDestroyView,
 * so the two must stay paired.
 */
package com.zenlavex.homemate.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.MessageSecurityDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The family's security alarm messages, newest first: time, device and text. Shown messages count
 * as read; the list follows new messages.
 */
public class SecurityMessageFragment extends BaseFragment {
    private ArrayAdapter<String> adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_message, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) view.findViewById(R.id.lv_security_message)).setAdapter(adapter);
        emptyView = view.findViewById(R.id.tv_empty_message);
        EventBus.getDefault().register(this);
        refresh();
        return view;
    }

    /**
     * Keeps every message here; the filter subclass overrides it.
     */
    protected boolean accept(MessageSecurity message) {
        return true;
    }

    protected void refresh() {
        // Before onCreateView has run there is no adapter or empty view, so an early call, such as
        // a filter update, only keeps its state and the list is built later by onCreateView.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (MessageSecurity message : new MessageSecurityDao().queryMessages(familyId)) {
            if (accept(message)) {
                Device device = DeviceDao.getInstance().getDeviceById(message.getDeviceId());
                // Message time is in seconds, hence the multiplication by 1000 for milliseconds; a
                // device missing from the device table only drops the name, giving "time  text".
                adapter.add(TimeUtil.formatDateTime(message.getTime() * 1000L) + "  "
                        + (device != null ? device.getDeviceName() + " " : "") + message.getText());
            }
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(ViewEvent event) {
        // A null name list means any table may have changed, so it refreshes then too.
        if (event.tableNames == null || event.tableNames.contains("messageSecurity")) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Returns the given list itself when it is not null, otherwise a new empty one, so the filter
     * subclass always stores a list.
     */
    static List<String> emptyIfNull(List<String> list) {
        return list != null ? list : new ArrayList<String>();
    }
}
