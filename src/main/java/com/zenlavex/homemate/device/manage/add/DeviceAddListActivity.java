/*
 * Lists the product categories for the current language and, on a tap, opens the tapped category's
 * products. The list positions and productTypes share one order, which is how onItemClick finds
 * the tapped category.
 */
package com.zenlavex.homemate.device.manage.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.ProductTypeDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.LanguageUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The first page of adding a device: the app's product categories (level 1 of the product types,
 * English when the language has none). A tap opens the category's products
 * (DeviceAddTwoPageActivity with "productType" and "deviceTypeName").
 */
public class DeviceAddListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept after onCreate so that onItemClick can map a list position back to its product type.
     */
    private List<AppProductType> productTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_list);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(getString(R.string.device_add));
        ProductTypeDao productTypeDao = new ProductTypeDao();
        int versionCode = AppUtils.getVersionCode(mAppContext);
        // Asks for the categories in the app's current language, passing the app config and the
        // installed version code along.
        productTypes = productTypeDao.getProductTypes(AppConfig.AppConfig, LanguageUtil.getLanguage(mAppContext), "", versionCode, 1);
        // A language with no categories of its own gets the English ones, so the page is not left
        // empty; if English also has none, the list simply shows nothing.
        if (productTypes.isEmpty()) {
            productTypes = productTypeDao.getProductTypes(AppConfig.AppConfig, LanguageUtil.getLanguageCodeEn(), "", versionCode, 1);
        }
        List<String> names = new ArrayList<>();
        // Names are added in productTypes order, so list position i shows productTypes.get(i).
        for (AppProductType productType : productTypes) {
            names.add(productType.getCustomName());
        }
        ListView productListView = (ListView) findViewById(R.id.lv_product_type);
        productListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        productListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid for productTypes because the adapter's names list was built from
        // it one to one.
        AppProductType productType = productTypes.get(position);
        Intent intent = new Intent(this, DeviceAddTwoPageActivity.class);
        intent.putExtra("productType", productType);
        intent.putExtra("deviceTypeName", productType.getCustomName());
        startActivity(intent);
    }
}
