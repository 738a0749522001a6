/*
 * Lists scene bindings (SceneBind) as editable action rows by filling two hooks of
 * BaseBindAdapter: a filter that drops bindings whose target no longer exists, and a binder that
 * fills one holder per binding. Each row gets its icon and name from one of four kinds of target:
 * the current family's security, an automation linkage, a custom app notification, or a device.
 * The edit, delay and delete views share one click listener and carry the binding as their tag.
 * Linkage lookups share a LinkageDao created on first use.
 */
package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 智能、布防定时的绑定列表适配器
 */
public class SceneBindAdapter extends BaseBindAdapter<SceneBind> {

    private LinkageDao linkageDao;

    public SceneBindAdapter(Context context, List<SceneBind> sceneBinds, View.OnClickListener clickListener) {
        super(context, sceneBinds, clickListener);
    }

    @Override
    protected List<SceneBind> removeDeletedDevices(List<SceneBind> actions) {
        // Collects the bindings that pass the filter; this list is what the method returns.
        List<SceneBind> removeDeleteDevices = new ArrayList<>();
        for (SceneBind action : actions) {
            final String deviceId = action.getDeviceId();
            // A binding is kept at once if its id is the current family id, matches a device
            // through findDevice, or passes isType57Uid.
            if (SecurityDeviceUtil.isCurrentFamilyId(deviceId) || findDevice(deviceId) != null
                    || DeviceCapabilities.getInstance().isType57Uid(deviceId)) {
                removeDeleteDevices.add(action);
                DebugLog.getComm().debug("removeDeletedDevices()-" + action);
                continue;
            }

            // Otherwise, an automation-control binding is kept only while LinkageDao still holds
            // its linkage. A custom notification is always kept, and anything else is dropped with
            // a warning.
            if (SecurityDeviceUtil.isAutomationControl(action)) {
                if (linkageDao == null) {
                    linkageDao = new LinkageDao();
                }
                Linkage linkage = linkageDao.queryByLinkageId(action.getDeviceId());
                if (linkage != null) {
                    removeDeleteDevices.add(action);
                }
            } else if (SecurityDeviceUtil.isCustomNotification(action)) {
                removeDeleteDevices.add(action);
            } else {
                DebugLog.getComm().warn("removeDeletedDevices()-" + action + " has been deleted.");
            }
        }
        return removeDeleteDevices;
    }

    @Override
    protected void bindView(SceneBindHolder holder, SceneBind sceneBind) {
        Device device = DeviceDisplayUtil.findDeviceByUid(sceneBind.getDeviceId());
        // The detail line and title are reset first because only the notification branch changes
        // them, so a holder last used for a notification does not keep its text.
        holder.detailView.setVisibility(View.GONE);
        holder.titleView.setText(R.string.device_timing_action);
        if (SecurityDeviceUtil.isCurrentFamilyBind(sceneBind)) {
            holder.iconView.setImageResource(R.drawable.list_security);
            holder.nameView.setText(context.getString(R.string.main_bottom_tab_security));
        } else if (SecurityDeviceUtil.isAutomationControl(sceneBind)) {
            String deviceId = sceneBind.getDeviceId();
            holder.nameView.setText(getLinkageName(deviceId));
            holder.iconView.setImageResource(R.drawable.list_icon_robotization);
        } else if (SecurityDeviceUtil.isCustomNotification(sceneBind)) {
            holder.iconView.setImageResource(R.drawable.list_app_notification);
            holder.nameView.setText(R.string.app_notification);
            holder.titleView.setText(R.string.content);
            // When the binding carries no auth list, one is looked up in authListMap by scene bind
            // id. It is stored on the binding, so later binds of the same item use it directly.
            if (CollectionUtil.isEmpty((Collection) sceneBind.getAuthList())
                    && CollectionUtil.isNotEmpty(authListMap)) {
                List<NotificationAuth> authList = authListMap.get(sceneBind.getSceneBindId());
                if (CollectionUtil.isNotEmpty(authList)) {
                    sceneBind.setAuthList(authList);
                }
            }
            String authNames = SecurityDeviceUtil.joinAuthorizedNames(authNameMap, sceneBind.getAuthList());
            if (!TextUtils.isEmpty(authNames)) {
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailView.setText(authNames);
            }
        } else {
            holder.iconView.setImageResource(DeviceDisplayUtil.getDeviceIconRes(device, false));
            holder.nameView.setText(describeDevice(device));
        }
        // The binding is set as the tag of each clickable view so the one shared listener can tell
        // which binding was tapped.
        holder.editView.setOnClickListener(clickListener);
        holder.editView.setTag(sceneBind);

        // The stored delay time is divided by ten before formatting, e.g. 150 is passed as 15.
        holder.delayView.setText(TimeFormatUtils.formatDuration(context, sceneBind.getDelayTime()/10));
        holder.delayView.setOnClickListener(clickListener);
        holder.delayView.setTag(sceneBind);

        holder.actionView.setAction(sceneBind);
        DebugLog.getCommAlt().debug(holder.actionView);

        holder.deleteView.setOnClickListener(clickListener);
        holder.deleteView.setTag(sceneBind);
    }

    /**
     * Returns the cached name when the id is present. Otherwise it joins the three parts from
     * getFloorRoomNames with spaces. A null device or a null cached value gives an empty string.
     */
    private String describeDevice(Device device) {
        String deviceAddress;
        if (device == null) {
            deviceAddress = "";
        } else {
            String deviceId = device.getDeviceId();
            if (deviceNameCache.containsKey(deviceId)) {
                deviceAddress = deviceNameCache.get(deviceId);
            } else {
                String[] array = DeviceDisplayUtil.getFloorRoomNames(familyId, device);
                deviceAddress = array[0] + " " + array[1] + " " + array[2];
            }
            if (deviceAddress == null) {
                deviceAddress = "";
            }
        }
        return deviceAddress;
    }

    /**
     * Returns an empty name when no linkage has this id, and shares the DAO with
     * removeDeletedDevices.
     */
    private String getLinkageName(String linkageId) {
        if (linkageDao == null) {
            linkageDao = new LinkageDao();
        }
        Linkage linkage = linkageDao.queryByLinkageId(linkageId);
        String name = "";
        if (linkage != null) {
            name = linkage.getLinkageName();
        }
        return name;
    }
}
