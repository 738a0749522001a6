/*
 * Adapts a mixed list of section headers and Wi-Fi entries for a ListView, with two row layouts
 * picked by getItemViewType. A Wi-Fi entry is either an EntityWifi or a platform ScanResult. Each
 * Wi-Fi row shows the SSID, a signal icon, a lock icon and a check mark. setItems swaps in the
 * whole list and setSelectedSsid moves the check mark, and both redraw the list.
 * findInvalidSectionPosition gives callers the index of the header of type 1.
 */
package com.zenlavex.homemate.device.manage.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.EntityWifi;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.device.ap.Section;
import com.zenlavex.homemate.device.ap.WifiListManager;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ApWifiListAdapter extends BaseAdapter {

    /**
     * Headers and Wi-Fi entries in display order; setItems keeps the caller's list reference
     * rather than filling this one.
     */
    private List<Object> sections = new ArrayList<Object>();
    private Context context;
    /**
     * normalColor is the default SSID colour; invalidColor greys out 5 GHz scan results.
     */
    private int normalColor, invalidColor;
    /**
     * Tinted once with the topic colour at construction and shared by every checked row.
     */
    private Drawable checkedDrawable;
    /**
     * Compared with each row's SSID; while it is null no row gets the check mark.
     */
    private String selectedSsid;


    public ApWifiListAdapter(Context context) {
        this.context = context;
        normalColor = context.getResources().getColor(R.color.black);
        invalidColor = context.getResources().getColor(R.color.invalide_wifi);
        checkedDrawable = ThemeManager.getInstance().tint(
                AppSettingUtil.getTopicColor(),
                context.getResources().getDrawable(R.drawable.timing_repeat_checked));
    }

    /**
     * Scans in list order and returns the index of the first Section of type 1, or -1 for an empty
     * or null list or when none exists. For example, [Section(0), wifi, wifi, Section(1), wifi]
     * gives 3.
     */
    public int findInvalidSectionPosition() {
        if (!CollectionUtil.isEmpty(sections)) {
            int size = sections.size();
            for (int i = 0; i < size; i++) {
                Object object = sections.get(i);
                if (object instanceof Section) {
                    // section type 1 marks the invalid wifi list
                    if (((Section) object).getType() == 1) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void setItems(List<Object> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    public void setSelectedSsid(String selectedSsid) {
        this.selectedSsid = selectedSsid;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every object that is not a Section, null included, is drawn as a Wi-Fi row. The two
        // values must stay within getViewTypeCount so that the ListView only recycles a view into
        // a row of the same layout.
        return sections.get(position) instanceof Section ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                return getSectionView(position, convertView, parent);
            default:
                return getWifiView(position, convertView, parent);
        }
    }

    /**
     * Reuses the holder stored in the tag, which assumes convertView was built by this same method
     * for a section row.
     */
    private View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionViewHolder sectionView;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_section_security, null);
            sectionView = new SectionViewHolder();
            sectionView.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(sectionView);
        } else {
            sectionView = (SectionViewHolder) convertView.getTag();
        }
        Object object = sections.get(position);
        if (object != null && object instanceof Section) {
            if (((Section) object).getType() == 1) {
                sectionView.timeText.setText(R.string.ap_invalide_wifi);
            } else {
                sectionView.timeText.setText(R.string.ap_valide_wifi);
            }
        }
        return convertView;
    }

    private View getWifiView(int position, View convertView, ViewGroup parent) {
        WifiItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.ap_wifi_item, null);
            viewHolder = new WifiItemViewHolder();
            viewHolder.dividerView = (ImageView) convertView.findViewById(R.id.ivDivide);
            viewHolder.checkedView = (ImageView) convertView.findViewById(R.id.ivChecked);
            viewHolder.lockView = (ImageView) convertView.findViewById(R.id.ivLock);
            viewHolder.rssiView = (ImageView) convertView.findViewById(R.id.ivRssi);
            viewHolder.dividerEndView = (ImageView) convertView.findViewById(R.id.ivDivideEnd);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WifiItemViewHolder) convertView.getTag();
        }
        // Fresh layout params on every bind. The divider spans the full width only on the list's
        // first position; every later row is indented by margin_x4.
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (position != 0) {
            paras.setMargins(convertView.getResources().getDimensionPixelSize(R.dimen.margin_x4), 0, 0, 0);
        } else {
            paras.setMargins(0, 0, 0, 0);
        }
        viewHolder.dividerView.setLayoutParams(paras);
        // The end divider appears only under the last item of the whole list, whatever its
        // section.
        if (position == getCount() - 1) {
            viewHolder.dividerEndView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerEndView.setVisibility(View.GONE);
        }

        // Defaults for a row whose object is neither type; such a row, null included, shows the
        // lock and an empty name.
        String ssid = "";
        int textColor = normalColor;
        boolean needLock = false, isNeedCheck = false, is5Ghz = false;
        Object object = sections.get(position);
        if (object != null && object instanceof EntityWifi) {
            EntityWifi entityWifi = (EntityWifi) object;
            ssid = entityWifi.getSsid();
            int rssiLevel = entityWifi.getRssi();
            String auth = entityWifi.getAuth();
            String encry = entityWifi.getEnc();
            // Lock when the auth is anything other than "OPEN" or the encryption is anything other
            // than "NONE"; a null value counts for neither.
            if ((auth != null && !auth.equals("OPEN")) ||
                    (encry != null && !encry.equals("NONE"))) {
                needLock = true;
            }
            // EntityWifi rssi is split into three bands: below 34, 34 to 66, and 67 or more. For
            // example, 50 gives the middle icon.
            if (rssiLevel < 34) {
                viewHolder.rssiView.setBackgroundResource(R.drawable.ap_wifi_rssi1);
            } else if (rssiLevel < 67) {
                viewHolder.rssiView.setBackgroundResource(R.drawable.ap_wifi_rssi2);
            } else {
                viewHolder.rssiView.setBackgroundResource(R.drawable.ap_wifi_rssi3);
            }
        } else if (object != null && object instanceof ScanResult) {
            ScanResult scanResult = (ScanResult) object;
            ssid = scanResult.SSID;
            // Maps the dBm level into 0, 1 or 2, which getRssiIcon turns into a drawable.
            int rssiLevel = WifiManager.calculateSignalLevel(scanResult.level, 3);
            if (WifiHelper.isValidScanResult(scanResult)) {
                needLock = true;
            }
            // 5 GHz scan results are drawn in invalidColor, and the check further down never marks
            // them.
            is5Ghz = WifiListManager.is5GHz(scanResult);
            if (is5Ghz) {
                textColor = invalidColor;
            }
            viewHolder.rssiView.setBackgroundResource(getRssiIcon(rssiLevel));
        } else {
            needLock = true;
        }
        if (ssid != null) {
            viewHolder.nameText.setTextColor(textColor);
            viewHolder.nameText.setText(ssid);
        }
        // Only a non-5 GHz row whose SSID equals selectedSsid is checked.
        if (!is5Ghz && ssid != null && ssid.equals(selectedSsid)) {
            isNeedCheck = true;
        }
        if (isNeedCheck) {
            viewHolder.checkedView.setImageDrawable(checkedDrawable);
            viewHolder.checkedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
            // across rows.
            viewHolder.checkedView.setVisibility(View.INVISIBLE);
        }
        viewHolder.lockView.setVisibility(needLock ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * 0 gives the weakest icon and 2 the strongest; 1 and any other value fall to the middle icon.
     */
    private int getRssiIcon(int rssiLeve) {
        int iconRes;
        switch (rssiLeve) {
            case 0:
                iconRes = R.drawable.ap_wifi_rssi1;
                break;
            case 2:
                iconRes = R.drawable.ap_wifi_rssi3;
                break;
            case 1:
            default:
                iconRes = R.drawable.ap_wifi_rssi2;
                break;
        }
        return iconRes;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        if (dataSetObserver != null) {
            super.unregisterDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Cached in the row's tag so that recycled rows skip findViewById.
     */
    class WifiItemViewHolder {
        ImageView dividerView;
        ImageView checkedView;
        ImageView lockView;
        ImageView rssiView;
        ImageView dividerEndView;
        TextView nameText;
    }

    class SectionViewHolder {
        TextView timeText;
    }
}
