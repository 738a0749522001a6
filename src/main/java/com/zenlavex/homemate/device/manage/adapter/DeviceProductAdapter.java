/*
 * Lists addable product types in a grid or list adapter with an icon, a name and an optional tip.
 * The constructor resolves a language setting and builds one icon URL per product type id. getView
 * shows a cached drawable when there is one. Otherwise it shows a placeholder, starts an
 * ImageLoader request, and caches the bitmap once the load completes. Rows whose stripped view
 * path is the generic outlet also show an extra tip.
 */
package com.zenlavex.homemate.device.manage.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.image.EmptyImageLoadingListener;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceAddHelper;
import com.zenlavex.homemate.util.PhoneInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceProductAdapter extends BaseAdapter {

    private List<AppProductType> productTypes;
    /**
     * productTypeId to lower-cased icon URL, filled only in the constructor; ids without an entry
     * keep the placeholder.
     */
    private Map<String, String> imageUrls = new HashMap<>();
    /**
     * productTypeId to the drawable from a completed load; entries are never removed while the
     * adapter lives.
     */
    private Map<String, Drawable> drawableCache = new HashMap<>();

    @Override
    public Object getItem(int position) {
        return getProductType(position);
    }

    public DeviceProductAdapter(Context context, List<AppProductType> productTypes) {
        this.productTypes = productTypes;
        if (!CollectionUtil.isEmpty(productTypes)) {
            AppSettingLanguageDao appSettingLanguageDao = new AppSettingLanguageDao();
            // Uses the setting for the phone's language, falling back to the English language code
            // when none is stored.
            AppSettingLanguage appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguage(context));
            if (appSettingLanguage == null) {
                appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguageCodeEn());
            }
            if (appSettingLanguage != null) {
                // Built as sourceUrl + AppConfig value + "/list/" + level + "/" + smallIconUrl.
                // For example, with source "S/", config "C", level 2 and icon "Plug.png", the
                // result after lower-casing is "s/c/list/2/plug.png". The whole string is
                // lower-cased, the source part included.
                String urlFormat = "%s%s/list/%s/%s";
                for (final AppProductType productType : productTypes) {
                    String url = String.format(urlFormat, appSettingLanguage.getSourceUrl(), AppConfig.AppConfig, productType.getLevel(), productType.getSmallIconUrl());
                    imageUrls.put(productType.getProductTypeId(), url.toLowerCase());
                }
            } else {
                // With no language setting no URLs exist, so every row stays on the placeholder.
                DebugLog.getLogger().warn("appSettingLanguage is null.source:" + AppConfig.AppConfig);
            }
        }
    }

    public String getDisplayName(AppProductType productType) {
        return productType.getCustomName();
    }

    @Override
    public int getCount() {
        return !CollectionUtil.isEmpty(productTypes) ? productTypes.size() : 0;
    }

    public AppProductType getProductType(int position) {
        return !CollectionUtil.isEmpty(productTypes) ? productTypes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.device_add_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.deviceImageView);
            viewHolder.brandText = (TextView) convertView.findViewById(R.id.deviceBrandTextView);
            viewHolder.infoText = (TextView) convertView.findViewById(R.id.deviceInfoTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }
        AppProductType productType = getProductType(position);

        // The view URL with its add-device prefix stripped, compared below against the generic
        // outlet path.
        String viewPath2 = DeviceAddHelper.stripAddDevicePrefix(productType.getViewUrl());
        final String productTypeId = productType.getProductTypeId();
        String name = productType.getCustomName();

        Drawable drawable = drawableCache.get(productTypeId);
        if (drawable != null) {
            viewHolder.imageView.setImageDrawable(drawable);
        } else {
            // Set before loading so that a recycled view does not keep the previous row's icon
            // while the request runs.
            viewHolder.imageView.setImageResource(R.drawable.device_120_load);
            String url = imageUrls.get(productTypeId);
            if (!TextUtils.isEmpty(url)) {
                // The callbacks capture this row's holder and product id, so the result is stored
                // under the id the load was started for.
                ImageLoader.getInstance().display(url, viewHolder.imageView, new EmptyImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, Throwable throwable) {
                        // A failed load puts the placeholder back.
                        viewHolder.imageView.setImageResource(R.drawable.device_120_load);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Only caches the result; the next getView for this id takes the cached
                        // drawable and skips the loader.
                        drawableCache.put(productTypeId, new BitmapDrawable(bitmap));
                    }
                });
            }
        }

        viewHolder.brandText.setText(name);
        // the generic outlet entry shows an extra tip
        if (viewPath2.equals("socket/otheroutlet")) {
            viewHolder.infoText.setVisibility(View.VISIBLE);
            viewHolder.infoText.setText(R.string.device_add_other_socket_tip);
        } else {
            viewHolder.infoText.setVisibility(View.GONE);
        }
        return convertView;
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
    class ProductViewHolder {
        public ImageView imageView;
        public TextView brandText;
        public TextView infoText;
    }
}
