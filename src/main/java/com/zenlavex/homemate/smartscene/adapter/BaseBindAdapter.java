/*
 * Gives a ListView the actions bound to one scene or automation, one item_scene_bind row per bind.
 * The constructor reads the current family and its members first, then passes the binds through
 * setBinds, where the subclass drops binds whose device has gone. Rows are recycled through a
 * SceneBindHolder kept as the view's tag, and each row is filled by the subclass's bindView.
 * Subclasses can read the family id, the member map and the auth map while they draw.
 */
package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of the actions bound to a scene or automation. Actions whose device is gone are left out;
 * each row is drawn by the subclass, with one click listener for edit, delay and delete.
 */
public abstract class BaseBindAdapter<T extends Action> extends BaseAdapter {
    /**
     * Stored so rows can be inflated and subclasses can reach resources.
     */
    protected Context context;
    /**
     * The listener the subclass attaches to each row's buttons; the adapter itself never calls it.
     */
    protected View.OnClickListener clickListener;
    protected String familyId;
    /**
     * Notification receivers per bind id, for binds that carry none themselves.
     */
    protected Map<String, List<NotificationAuth>> authListMap = new HashMap<>();
    /**
     * The family's members by user id, for the receivers' names.
     */
    protected Map<String, FamilyMember> authNameMap = new HashMap<>();
    protected Map<String, String> deviceNameCache = new HashMap<>();
    private List<T> binds = new ArrayList<>();

    public BaseBindAdapter(Context context, List<T> binds, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // The family is read once, at construction, so a later family switch is not reflected in
        // this adapter.
        familyId = FamilyManager.getCurrentFamilyId();
        List<FamilyMember> members = FamilyMemberDao.getInstance().findByFamilyId(familyId);
        // A null member list leaves authNameMap empty, so no receiver name can be resolved.
        if (members != null) {
            for (FamilyMember member : members) {
                authNameMap.put(member.getUserId(), member);
            }
        }
        setBinds(binds);
    }

    public void setBinds(List<T> binds) {
        // A null list becomes an empty one, so getCount never sees null. Otherwise the subclass
        // decides which binds remain, and the list it returns is what the adapter shows.
        this.binds = binds == null ? new ArrayList<T>() : removeDeletedDevices(binds);
        notifyDataSetChanged();
    }

    protected abstract List<T> removeDeletedDevices(List<T> binds);

    /**
     * Called for every getView, on new and recycled rows alike, so the subclass must set every
     * view it uses in the holder.
     */
    protected abstract void bindView(SceneBindHolder holder, T bind);

    protected Device findDevice(String deviceId) {
        return DeviceDao.getInstance().getDeviceById(deviceId);
    }

    @Override
    public int getCount() {
        return binds.size();
    }

    @Override
    public T getItem(int position) {
        return binds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when a bind is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SceneBindHolder holder;
        // Inflate and cache the holder once per row view; recycled views bring their holder back
        // through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_bind, parent, false);
            holder = new SceneBindHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SceneBindHolder) convertView.getTag();
        }
        bindView(holder, binds.get(position));
        return convertView;
    }
}
