/*
 * Feeds a list view with country rows showing a name and a code, a letter header over the first
 * country of each initial, and a check image on the country whose code matches the stored
 * countryCode. getSectionForPosition gives a row's letter and getPositionForSection finds the
 * first row with that letter, scanning from row 0; a header shows when the two agree. Changing the
 * selection through setCountryCode redraws the rows, and tapping a row passes its CountryInfo to a
 * BrandSelectListener.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.seldeno.app.data.CountryInfo;
import com.zenlavex.anxinzhineng.R;

import java.util.List;

public class CountryListAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    /**
     * Code of the selected country; when null, no row shows the check image.
     */
    private String countryCode;
    /**
     * Held by reference as passed in, so the caller's list is the adapter's data.
     */
    private List<CountryInfo> countries;
    private BrandListAdapter.BrandSelectListener listener;

    public void setListener(BrandListAdapter.BrandSelectListener listener) {
        this.listener = listener;
    }

    public CountryListAdapter(Context context, List<CountryInfo> countries,
                              String countryCode, BrandListAdapter.BrandSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.countryCode = countryCode;
        this.countries = countries;
        setListener(listener);
    }


    public int getCount() {
        return this.countries.size();
    }

    /**
     * Negative positions fall back to row 0, e.g. getItem(-2) returns the first country.
     */
    public Object getItem(int position) {
        int index = 0;
        if (position >= 0) {
            index = position;
        }

        return this.countries.get(index);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Notifies observers so the check image moves to the newly selected row.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder = null;

        // A fresh row is inflated and its six views are cached in a holder set as its tag; a
        // recycled row reuses that holder.
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.sortlistview_item,
                    null);
            holder = new CountryViewHolder();
            holder.letterLayout = ((RelativeLayout) convertView
                    .findViewById(R.id.letter_name_layout));
            holder.brandLayout = ((RelativeLayout) convertView
                    .findViewById(R.id.rl_brand_layout));
            holder.catalogText = ((TextView) convertView
                    .findViewById(R.id.catalog));
            holder.nameZh = ((TextView) convertView
                    .findViewById(R.id.device_name_zh));
            holder.nameEn = ((TextView) convertView
                    .findViewById(R.id.device_name_en));
            holder.choiceImage = ((ImageView) convertView.findViewById(R.id.imageChoice));

            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        final CountryInfo country = this.countries.get(position);
        int section = getPositionForSection(getSectionForPosition(position));
        // Example: initials A, A, B at rows 0 to 2 map to first rows 0, 0 and 2, so rows 0 and 2
        // get headers and row 1 does not.
        if (position == section) {
            holder.letterLayout.setVisibility(View.VISIBLE);
            holder.catalogText.setText(country.getInitial());
        } else {
            holder.letterLayout.setVisibility(View.GONE);
            holder.catalogText.setText("");
        }
        // Matching ignores case, so a stored "ab" marks a row whose code is "AB".
        if (countryCode != null && country.getCountryCode().equalsIgnoreCase(countryCode)) {
            holder.choiceImage.setVisibility(View.VISIBLE);
        } else {
            holder.choiceImage.setVisibility(View.GONE);
        }
        // The row's first text shows the country name and its second shows the country code.
        holder.nameZh.setText(country.getCountryName());
        holder.nameEn.setText(country.getCountryCode());
        // Attached on each bind so a recycled row reports the country it now shows; the listener
        // receives the CountryInfo as a plain Object.
        holder.brandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(country);

            }
        });
        return convertView;
    }

    class CountryViewHolder {
        RelativeLayout letterLayout;
        RelativeLayout brandLayout;
        TextView catalogText;
        TextView nameZh;
        TextView nameEn;
        ImageView choiceImage;
    }

    /**
     * Same letter rule as getPositionForSection uses: the upper-cased first char of the initial,
     * or 0 when the initial is empty or null.
     */
    public int getSectionForPosition(int position) {
        String countryCode = this.countries.get(position).getInitial();
        if (TextUtils.isEmpty(countryCode))
            return 0;
        else
            return countryCode.toUpperCase().charAt(0);
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Scans from row 0 with no skipped prefix; returns -1 when no initial starts with the section
     * letter.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String countryName = this.countries.get(i).getInitial();
            if (!TextUtils.isEmpty(countryName)) {
                char firstChar = countryName.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null observer is ignored instead of being passed to the base class.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }
}
