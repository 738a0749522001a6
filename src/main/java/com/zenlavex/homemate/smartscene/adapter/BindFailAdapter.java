/*
 * Builds one single-line row per SceneBindTarget for a list of failed bindings. Each row holds a
 * label chosen from the target's fields, followed by the message for its source type, and that
 * trailing message is colored. getView picks the label through four branches: order 5, order 4, a
 * "scene control" linkage name, or any other target. It then appends the resolved message. Scene
 * names come from a FamilySceneDao created on first need and kept for later rows, and device
 * locations use the family id read once at construction.
 */
package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.model.bind.scene.SceneBindTarget;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.dialog.ButtonColorStyle;

import java.util.List;

public class BindFailAdapter extends BaseAdapter {

    private Context context;
    /**
     * 列表适配数据源
     */
    private List<SceneBindTarget> datas;
    /**
     * Read once in the constructor, so every row resolves locations against the family that was
     * current at that moment.
     */
    private String familyId;
    private final LayoutInflater inflater;
    private final Resources resources;
    private FamilySceneDao sceneDao;

    public BindFailAdapter(Context context, List<SceneBindTarget> list) {
        this.context = context;
        datas = list;
        familyId = FamilyManager.getCurrentFamilyId();
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or for a position at or past the end, instead of throwing.
        return datas != null && datas.size() > position ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BindFailHolder holder;
        if (convertView == null) {
            holder = new BindFailHolder();
            convertView = inflater.inflate(R.layout.item_bind_fail, parent, false);
            holder.roomNameView = (TextView) convertView.findViewById(R.id.roomName_tv);
            holder.deviceNameView = (TextView) convertView.findViewById(R.id.deviceName_tv);
            // The holder is stored as the tag so a recycled row takes the else branch and skips
            // the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (BindFailHolder) convertView.getTag();
        }
        SceneBindTarget sceneLinkage = datas.get(position);
        String result = "";
        // For order 5 the label joins the linkage id, a drive-in or drive-out word, and the extra
        // info with spaces. The word is picked by whether delay time equals 5.
        if (sceneLinkage.getOrder() == 5) {
            String text;
            if (sceneLinkage.getDelayTime() == 5) {
                text = context.getString(R.string.drive_in);
            } else {
                text = context.getString(R.string.drive_out);
            }
            result = sceneLinkage.getLinkageId() + " " + text + " " + sceneLinkage.getExtraInfo();
        } else if (sceneLinkage.getOrder() == 4) {
            result = context.getString(R.string.device_timing);
        } else if ("scene control".equals(sceneLinkage.getLinkageName())) {
            // The DAO is made on the first scene-control row and reused by later rows.
            if (sceneDao == null) {
                sceneDao = new FamilySceneDao();
            }
            Scene s = sceneDao.getScene(sceneLinkage.getLinkageId());
            // If no scene matches the id, the label stays empty and the row shows only the
            // source-type message.
            if (s != null) {
                result = s.getSceneName();
            }
        } else {
            if (SecurityDeviceUtil.isCurrentFamilyId(sceneLinkage.getLinkageId())) {
                result = context.getString(R.string.main_bottom_tab_security);
            } else {
                String[] fa = DeviceDisplayUtil.getFloorRoomNamesById(familyId, sceneLinkage.getLinkageId());
                // When the first element is empty no separator is added, e.g. {"", "Bedroom",
                // "Lamp"} gives "Bedroom Lamp" with no leading space.
                String space = StringUtil.isEmpty(fa[0]) ? "" : " ";
                result = fa[0] + space + fa[1] + " " + fa[2];
            }
        }
        int sourceType = sceneLinkage.getSourceType();

        String typeText = ErrorMessageResolver.getMessage(context, sourceType);
        result += " " + typeText;
        SpannableStringBuilder ssb = new SpannableStringBuilder(result);
        // The span covers exactly the appended message at the end. If the label has 10 characters
        // and the message 7, result is 18 long and characters 11 to 18 are colored.
        if (!TextUtils.isEmpty(typeText)) {
            ssb.setSpan(new ForegroundColorSpan(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_DEFAULT)), result.length() - typeText.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.roomNameView.setText(ssb);
        // The second text view is hidden because the whole row text lives in the first one.
        holder.deviceNameView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    private class BindFailHolder {
        private TextView deviceNameView;
        private TextView roomNameView;
    }

}
