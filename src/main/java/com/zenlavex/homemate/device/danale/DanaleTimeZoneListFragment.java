/*
 * Lists time zones from the time_area string array. On a tap, it sets the chosen zone on the
 * TimeInfo passed under "danale_alarminfo_key" and sends it to the device. Each entry's first nine
 * characters become its zone ID, and the whole entry becomes its display name. A successful send
 * returns RESULT_OK to the hosting activity and finishes it, which makes DanaleSetTimeFragment
 * re-read the device time. A failed send shows a toast and keeps the list open.
 */
package com.zenlavex.homemate.device.danale;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.danale.video.sdk.device.entity.TimeInfo;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DanaleTimeZoneListFragment extends DanaleBaseFragment implements AdapterView.OnItemClickListener{

    private ListView listView;
    private TimeZoneAdapter adapter;

    private String[] timeZoneNames;

    private TimeInfo timeInfo;
    /**
     * Appended to on each initViews call, one bean per array entry.
     */
    private List<PopupTimeZoneBean> timeZoneBeans = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timezone_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view){
        listView = (ListView)view.findViewById(R.id.lv_timezone);
        timeZoneNames = getResources().getStringArray(R.array.time_area);

        for(String s : timeZoneNames){
            // An entry shorter than nine characters throws StringIndexOutOfBoundsException here.
            String id = s.substring(0,9);
            PopupTimeZoneBean bean = new PopupTimeZoneBean();
            bean.setTimeZoneId(id);
            bean.setTimeZoneDisplayName(s);
            timeZoneBeans.add(bean);
        }

        timeInfo = (TimeInfo) getArguments().getSerializable("danale_alarminfo_key");
        adapter = new TimeZoneAdapter(getActivity(),timeZoneBeans,
                timeInfo == null ? "" : timeInfo.getTimeZone().getID());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void saveTimeInfo(TimeInfo timeInfo){
        connection.setTimeInfo(0, 1, timeInfo, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult deviceResult) {
                // The reply can arrive after the fragment is detached; this check keeps it from
                // touching a missing activity.
                if(DanaleTimeZoneListFragment.this.getActivity()!=null){
                    hideLoading();
                    // RESULT_OK is what DanaleSetTimeFragment's onActivityResult checks, together
                    // with request code 24, before it refetches.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(DeviceResult deviceResult, int errorCode) {
                if(DanaleTimeZoneListFragment.this.getActivity()!=null){
                    hideLoading();
                    ToastUtil.showToastResId(R.string.set_fail);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The indicator stays up until saveTimeInfo's callback hides it, and the callback does so
        // only while the fragment is attached.
        showLoading();
        // TimeZone.getTimeZone returns the GMT zone for an ID it does not recognize, so any prefix
        // still yields a zone rather than an error.
        TimeZone timeZone = TimeZone.getTimeZone(((PopupTimeZoneBean) adapter.getItem(position)).getTimeZoneId());
        if(null != timeInfo){
            timeInfo.setTimeZone(timeZone);
        }

        saveTimeInfo(timeInfo);
    }
}
