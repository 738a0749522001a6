/*
 * Shows the brands of one remote type, fetched from the Kookong library with the home's country
 * code, and on a pick asks the base class for that brand's remote ids. A progress dialog is shown
 * before the fetch and dismissed on both success and failure. The adapter starts with no brands
 * and is filled when the result arrives.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.os.Bundle;
import android.widget.ListView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.BrandList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.magiccube.BaseRemoteDataActivity;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * The set-top box brands of the blaster's country (China); a pick asks the library for that
 * brand's remotes and opens them to try.
 */
public class StbBrandListActivity extends BaseRemoteDataActivity {
    private BrandListAdapter brandAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stb_brand_list);
        isShouldFinish = true;
        // The intent's deviceType, default 32, is mapped to the library's type; the same mapped
        // value is used for the brand fetch and for each pick's request.
        final int remoteType = RemoteTypeUtil.getDeviceTypeForRemote(getIntent().getIntExtra("deviceType", 32));
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        navigationBar.setCenterTitleText(getString(R.string.select_device_brand, RemoteTypeUtil.getDeviceTypeName(32)));
        brandAdapter = new BrandListAdapter(this, null, false, new BrandListAdapter.BrandSelectListener() {
            @Override
            public void onSelected(Object data) {
                BrandList.Brand picked = (BrandList.Brand) data;
                // The picked brand's id and the brand object itself go to the base class's request
                // for that brand's remotes.
                requestRemoteIds(false, remoteType, picked.brandId, null, 0, picked);
            }
        });
        ((ListView) findViewById(R.id.device_lv)).setAdapter(brandAdapter);
        showDialog();
        KookongSDK.getBrandListFromNet(remoteType, AllOneStore.getCountryCode(uid), new IRequestResult<BrandList>() {
            @Override
            public void onSuccess(String tag, BrandList result) {
                dismissDialog();
                brandAdapter.updateBrands(result.brandList, false);
            }

            @Override
            public void onFail(Integer errCode, String msg) {
                dismissDialog();
                // On failure the list stays empty and a toast is the only sign.
                ToastUtil.showToastResId(R.string.get_device_brand_fail);
            }
        });
    }
}
