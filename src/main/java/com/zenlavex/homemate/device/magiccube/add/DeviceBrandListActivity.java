/*
 * Shows the remote-code brands for one device type and the current country, and hands the user's
 * pick to requestRemoteIds in the base activity. onCreate reads the type from the intent, builds
 * an empty adapter with a header row, and asks KookongSDK for the brand list. On success, the
 * first ten brands in server order are shown as common brands, followed by the full list sorted
 * with PinyinComparator. Typing in the search box filters by Chinese or English name, and emptying
 * it restores the common-plus-full list. The side bar jumps to the first row for a letter.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.BrandList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.magiccube.BaseRemoteDataActivity;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.InputMethodUtil;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.sortlistview.PinyinComparator;
import com.zenlavex.homemate.view.custom.sortlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择设备品牌
 */
public class DeviceBrandListActivity extends BaseRemoteDataActivity {

    private static String logTag = DeviceBrandListActivity.class.getSimpleName();

    private NavigationBar navigationBar;
    private RelativeLayout searchBoxCollapsedLayout;
    private TextView searchTextView;
    private TextView searchTextView2;
    private EditTextWithCompound searchEditText;
    private TextView cancelSearchView;
    private ListView brandListView;
    private SideBar sideBar;
    private TextView letterToastView;
    private PinyinComparator pinyinComparator;

