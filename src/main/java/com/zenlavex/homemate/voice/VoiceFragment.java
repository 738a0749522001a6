/*
 * Keeps an ordered list of VoiceContent items, which the VoiceAdapter shows. The public callbacks
 * add to or change it. Partial results grow one "sent" item until onResults or onBeginningOfSpeech
 * ends it. Errors and text replies append "received" items. A device reply appends an item with
 * its own VoiceDevicePresenter, which uses this fragment as its view and shares the DeviceControl
 * and the controllingDevices set. Changes end in refresh, which hands the whole list to the
 * adapter and scrolls to the last row. The control exists only after onCreateView, so a device
 * reply before that gives its presenter a null control.
 */
package com.zenlavex.homemate.voice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.voice.adapters.VoiceAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The conversation page: what the user says (growing while heard), the answers, and the rows of
 * the devices an answer names, which can be controlled there (their presenters send through this
 * page's control).
 */
public class VoiceFragment extends BaseFragment implements VoiceDeviceContract.IDeviceView {
    /**
     * The same list is given to the adapter at creation and on every refresh, so items added
     * before the view exists still appear once it is built.
     */
    private final List<VoiceContent> voiceContents = new ArrayList<>();
    private RecyclerView recyclerView;
    private VoiceAdapter adapter;
    /**
     * The item being heard right now. It is null between utterances, which makes the next partial
     * result start a new item.
     */
    private VoiceContent speaking;
    private ProgressBar progressBar;
    /**
     * The devices a command was sent to, until its result or their report; shared with the presenters.
     */
    private final Set<String> controllingDevices = new HashSet<>();
    private DeviceControl control;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_voice);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VoiceAdapter(getActivity(), voiceContents);
        recyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // On each control result the device leaves the pending set, a non-zero result shows its
        // error code as a toast, and all rows are redrawn.
        control = new DeviceControl(getActivity()) {
            @Override
            public void onControlDeviceResult(String uid, String deviceId, int result) {
                controllingDevices.remove(deviceId);
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                }
                refresh();
            }
        };
        return view;
    }

    public void onBeginningOfSpeech() {
        speaking = null;
    }

    public void onPartialResults(String text) {
        // Partial texts replace rather than append. "turn" and then "turn on the" leave one item
        // reading "turn on the".
        if (speaking == null) {
            speaking = VoiceContent.getSendVoiceContent(text);
            voiceContents.add(speaking);
        } else {
            speaking.setVoiceText(text);
        }
        refresh();
    }

    public void onResults(String text) {
        // The final text goes into the same item, or creates one if no partial came. Clearing
        // afterwards keeps the next utterance from overwriting it.
        onPartialResults(text);
        speaking = null;
    }

    public void onError(String text, int error) {
        add(VoiceContent.getReceivedVoiceContent(text, error));
    }

    public void onVoiceControl(String text, int status) {
        add(VoiceContent.getReceivedVoiceContent(text, status));
    }

    public void onVoiceControl(int ret, String url, List<Device> devices) {
        VoiceContent content = new VoiceContent();
        content.setStatus(ret);
        content.setChannelName(url);
        content.setVoiceType(VoiceContent.receivedDeviceType);
        // The presenter gets its own copy of the device list, so changes it makes do not reach the
        // caller's list.
        VoiceDevicePresenter presenter = new VoiceDevicePresenter(this, getActivity(), familyId, new ArrayList<>(devices));
        content.setVoiceDevicePresenter(presenter);
        presenter.setControlDevice(control, controllingDevices);
        presenter.initDevices();
        add(content);
    }

    private void add(VoiceContent content) {
        voiceContents.add(content);
        refresh();
    }

    private void refresh() {
        // Before onCreateView the adapter is null, so changes only collect in the list.
        if (adapter != null) {
            adapter.refreshDatas(voiceContents);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // control is null if the view was never created.
        if (control != null) {
            control.stopProcessResult();
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        ((VoiceActivity) getActivity()).switchPreFragment(null, null);
    }

    @Override
    public void onDeviceInit(List<Device> devices, List<Device> otherDevices, Map<String, DeviceStatus> statusMap, boolean isClickRefresh) {
        // Every presenter callback here redraws the whole list and jumps to the bottom.
        refresh();
    }

    @Override
    public void onControlDevice(Device device) {
        // the rows are drawn again: the switched device's row keeps the state sent until its report
        if (adapter != null) {
            // Unlike refresh this does not scroll, so the list stays where the user is looking.
            adapter.refreshDatas(voiceContents);
        }
    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onToast(String text) {
        ToastUtil.showToast(text);
    }

    @Override
    public void onRefreshDeviceStatus(int position) {
        refresh();
    }

    @Override
    public void onRefreshDeviceList() {
        refresh();
    }
}
