/*
 * Feeds a list view with brand rows, each showing a Chinese and an English name and, when headers
 * are on, a letter header above the first brand of each initial. getSectionForPosition gives a
 * row's letter and getPositionForSection finds the first row with that letter; a row gets a header
 * only when that search lands on the row itself. The brand list and the header flag are shared
 * state that updateBrands replaces together, and a tap on a row hands its Brand to the listener.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.seldeno.app.data.BrandList.Brand;
import com.zenlavex.anxinzhineng.R;

import java.util.ArrayList;
import java.util.List;

public class BrandListAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private List<Brand> brands;
    private BrandSelectListener listener;
    /**
     * When false, no row shows a letter header and the section scan starts at row 0.
     */
    private boolean showInitials;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of failing; a
     * non-null list is kept by reference, so the caller's list is the adapter's data.
     */
    public void setBrands(List<Brand> brands) {
        if (brands == null) {
            this.brands = new ArrayList<>();
        }
        else {
            this.brands = brands;
        }
    }

    public void setListener(BrandSelectListener listener) {
        this.listener = listener;
    }

    public BrandListAdapter(Context context, List<Brand> brands, boolean showInitials, BrandSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.showInitials = showInitials;
        setBrands(brands);
        setListener(listener);
    }

    /**
     * Swaps the data and the header mode together, then notifies observers so the list rebinds its
     * visible rows with the new values.
     */
    public void updateBrands(List<Brand> brands, boolean showInitials) {
        this.showInitials = showInitials;
        setBrands(brands);
        notifyDataSetChanged();
    }


    public int getCount() {
        return this.brands.size();
    }

    /**
     * Negative positions fall back to row 0, e.g. getItem(-1) returns the first brand; an empty
     * list still throws for any position.
     */
    public Object getItem(int position) {
        int index = 0;
        if (position >= 0) {
            index = position;
        }

        return this.brands.get(index);
    }

    /**
     * The row id is the brand's own brandId, not its position.
     */
    public long getItemId(int position) {
        return this.brands.get(position).brandId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BrandViewHolder holder = null;
        // A fresh row is inflated, its views are looked up once and stored in a holder set as the
        // view's tag; a recycled row reuses that holder.
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.sortlistview_item,
                    null);
            holder = new BrandViewHolder();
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

            convertView.setTag(holder);
        } else {
            holder = (BrandViewHolder) convertView.getTag();
        }

        final Brand brand = this.brands.get(position);
        // section is the first row whose initial starts with this row's letter. Example: with 30
        // brands and headers on, the scan starts at row 10, so a brand at row 3 with initial A
        // gets back the first A at row 10 or later and shows no header.
        int section = getPositionForSection(getSectionForPosition(position));
        if (position == section && showInitials) {
            holder.letterLayout.setVisibility(View.VISIBLE);
            holder.catalogText.setText(brand.initial);
        } else {
            holder.letterLayout.setVisibility(View.GONE);
            holder.catalogText.setText("");
        }
        holder.nameZh.setText(brand.cname);
        holder.nameEn.setText(brand.ename);
        // The listener is attached on every bind so a recycled row always reports the brand it
        // currently shows.
        holder.brandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(brand);
            }
        });
        return convertView;
    }

    class BrandViewHolder {
        RelativeLayout letterLayout;
        RelativeLayout brandLayout;
        TextView catalogText;
        TextView nameZh;
        TextView nameEn;
    }

    /**
     * Returns the upper-cased first character of the initial as an int, e.g. "b" gives 66; an
     * empty or null initial gives 0.
     */
    public int getSectionForPosition(int position) {
        String brandName = this.brands.get(position).initial;
        if (TextUtils.isEmpty(brandName))
            return 0;
        else
            return brandName.toUpperCase().charAt(0);
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * With headers shown the list starts with the hot brands (up to 10, then all brands sorted),
     * which the scan skips.
     */
    public int getPositionForSection(int section) {
        // The start is min(10, count / 2): 30 brands start at row 10, 8 brands at row 4. Rows with
        // an empty initial are skipped, and -1 means no row from the start onward matches.
        for (int i = showInitials ? Math.min(10, getCount() / 2) : 0; i < getCount(); i++) {
            String brandName = this.brands.get(i).initial;
            if (!TextUtils.isEmpty(brandName)) {
                char firstChar = brandName.toUpperCase().charAt(0);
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

    public interface BrandSelectListener {
        void onSelected(Object o);
    }

}