    private TextView brandHeadTextView;
    private List<BrandList.Brand> brandList;
    private List<BrandList.Brand> hotBrandList;
    /**
     * Rows shown while the search text is empty: up to ten hot brands, then every brand sorted, so
     * one brand can appear twice.
     */
    private List<BrandList.Brand> displayedBrandList;
    private BrandListAdapter brandAdapter;
    private BrandListAdapter.BrandSelectListener brandClickListener;
    private int deviceType;
    /**
     * Type code passed to the SDK; loadBrands replaces it with the value mapped from deviceType,
     * so 5 only holds until then.
     */
    private int seldenoDeviceType = 5;
    /**
     * Read from the isGetRemoteSTB extra and passed on unchanged to requestRemoteIds.
     */
    private boolean getRemoteStb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_brand);
        isShouldFinish = true;
        initViews();
        loadBrands();
        setListeners();
    }

    private void initViews() {
        navigationBar = findViewById(R.id.nbTitle);
        cancelSearchView = findViewById(R.id.cancelSearchTextView);
        searchEditText = findViewById(R.id.searchEditText);
        searchBoxCollapsedLayout = findViewById(R.id.searchBoxCollapsedRelativeLayout);
        searchTextView = findViewById(R.id.searchTextView);
        searchTextView2 = findViewById(R.id.searchTextView2);
        // bound ListView
        brandListView = findViewById(R.id.device_lv);
        letterToastView = findViewById(R.id.toast_click_letter);
        sideBar = findViewById(R.id.sideBar);
        sideBar.setTextView(letterToastView);

        brandClickListener = new BrandListAdapter.BrandSelectListener() {
            @Override
            public void onSelected(Object data) {
                if (data instanceof BrandList.Brand) {
                    // Stores the pick in the base class field brand, then requests its remote ids
                    // with no service provider and area 0.
                    brand = (BrandList.Brand) data;
                    requestRemoteIds(getRemoteStb, seldenoDeviceType, brand.brandId, null, 0, brand);
                }
            }
        };
    }

    private void loadBrands() {
        // The loading dialog stays until the brand request succeeds or fails.
        showDialog(null,getString(R.string.loading));
        deviceType = getIntent().getIntExtra("deviceType", -1);
        getRemoteStb = getIntent().getBooleanExtra("isGetRemoteSTB", false);
        // The intent's deviceType, -1 if absent, is mapped to the SDK's type and to a display name
        // used in the title and both search hints.
        seldenoDeviceType = RemoteTypeUtil.getDeviceTypeForRemote(deviceType);
        String typeName = RemoteTypeUtil.getDeviceTypeName(deviceType);
        navigationBar.setCenterTitleText(getString(R.string.select_device_brand, typeName));
        searchEditText.setHint(getString(R.string.search_device_brand, typeName));
        searchTextView2.setText(getString(R.string.search_device_brand, typeName));
        brandList = new ArrayList<>();
        displayedBrandList = new ArrayList<>();
        // 实例化汉字转拼音类
        pinyinComparator = new PinyinComparator();
        // Adapter and header are set before the request so the list exists while loading; true is
        // the same flag used whenever the unfiltered list is shown.
        brandAdapter = new BrandListAdapter(this, brandList, true, brandClickListener);
        View view = createHeadView();
        brandListView.addHeaderView(view, null, false);
        brandListView.setAdapter(brandAdapter);

        // Brands are requested for the country stored for uid, so the list depends on the choice
        // made on the country screen.
        KookongSDK.getBrandListFromNet(seldenoDeviceType, AllOneStore.getCountryCode(uid), new IRequestResult() {
            @Override
            public void onSuccess(String s, Object o) {
                handleBrandList(s, (BrandList) o);
            }

            @Override
            public void onFail(Integer integer, String s) {
                DebugLog.getCommAlt().error("integer:" + integer + ",s:" + s);
                // The toast is skipped if the screen is already closing, but the dialog is still
                // dismissed.
                if (!isFinishingOrDestroyed()) {
                    ToastUtil.showToastResId(R.string.get_device_brand_fail);
                }
                dismissDialog();
            }

            public void handleBrandList(String s, BrandList data) {
                brandListView.setVisibility(View.VISIBLE);
                brandList = data.brandList;
                // Hot brands are the first ten entries in server order, copied before the sort.
                // For example, 25 brands give 10 hot rows followed by all 25 sorted, 35 rows in
                // total; fewer than ten brands makes all of them hot.
                hotBrandList = data.brandList.subList(0, Math.min(10, data.brandList.size()));
                displayedBrandList.addAll(hotBrandList);
                // 根据a-z进行排序源数据
                Collections.sort(brandList, pinyinComparator);
                displayedBrandList.addAll(brandList);
                // true tells the adapter this is the unfiltered list, as filterBrands does when
                // the text is empty.
                brandAdapter.updateBrands(displayedBrandList, true);
                dismissDialog();
            }
        });
    }

    private void setListeners() {
        searchTextView.setOnClickListener(this);
        cancelSearchView.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change filters again at once.
                filterBrands(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = brandAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    brandListView.setSelection(position + 1);
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodUtil.showSoftInput(v);
                } else {
                    InputMethodUtil.hideSoftInput(v);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.searchTextView:
                toggleSearchBox();
                break;
            case R.id.cancelSearchTextView:
                // Clearing the text fires filterBrands with an empty string, which restores the
                // full list; dropping focus then hides the keyboard through the focus listener.
                searchEditText.setText("");
                searchEditText.clearFocus();
                searchBoxCollapsedLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 切换SearchBoxCollapsedLayout的显示状态
     */
    private void toggleSearchBox() {
        // If the field already has focus, only the collapsed box is shown again; otherwise the
        // field takes focus, which opens the keyboard, and the collapsed box is hidden.
        if (searchEditText.isFocused()) {
            searchBoxCollapsedLayout.setVisibility(View.VISIBLE);
        } else {
            searchEditText.requestFocus();
            searchBoxCollapsedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterBrands(String filterStr) {
        List<BrandList.Brand> filterDateList = new ArrayList<>();

        // Empty text reuses displayedBrandList itself rather than a copy, and titles the header as
        // common brands.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = displayedBrandList;
            brandHeadTextView.setText(getString(R.string.allone_common_brand));
        } else {
            filterDateList.clear();
            // Keeps brands whose Chinese name contains the text exactly, or whose English name
            // contains it ignoring case; for example "so" matches "Sony" through the lower-cased
            // check. Only brandList is searched, so hot brands are not repeated in the results.
            for (BrandList.Brand sortModel : brandList) {
                String name = sortModel.cname;
                if (name.indexOf(filterStr.toString()) != -1
                        || sortModel.ename.toLowerCase().indexOf(filterStr.toString().toLowerCase()) != -1) {
                    filterDateList.add(sortModel);
                }
            }
            brandHeadTextView.setText(getString(R.string.allone_brand));
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
        }

        // The second argument is true only when the unfiltered list is shown.
        brandAdapter.updateBrands(filterDateList, (TextUtils.isEmpty(filterStr)));
    }

    /**
     * Keeps the header's text view in brandHeadTextView so that filterBrands can change its title.
     */
    private View createHeadView() {
        View headView = getLayoutInflater().inflate(R.layout.item_allone_brand_headview, null);
        brandHeadTextView = (TextView) headView.findViewById(R.id.brandText);
        return headView;
    }
}
