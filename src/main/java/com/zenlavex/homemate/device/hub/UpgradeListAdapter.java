/*
 * Lists devices and hubs that have a newer firmware version and drives each row's action button
 * through the upgrade. Progress arrives as UpgradeStatus objects from HubUpgradeManager and
 * UpgradeHelper, which call back into this adapter through onHubUpdated, onSelect and
 * onUpdateChanged. The adapter keeps these statuses in pendingStatuses, and each callback replaces
 * any earlier status with the same target and type. When a row is bound, it looks up the status
 * matching its info's target and type and picks the button state from it. Hub-upgrade statuses
 * expire after 120 seconds through a delayed message that removes them and rebinds the row.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.util.LogHolder;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.ResourceHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeUtil;
import com.zenlavex.homemate.view.custom.ImageCenterButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 设备新版本列表Adapter
 */
public class UpgradeListAdapter extends BaseAdapter implements HubCallback, HubUpgradeListener {

    private BaseActivity activity;
    /**
     * Row data, sorted in place by the constructor, so the caller's list order changes too;
     * getCount treats null as empty, but getItem and getView index it directly.
     */
    private List<DeviceNewVersionInfo> versionInfos;
    private LayoutInflater inflater;
    private HubUpgradeManager hubManager;
    private UpgradeHelper upgradeHelper;
    private ListView listView;
    /**
     * Known upgrade statuses, looked up by target and type through findStatus; a row with no
     * matching status shows the prepare state.
     */
    private List<UpgradeStatus> pendingStatuses = new ArrayList<>();

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * adapter; message 1 carries a hub-upgrade status posted by onHubUpdated 120 s earlier.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof UpgradeStatus) {
                        UpgradeStatus status = (UpgradeStatus) obj;
                        // The lookup goes by target and type rather than by the message object, so
                        // it removes whichever status currently holds that key, and the rebound
                        // row then falls back to setPrepare.
                        UpgradeStatus temp = findStatus(status.getTarget(), status.getType());
                        if (temp != null) {
                            pendingStatuses.remove(temp);
                            int position = findPositionOf(temp);
                            if (position != -1) {
                                refreshItem(position);
                            }
                        }
                    }

                    break;
            }
        }
    };

    public UpgradeListAdapter(BaseActivity activity, ListView listView, List<DeviceNewVersionInfo> versionInfos) {
        this.activity = activity;
        this.listView = listView;
        this.inflater = LayoutInflater.from(activity);
        this.versionInfos = versionInfos;
        hubManager = HubUpgradeManager.getInstance();
        hubManager.setListener(this);
        upgradeHelper = UpgradeHelper.getInstance(activity, this);
        // Statuses from both sources are merged; the empty catch means a failure in either source
        // keeps whatever was added before it, possibly nothing.
        List<UpgradeStatus> statuses = new ArrayList<>();
        try {
            // 主机状态
            statuses.addAll(filterStatuses(hubManager.getHubBeans()));
            statuses.addAll(upgradeHelper.getBeanList());
        } catch (Exception e) {
        }
        if (CollectionUtil.isNotEmpty(statuses)) {
            Iterator<UpgradeStatus> iterator = statuses.iterator();
            while (iterator.hasNext()) {
                UpgradeStatus upgradeStatus = iterator.next();
                // An unfinished type 4 status older than 3 minutes (180000 ms) is dropped:
                // recorded 200000 ms ago it is removed, recorded 100000 ms ago it is kept and
                // later shown as a countdown from that time.
                if (!upgradeStatus.isDone() && upgradeStatus.getType() == 4) {
                    long time = upgradeStatus.getTime();
                    if (System.currentTimeMillis() - time > 1000 * 60 * 3) {
                        iterator.remove();
                    }
                }
            }

            // pendingStatuses is only replaced when the merged list is non-empty.
            pendingStatuses.clear();
            pendingStatuses.addAll(statuses);
        }

        sortByUpgradeTime();
    }

    /**
     * Returns a copy of the given list without hub-upgrade types; null gives null.
     */
    private ArrayList<UpgradeStatus> filterStatuses(ArrayList<UpgradeStatus> statuses) {
        // The list is copied first, so removing entries never alters the list the hub manager
        // returned.
        if (statuses != null) {
            statuses = new ArrayList<>(statuses);
            Iterator<UpgradeStatus> iterator = statuses.iterator();
            while (iterator.hasNext()) {
                UpgradeStatus status = iterator.next();
                if (status.getType() == 5
                        || status.getType() == 6
                        || status.getType() == 0
                        || status.getType() == 2) {
                    iterator.remove();
                }
            }
        }
        return statuses;
    }


    @Override
    public int getCount() {
        return versionInfos != null ? versionInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return versionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onHubUpdated(UpgradeStatus upgradeStatus) {
        if (pendingStatuses == null) {
            pendingStatuses = new ArrayList<>();
        }
        if (upgradeStatus != null) {
            // An older status with the same target and type is replaced, and its timeout is
            // cancelled; removeMessages matches the message object by identity, so only the
            // message holding that exact old object is cancelled.
            UpgradeStatus temp = findStatus(upgradeStatus.getTarget(), upgradeStatus.getType());
            if (temp != null) {
                pendingStatuses.remove(temp);
                delayHandler.removeMessages(1, temp);
            }
            pendingStatuses.add(upgradeStatus);
            // Types 5, 6, 0 and 2 get a 120000 ms timeout that delayHandler handles with message
            // 1.
            if (upgradeStatus.getType() == 5
                    || upgradeStatus.getType() == 6
                    || upgradeStatus.getType() == 0
                    || upgradeStatus.getType() == 2) {
                //主机升级
                LogHolder.getLogger().info("判断出来是主机升级，添加120s倒计时");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = upgradeStatus;
                delayHandler.sendMessageDelayed(msg, 1000 * 120);
            }
        }
        // Unlike onSelect, which redraws one row, this redraws the whole list.
        notifyDataSetChanged();
    }

    @Override
    public void onUpdateChanged() {
        notifyDataSetChanged();
    }

    /**
     * 按升级时间降序排序
     */
    private void sortByUpgradeTime() {
        if (versionInfos != null) {
            // The result is positive when next has the larger upgrade time, so later times sort
            // first: pre 100 and next 200 give 100, putting next ahead.
            Collections.sort(versionInfos, new Comparator<DeviceNewVersionInfo>() {
                @Override
                public int compare(DeviceNewVersionInfo pre, DeviceNewVersionInfo next) {
                    return next.getUpgradeTime() - pre.getUpgradeTime();
                }
            });
        }
    }

    @Override
    public void onSelect(UpgradeStatus upgradeStatus) {
        if (pendingStatuses == null) {
            pendingStatuses = new ArrayList<>();
        }
        if (upgradeStatus != null) {
            UpgradeStatus temp = findStatus(upgradeStatus.getTarget(), upgradeStatus.getType());
            if (temp != null) {
                pendingStatuses.remove(temp);
            }
            pendingStatuses.add(upgradeStatus);
            int position = findPositionOf(upgradeStatus);
            if (position != -1) {
                refreshItem(position);
            }
        }
    }

    /**
     * Rows are matched by target alone, and the first match wins; the result is -1 for a null
     * status, an empty list or no match.
     */
    private int findPositionOf(UpgradeStatus upgradeStatus) {
        if (CollectionUtil.isNotEmpty(versionInfos) && upgradeStatus != null) {
            int size = versionInfos.size();
            for (int i = 0; i < size; i++) {
                if (versionInfos.get(i).getTarget().equals(upgradeStatus.getTarget())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 更新所要刷新的position的Item
     *
     * @param position 所要刷新的Item的位置
     */
    public void refreshItem(int position) {
        // Only visible rows are rebound, using the child index position minus the first visible
        // position: with rows 3 to 8 visible, position 5 is child 2; rows off screen are rebound
        // by getView once scrolled into view.
        if (listView != null) {
            /**第一个可见的位置**/
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            /**最后一个可见的位置**/
            int lastVisiblePosition = listView.getLastVisiblePosition();
            /**在看见范围内才更新，不可见的滑动后自动会调用getView方法更新**/
            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                /**获取指定位置view对象**/
                View view = listView.getChildAt(position - firstVisiblePosition);
                getView(position, view, listView);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // only run on inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_update_view, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvDeviceName);
            viewHolder.versionView = (TextView) convertView.findViewById(R.id.tvNewVersion);
            viewHolder.releaseView = (TextView) convertView.findViewById(R.id.tvRelease);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.tvDescribe);
            viewHolder.actionButton = (ImageCenterButton) convertView.findViewById(R.id.nextButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DeviceNewVersionInfo info = versionInfos.get(position);
        if (info != null) {
            bindInfo(info, viewHolder);
            bindStatus(info, viewHolder);
            final ViewHolder finalViewHolder = viewHolder;
            // The listener is set on every bind because a recycled row may now show a different
            // info; it captures that info and holder.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat clicks are ignored.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    // Type 12 upgrades go through UpgradeHelper and need a local device found by
                    // the uid as extAddr, the target and type 107; nothing happens if none is
                    // found.
                    if (info.getType() == 12) {
                        String extAddr = info.getUid();
                        Device temDevice = DeviceDao.getInstance().getDeviceByExtAddrType(extAddr, info.getTarget(), 107);
                        if (upgradeHelper != null && temDevice != null) {
                            upgradeHelper.checkAndUpgrade(temDevice, info);
                        }
                    } else {
                        // The progress bar is shown only when upgradeDevice returns true.
                        if (hubManager != null && hubManager.upgradeDevice(info)) {
                            finalViewHolder.actionButton.showProgressBar();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 绑定升级状态
     *
     * @param info
     * @param viewHolder
     */
    private void bindStatus(DeviceNewVersionInfo info, ViewHolder viewHolder) {
        // The checks run in order: done shows success, type 4 a countdown, type 12 text, types
        // 5/6/0/2 progress, and anything else or no status shows prepare.
        UpgradeStatus upgradeStatus = findStatus(info.getTarget(), info.getType());
        if (upgradeStatus != null) {
            if (upgradeStatus.isDone()) {
                viewHolder.actionButton.updateSuccess();
            } else if (upgradeStatus.getType() == 4) {
                // The countdown starts from the status's recorded time, not from the moment of
                // binding.
                viewHolder.actionButton.startCountDown(upgradeStatus.getTime());
            } else if (upgradeStatus.getType() == 12) {
                //只显示文字
                String text = upgradeStatus.getText();
                boolean highlight = upgradeStatus.isHighlight();
                if (text != null) {
                    viewHolder.actionButton.setText(text, highlight);
                }
            } else if (upgradeStatus.getType() == 5
                    || upgradeStatus.getType() == 6
                    || upgradeStatus.getType() == 0
                    || upgradeStatus.getType() == 2) {
                viewHolder.actionButton.showProgressBar();
            } else {
                viewHolder.actionButton.setPrepare();
            }
        } else {
            viewHolder.actionButton.setPrepare();
        }
    }

    /**
     * Target type 1 names a gateway or device by uid. Target type 0 finds a device by extAddr and
     * device type 107. If nothing is found, the name view is left empty.
     */
    private void bindInfo(DeviceNewVersionInfo info, ViewHolder viewHolder) {
        int type = info.getTargetType();
        // The name is cleared first, so a recycled row never keeps a previous device's name when
        // no lookup succeeds.
        viewHolder.nameView.setText("");
        if (type == 1) {
            String target = info.getTarget();

            if (DeviceCapabilities.getInstance().isControllableModelUid(target)) {
                //主机
                Gateway gateway = GatewayDao.getInstance().getGateway(target);
                if (gateway != null) {
                    viewHolder.nameView.setText(gateway.getHomeName());
                }
            } else {
                // The first query uses an empty type array; for a bridge device it retries with
                // type 30 and then 67, and if both return null the name stays empty.
                Device device = DeviceDao.getInstance().queryDeviceByType(target, new int[0]);
                if (DeviceCapabilities.isBridgeDevice(device)) {
                    device = DeviceDao.getInstance().queryDeviceByType(target, new int[]{30});
                    if (device == null) {
                        device = DeviceDao.getInstance().queryDeviceByType(target, new int[]{67});
                    }
                }
                if (device != null) {
                    // The name shown is the floor and room name, a space, then the device name.
                    String floorRoomName = RoomFloorHelper.getFloorAndRoomName(device.getRoomId(), FamilyManager.getCurrentFamilyId());
                    viewHolder.nameView.setText(floorRoomName + " " + device.getDeviceName());
                }
            }
        } else if (type == 0) {
            String extAddr = info.getUid();
            Device temDevice = DeviceDao.getInstance().getDeviceByExtAddrType(extAddr, info.getTarget(), 107);
            if (temDevice != null) {
                String floorRoomName = RoomFloorHelper.getFloorAndRoomName(temDevice.getRoomId(), FamilyManager.getCurrentFamilyId());
                viewHolder.nameView.setText(floorRoomName + " " + temDevice.getDeviceName());
            }
        }
        String version = ResourceHelper.getString(R.string.new_version) + " " + info.getNewVersion();
        viewHolder.versionView.setText(version);
        // The int upgradeTime is widened to long before it is formatted into the release-time
        // string.
        String releaseTime = String.format(ResourceHelper.getString(R.string.release_time), TimeUtil.formatDate((long) info.getUpgradeTime()));
        viewHolder.releaseView.setText(releaseTime);
        // An empty description hides its view, and a non-empty one makes it visible again on
        // recycled rows.
        if (StringUtil.isEmpty(info.getDescription())) {
            viewHolder.descriptionView.setVisibility(View.GONE);
        } else {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            viewHolder.descriptionView.setText(info.getDescription());
        }
    }

    /**
     * Returns the first status whose non-null target equals target and whose type equals type; an
     * empty list or no match gives null.
     */
    private UpgradeStatus findStatus(String target, int type) {
        if (CollectionUtil.isNotEmpty(pendingStatuses)) {
            for (UpgradeStatus status : pendingStatuses) {
                if (status.getTarget() != null && status.getTarget().equals(target) && status.getType() == type) {
                    //同一个设备，类型一样的
                    return status;
                }
            }
        }
        return null;
    }

    private class ViewHolder {
        private TextView nameView;
        private TextView versionView;
        private TextView releaseView;
        private TextView descriptionView;
        private ImageCenterButton actionButton;

    }

    /**
     * The host activity must forward its results here for UpgradeHelper to receive them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent resultDemo) {
        if (upgradeHelper != null) {
            upgradeHelper.handleActivityResult(requestCode, resultCode, resultDemo);
        }
    }

    /**
     * Detaches both listeners but leaves delayed timeouts queued; removePendingMessages clears
     * those.
     */
    public void release() {
        if (hubManager != null) {
            hubManager.setListener((HubUpgradeListener) null);
        }
        if (upgradeHelper != null) {
            upgradeHelper.setListener(null);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * 移除定时器
     */
    public void removePendingMessages() {
        // A null token clears every message and callback, so queued hub timeouts never fire and
        // their statuses stay in pendingStatuses.
        delayHandler.removeCallbacksAndMessages(null);
    }
}
