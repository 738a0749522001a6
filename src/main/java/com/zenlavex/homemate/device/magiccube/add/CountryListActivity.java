/*
 * Lets the user pick the country whose remote-control code library is used, then saves that choice
 * to the server and locally before moving on. onCreate first sets up the views. It then requests
 * location permission, asks KookongSDK for the country list in the phone's language, and finally
 * hooks up the side bar. When the list arrives, each country gets an initial, the list is sorted,
 * and it is shown under a header row for the located country. A location result may arrive before
 * or after the list, so its code is kept in pendingCountryCode and shown again once the list and
 * header exist. Tapping a row or the header updates selectedCountryCode, and the right navigation
 * button uploads it through CountrySaveTask and then opens the next screen.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.karumi.dexter.Dexter;
import com.seldeno.app.data.CountryInfo;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.device.magiccube.MagicCubeActivity;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;
import com.zenlavex.homemate.device.magiccube.irlearn.RemoteLearnActivity;
import com.zenlavex.homemate.device.rfhub.RfHubControlActivity;
import com.zenlavex.homemate.event.LocationResultEvent;
import com.zenlavex.homemate.model.CountrySaveTask;
import com.zenlavex.homemate.permission.LocationPermissionListener;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.service.LocationService;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.sortlistview.CountryComparator;
import com.zenlavex.homemate.view.custom.sortlistview.SideBar;
import com.sina.weibo.sdk.register.mobile.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CountryListActivity extends BaseControlActivity {
    private View headView;
    private ImageView choiceImageView;
    private NavigationBar navigationBar;
    private ListView countryListView;
    private TextView letterToastView;
    private SideBar sideBar;

    private CountryComparator countryComparator;
    private CountryListAdapter adapter;
    /**
     * Sorted rows handed to the adapter; cleared and refilled when the country request succeeds.
     */
    private List<CountryInfo> countryList = new ArrayList<>();

    //国家码对应的国家名称
    private HashMap<String, String> countryNameMap = new HashMap<>();
    /**
     * Code the user has chosen: starts as the code stored for uid, is filled with the located
     * country when still empty, and is what the right navigation button uploads.
     */
    private String selectedCountryCode;
    /**
     * Located code that matched a loaded country; stays null until showLocatedCountry finds it in
     * countryNameMap, and selectCountry only changes the header check mark once it is set.
     */
    private String locatedCountryCode = null;
    /**
     * Last code passed to showLocatedCountry, kept so that a location result arriving before the
     * list is shown again after the list loads; empty means nothing is pending.
     */
    private String pendingCountryCode = "";

    private TextView headCountryNameView;
    private TextView headCountryCodeView;

    private String mainSource;
    private LocationPermissionListener permissionListener;
    private BrandListAdapter.BrandSelectListener countryClickListener;
    /**
     * Intent that opened this screen; openNextPage reuses it, with its extras, when going back to
     * the remote control or remote learning screens.
     */
    private Intent sourceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        sourceIntent = getIntent();
        // initViews must run first because loadCountries and setupSideBar use the views and
        // countryClickListener that it sets.
        initViews();
        loadCountries();
        setupSideBar();
    }

    private void initViews() {
        navigationBar = findViewById(R.id.nbTitle);
        // bound ListView
        countryListView = findViewById(R.id.device_lv);
        letterToastView = findViewById(R.id.toast_click_letter);
        sideBar = findViewById(R.id.sideBar);
        sideBar.setTextView(letterToastView);
        DebugLog.getBin().debug("kk=" + Locale.getDefault().toString() + "  our=" +
                PhoneInfo.getLanguage(getApplicationContext()));
        // Row taps from the adapter arrive here; only CountryInfo data is acted on, and it is
        // treated as a list pick (true), so the header check mark shows only if the row is the
        // located country.
        countryClickListener = new BrandListAdapter.BrandSelectListener() {
            @Override
            public void onSelected(Object data) {
                if (data instanceof CountryInfo) {
                    CountryInfo countryData = (CountryInfo) data;
                    selectCountry(countryData.getCountryCode(), true);
                }
            }
        };
    }

    private void loadCountries() {
        // Preselects the code stored for this uid so that the adapter can mark it when it is
        // built.
        selectedCountryCode = AllOneStore.getCountryCode(uid);
        // Class name of the calling screen, if any; openNextPage compares it with
        // RemoteControlActivity and RemoteLearnActivity to decide where to go.
        mainSource = getIntent().getStringExtra("toMainSource");
        permissionListener = new LocationPermissionListener(this, "", "");
        // Asks for both fine and coarse location through Dexter with the listener built above;
        // LocationService is started from showPermissionGranted.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(permissionListener)
                .withErrorListener(new PermissionErrorListener())
                .check();
        navigationBar.showLoadProgressBar();
        // The language decides both the country names that are returned and how initials are built
        // below; it is final so that the callback can read it.
        final String language = PhoneInfo.getLanguage(getApplicationContext());
        KookongSDK.getCountry(language, new IRequestResult() {
            @Override
            public void onSuccess(String s, Object o) {
                loadCountryList(s, (List<CountryInfo>) o);
            }

            @Override
            public void onFail(Integer integer, String s) {
                // On failure no adapter or header is created, so adapter stays null, which is the
                // case the side bar handler checks for.
                navigationBar.cancelLoadProgressBar(true);
                ToastUtil.showToastResId(R.string.allone_error_data_tip);
            }

            public void loadCountryList(String s, List<CountryInfo> loadedCountries) {
                navigationBar.cancelLoadProgressBar(true);
                countryList.clear();
                if (!CollectionUtil.isEmpty(loadedCountries)) {
                    for (int i = 0; i < loadedCountries.size(); i++) {
                        CountryInfo countryInfo = loadedCountries.get(i);
                        String initial = "";
                        // For Chinese, the initial is the first letter of the name's pinyin, so a
                        // pinyin of "zhongguo" gives "Z". Other languages use the upper-cased
                        // first character of the name, so "France" gives "F". An empty pinyin or
                        // name leaves the initial as an empty string.
                        if ("zh".equals(language)) {
                            String pinyin = PinyinUtils.getInstance(getApplicationContext()).getPinyin(countryInfo.getCountryName());
                            if(!TextUtils.isEmpty(pinyin)){
                                initial = pinyin.toUpperCase().substring(0, 1);
                            }
                        } else {
                            String countryName = countryInfo.getCountryName();
                            if(!TextUtils.isEmpty(countryName)){
                                initial = countryName.toUpperCase().substring(0, 1);
                            }
                        }
                        countryInfo.setInitial(initial);
                        // Maps code to display name, for the header row, for showLocatedCountry's
                        // lookup and for the name sent on upload; if a code repeats, the later
                        // name wins.
                        countryNameMap.put(countryInfo.getCountryCode(), countryInfo.getCountryName());
                        countryList.add(countryInfo);
                    }
                }
                countryComparator= new CountryComparator();
                // Sorting happens before the adapter is built, so the side bar's section lookup
                // finds positions in this order.
                Collections.sort(countryList, countryComparator);
                adapter = new CountryListAdapter(CountryListActivity.this, countryList, selectedCountryCode, countryClickListener);
                View view = createHeadView();
                // The header is added before setAdapter and cannot be selected; it takes list
                // position 0, which is why side bar jumps add 1.
                countryListView.addHeaderView(view, null, false);
                countryListView.setAdapter(adapter);
                // Uploads selectedCountryCode; when nothing has been chosen it only shows a prompt
                // to pick an area.
                navigationBar.setBarRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(selectedCountryCode)) {
                            uploadCountry(selectedCountryCode);
                        } else {
                            ToastUtil.showToastResId(R.string.title_area_select);
                        }
                    }
                });
                // Shows a location result that came in before the list, now that countryNameMap
                // and the header views exist.
                if (!StringUtil.isEmpty(pendingCountryCode)) {
                    showLocatedCountry(pendingCountryCode);
                }
            }
        });
    }

    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // 该字母首次出现的位置
                if (adapter != null) {
                    // A result of -1 means no row has that letter as its initial; otherwise the +1
                    // below skips the header row.
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        countryListView.setSelection(position + 1);
                    }
                } else {
                    DebugLog.getRemoteControl().warn("未获取到国家列表数据");
                }
            }
        });
    }

    /**
     * Inflates the located-country header and keeps its views in fields for showLocatedCountry and
     * selectCountry; those fields stay null until this runs after the list loads.
     */
    private View createHeadView() {
        View headerView = getLayoutInflater().inflate(R.layout.view_list_head_allone_country, null);
        headCountryNameView = headerView.findViewById(R.id.countryName);
        headCountryCodeView = headerView.findViewById(R.id.countryCode);
        headView = headerView.findViewById(R.id.countryHeadView);
        choiceImageView = headerView.findViewById(R.id.imageChoice);
        return headerView;
    }

    /**
     * 定位完成回调
     */
    public final void onEventMainThread(LocationResultEvent event) {
        // The country string is upper-cased before the China check, and any other value is used as
        // it is; it is shown only if it matches a loaded country code.
        if (event != null) {
            String countryCode = null;
            if (!TextUtils.isEmpty(event.getCountry())) {
                countryCode = event.getCountry().toUpperCase();
            }
            // 国家名可能为中文或英文，统一转为CN
            if (countryCode != null) {
                if (countryCode.equalsIgnoreCase("中国") || countryCode.equalsIgnoreCase("china")) {
                    countryCode = "CN";
                }
            }
            DebugLog.getCommAlt().debug("Get country code is " + countryCode);
            // A missing country leaves countryCode null, which hides the header.
            showLocatedCountry(countryCode);
        }
    }

    /**
     * Stores the code as pending in every case, then shows the header only when the code is a
     * loaded country; otherwise it hides the header if it exists yet. Before the list loads, the
     * map is empty, so this always takes the hide branch.
     */
    private void showLocatedCountry(String countryCode) {
        pendingCountryCode = countryCode;
        if (countryCode == null || !countryNameMap.containsKey(countryCode)) {
            // 国家列表未加载时头部视图尚未创建
            if (headView != null) {
                headView.setVisibility(View.GONE);
            }
        } else {
            headView.setVisibility(View.VISIBLE);
            headCountryCodeView.setText(countryCode);
            headCountryNameView.setText(countryNameMap.get(countryCode));
            locatedCountryCode = countryCode;
            // With nothing chosen yet, the located country becomes the selection and gets the
            // check mark; otherwise the mark shows only if it equals the current choice, ignoring
            // case.
            if (TextUtils.isEmpty(selectedCountryCode)) {
                selectedCountryCode = countryCode;
                choiceImageView.setVisibility(View.VISIBLE);
            } else if (countryCode.equalsIgnoreCase(selectedCountryCode)) {
                choiceImageView.setVisibility(View.VISIBLE);
            } else {
                choiceImageView.setVisibility(View.GONE);
            }
            // Tapping the header selects the located country as a non-list pick, which always
            // shows the header mark.
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceImageView.setVisibility(View.VISIBLE);
                    selectCountry(locatedCountryCode, false);
                }
            });
        }
    }

    /**
     * Moves the adapter's mark and the selection to countryCode. ifClickSelfList is true for list
     * rows, where the header mark follows whether the row equals the located country, and false
     * for the header itself. It uses adapter and the header views, so it is only reached after the
     * list has loaded.
     */
    private void selectCountry(String countryCode, boolean ifClickSelfList) {
        adapter.setCountryCode(countryCode);
        selectedCountryCode = countryCode;
        if (ifClickSelfList) {
            // With no located country the header is hidden, so its mark is left alone.
            if (locatedCountryCode != null) {
                if (locatedCountryCode.equalsIgnoreCase(countryCode)) {
                    choiceImageView.setVisibility(View.VISIBLE);
                } else {
                    choiceImageView.setVisibility(View.GONE);
                }
            }
        } else {
            choiceImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Without a network connection only a short toast is shown. Otherwise the code and its name
     * from countryNameMap are saved with userName and uid; status 0 moves on, and any other status
     * shows its error code.
     */
    private void uploadCountry(final String countryCode) {
        if (!NetUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.showToastResIdWithDuration(R.string.net_not_connect, Toast.LENGTH_SHORT);
        } else {
            navigationBar.showLoadProgressBar();
            new CountrySaveTask(getApplicationContext()) {
                @Override
                public void onResult(String content, long id, int statusResult) {
                    navigationBar.cancelLoadProgressBar(true);
                    if (statusResult == 0) {
                        openNextPage(countryCode);
                    } else {
                        ToastUtil.showErrorCode(statusResult);
                    }
                }
            }.save(userName, uid, "", countryCode,
                    countryNameMap.get(countryCode));
        }
    }

    /**
     * If no default country code is stored yet, the choice is saved and a follow-on screen is
     * opened; otherwise the choice is only saved. In both cases this screen finishes.
     */
    private void openNextPage(String countryCode) {
        if (TextUtils.isEmpty(AllOneStore.getDefaultCountryCode())) {
            AllOneStore.saveCountryCode(countryCode);
            Intent intentResult = new Intent();
            // Going back to the remote control or learning screen reuses the opening intent so its
            // extras go along; router devices go to MagicCubeActivity and all others to
            // RfHubControlActivity.
            if (RemoteControlActivity.class.getName().equals(mainSource)) {
                if(sourceIntent!=null){
                    intentResult = sourceIntent;
                }
                intentResult.setClass(this, RemoteControlActivity.class);
            } else if (RemoteLearnActivity.class.getName().equals(mainSource)) {
                if(sourceIntent!=null){
                    intentResult = sourceIntent;
                }
                intentResult.setClass(this, RemoteLearnActivity.class);
            } else if (DeviceCapabilities.isRouterDevice(device)) {
                intentResult.setClass(this, MagicCubeActivity.class);
            } else {
                intentResult.setClass(this, RfHubControlActivity.class);
            }
            // The device from the base activity is added in every branch, including to a reused
            // intent.
            intentResult.putExtra("device", device);
            startActivity(intentResult);
        } else {
            AllOneStore.saveCountryCode(countryCode);
        }
        finish();
    }

    @Override
    public void showPermissionGranted(String permissionName) {
        // Starts LocationService once location permission is granted.
        ServiceStarter.startServiceByClass(getApplicationContext(), LocationService.class);
    }

    @Override
    public void showPermissionDenied(String permissionName, boolean permanentlyDenied) {

    }
}
