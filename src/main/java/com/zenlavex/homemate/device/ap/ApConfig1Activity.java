/*
 * Shows the first step of adding a Wi-Fi device in AP mode: a picture or animation and a tip on
 * how to prepare the device, then the checks that must pass before ApConfigSearchActivity starts.
 * onCreate builds the screen from one of two sources: a QRCode extra, whose localized step text is
 * read from DeviceLanguageDao, or the add_device_scheme string, which selects a built-in drawable
 * and tip. Tapping next runs a fixed chain. It checks location services, then requests location
 * permission through Dexter, then checks that Wi-Fi is on, then clears the shared SocketClient and
 * ApConfigManager state before launching the search. Dialogs and onActivityResult (request code 1
 * for location settings, 2 for Wi-Fi settings) resume the chain after the user returns from system
 * settings.
 */
package com.zenlavex.homemate.device.ap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.karumi.dexter.Dexter;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.ap.SocketClient;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.bo.AppProductType;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceLanguage;
import com.zenlavex.homemate.bo.QRCode;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.dao.DeviceLanguageDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.image.DisplayImageOptions;
import com.zenlavex.homemate.image.ImageLoadListener;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.image.ImageScaleType;
import com.zenlavex.homemate.permission.LocationPermissionListener;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.TimingCountdownTabView;
import com.zenlavex.homemate.view.custom.dialog.ButtonColorStyle;
import com.zenlavex.homemate.view.custom.dialog.ButtonTextStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.tencent.stat.StatService;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Extends BaseActivity, which delivers clicks to onClick and permission results to
 * showPermissionGranted and showPermissionDenied. Those two overrides are where the search flow
 * continues after the Dexter request.
 */
public class ApConfig1Activity extends BaseActivity {
    private static final String TAG = ApConfig1Activity.class.getName();
    private NavigationBar navigationBar;
    private WifiHelper wifiHelper;
    private ImageView blueGrayImageView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private AnimationDrawable animationDrawable;
    private GifDrawable gifDrawable;
    /**
     * Read from the intent; used only in the non-QR branch to build a detail-icon URL that can
     * replace the scheme image.
     */
    private AppProductType productType;
    /**
     * Never null after onCreate, because a missing extra becomes "". This lets the equals chains
     * and showHelpDialog compare it without a null check, and it is forwarded unchanged to the
     * search screen.
     */
    private String addDeviceScheme;
    /**
     * Comes from the first "@" field of the QR step text, or from the deviceTypeName extra ("" if
     * absent). It is used in the title and passed on to the search screen.
     */
    private String deviceTypeName;
    private TimingCountdownTabView mTabView;
    /**
     * Optional device received as "ble_device"; passed on to the search screen only when present.
     */
    private Device device;
    private QRCode qrCode;

    private LocationPermissionListener locationPermissionListener;
    /**
     * Guards so that each Dexter request is acted on once. showPermissionGranted and
     * showPermissionDenied set them, and the code that starts a request resets them.
     */
    private boolean permissionGranted = false;
    private boolean permissionDenied = false;
    private WifiManager wifiManager;
    /**
     * The current dialog of each kind is kept so that a new one replaces it rather than stacking
     * on top of it.
     */
    private CustomizeDialog locationServiceDialog;
    private CustomizeDialog locationPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the QR branch below, which calls imageLoader.display with
        // displayOptions; both fields are null until initConfig assigns them.
        initConfig();
        setContentView(R.layout.ap_config1_activity);
        wifiHelper = new WifiHelper(mAppContext);
        device = (Device) getIntent().getSerializableExtra("ble_device");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        blueGrayImageView = (ImageView) findViewById(R.id.blueGrayImageView);
        TextView tipTextView1 = (TextView) findViewById(R.id.tipTextView1);
        TextView tipTextView2 = (TextView) findViewById(R.id.tipTextView2);
        tipTextView2.setOnClickListener(this);
        Intent intent = getIntent();
        productType = (AppProductType) intent.getSerializableExtra("productType");
        addDeviceScheme = intent.getStringExtra("add_device_scheme");
        if (addDeviceScheme == null) addDeviceScheme = "";
        // A QRCode extra takes priority. When it is present, the scheme-based drawables further
        // down are never applied, even if add_device_scheme is set.
        qrCode = (QRCode) intent.getSerializableExtra("QRCode");
        if (qrCode != null) {
            DeviceLanguageDao deviceLanguageDao = new DeviceLanguageDao();
            // Looks up the step text for this QR id in the phone's language first, then in the
            // default language if no row exists.
            DeviceLanguage deviceLanguage = deviceLanguageDao.queryByDataAndLanguage(qrCode.getQrCodeId(), PhoneInfo.getLanguage(mAppContext));
            if (deviceLanguage == null) {
                deviceLanguage = deviceLanguageDao.queryByDataAndLanguage(qrCode.getQrCodeId(), PhoneInfo.getDefaultLanguage());
            }
            if (deviceLanguage != null) {
                String stepInfo = deviceLanguage.getStepInfo();
                // A row can exist in the phone's language with empty step text. For QR types
                // containing "_", the default-language step text is tried instead.
                if (TextUtils.isEmpty(stepInfo) && !TextUtils.isEmpty(qrCode.getType()) &&
                        qrCode.getType().contains("_")) {
                    DeviceLanguage enDeviceLanguage = deviceLanguageDao.queryByDataAndLanguage(qrCode.getQrCodeId(), PhoneInfo.getDefaultLanguage());
                    if (enDeviceLanguage != null) {
                        stepInfo = enDeviceLanguage.getStepInfo();
                    }
                }
                String[] split = stepInfo.split("@");
                deviceTypeName = split[0];
                String imagePath = null;
                String imageStepInfo = null;

                if (split.length > 1) {
                    imagePath = split[1];
                }
                if (split.length > 2) {
                    imageStepInfo = split[2];
                }
                if (imageStepInfo != null) {
                    tipTextView1.setText(imageStepInfo);
                }
                // English titles put the name first ("Plug Add"); other languages put the add word
                // first with no space. This branch checks only isEnglish, while the scheme branch
                // below also treats western languages as name-first.
                if (PhoneInfo.isEnglish()) {
                    navigationBar.setCenterTitleText(deviceTypeName + " " + getString(R.string.add));
                } else {
                    navigationBar.setCenterTitleText(getString(R.string.add) + deviceTypeName);
                }
                // While the remote image loads, the view is hidden and a loading dialog is shown.
                // The view becomes visible again only on completion, so on failure or cancel the
                // image view stays invisible after the dialog closes.
                imageLoader.display(imagePath, blueGrayImageView, displayOptions, new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        blueGrayImageView.setVisibility(View.INVISIBLE);
                        showDialogNow(null, getString(R.string.loading0));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, Throwable failReason) {
                        dismissDialog();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        blueGrayImageView.setVisibility(View.VISIBLE);
                        dismissDialog();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        dismissDialog();
                    }
                });
            }
        } else {
            deviceTypeName = getIntent().getStringExtra("deviceTypeName");
            if (deviceTypeName == null) deviceTypeName = "";
            if (PhoneInfo.isEnglish() || PhoneInfo.isWesternLanguage()) {
                navigationBar.setCenterTitleText(deviceTypeName + " " + getString(R.string.add));
            } else {
                navigationBar.setCenterTitleText(getString(R.string.add) + deviceTypeName);
            }
            // Each scheme sets a tip string and a drawable. When the drawable is an
            // AnimationDrawable, it is cast and started here and stopped in onDestroy.
            // "socket/coco" animates whatever drawable the layout already puts in the image view.
            // An unknown scheme leaves the layout defaults untouched.
            if (addDeviceScheme.equals("socket/coco")) {
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("hanger/liangba")) {
                tipTextView1.setText(getString(R.string.liangba_clotheshorse_add_tip));
                blueGrayImageView.setImageResource(R.drawable.bg_aoke_liangba);
            } else if (addDeviceScheme.equals("hanger/zicheng") ||
                    addDeviceScheme.equals("hanger/banghe") ||
                    addDeviceScheme.equals("hanger/mairun")) {
                // These three hanger schemes also show a two-tab selector that swaps between two
                // pictures, and the selector sets the image.
                initRemoteSelect();
                tipTextView1.setText(getString(R.string.device_clotheshorse_add_tip_oujia));
            } else if (addDeviceScheme.equals("hanger/aoke")) {
                tipTextView1.setText(getString(R.string.device_clotheshorse_add_aoke_tip));
                blueGrayImageView.setImageResource(R.drawable.bg_aoke_liangyi);
            } else if (addDeviceScheme.equals("socket/s20c")) {
                tipTextView1.setText(getString(R.string.device_add_s20c_text));
                blueGrayImageView.setImageResource(R.drawable.bg_s20c1_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("socket/s31_us")) {
                tipTextView1.setText(getString(R.string.device_add_s20c_text));
                blueGrayImageView.setImageResource(R.drawable.bg_s31_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("socket/s30")) {
                tipTextView1.setText(getString(R.string.device_add_s20c_text));
                blueGrayImageView.setImageResource(R.drawable.bg_s30_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("socket/s25_us")
                    || addDeviceScheme.equals("socket/b25_eu")
                    || addDeviceScheme.equals("socket/b25_uk")
                    || addDeviceScheme.equals("socket/b25_aus")) {
                tipTextView1.setText(getString(R.string.device_add_s20c_text));
                blueGrayImageView.setImageResource(R.drawable.icon_bg_socket_s25_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("socket/yidong")) {
                tipTextView1.setText(getString(R.string.device_add_yidong_text));
                // The language field is not declared in this class. Any value other than "zh" gets
                // the first animation; "zh" gets the second.
                if (!"zh".equals(language)) {
                    blueGrayImageView.setImageResource(R.drawable.icon_bg_socket_yd_anim);
                } else {
                    blueGrayImageView.setImageResource(R.drawable.icon_bg_yidong_anim);
                }
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("socket/yidong_wfg3")) {
                tipTextView1.setText(getString(R.string.device_add_yidong_text));
                blueGrayImageView.setImageResource(R.drawable.icon_bg_yidong_wfg_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("socket/lincoln")) {
                tipTextView1.setText(getString(R.string.device_add_feidiao_text));
                blueGrayImageView.setImageResource(R.drawable.icon_bg_feidiao_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("socket/xiaoe")) {
                tipTextView1.setText(getString(R.string.device_add_feidiao_xiaoe_text));
                blueGrayImageView.setImageResource(R.drawable.bg_feidiaoxiaoe);
            } else if (addDeviceScheme.equals("socket/zfcstrip")) {
                tipTextView1.setText(getString(R.string.device_add_zfc_text));
                blueGrayImageView.setImageResource(R.drawable.bg_zfcstrip);
            } else if (addDeviceScheme.equals("remote/xiaofang")) {
                tipTextView1.setText(getString(R.string.device_add_xiaofang_tv_text));
                blueGrayImageView.setImageResource(R.drawable.icon_bg_xiaofang_tv_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("sensor/co") || addDeviceScheme.equals("sensor/hcho")) {
                tipTextView1.setText(getString(R.string.device_add_add_co_formalin_tips));
                blueGrayImageView.setImageResource(R.drawable.bg_formaldehyde_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            } else if (addDeviceScheme.equals("remote/rfallone")) {
                tipTextView1.setText(getString(R.string.device_add_rf));
                blueGrayImageView.setImageResource(R.drawable.bg_add_zigbee);
            } else if (addDeviceScheme.equals("curtainmotor/wifi")) {
                tipTextView1.setText(getString(R.string.wifi_match_motor));
                blueGrayImageView.setImageResource(R.drawable.bg_add_curtain_motor);
            } else if (addDeviceScheme.equals("water/water_purification")) {
                tipTextView1.setText(getString(R.string.water_purification_add_tip));
                blueGrayImageView.setImageResource(R.drawable.bg_water);
            } else if (addDeviceScheme.equals("hanger/yushun")) {
                tipTextView1.setText(getString(R.string.add_yunshun_tip));
                blueGrayImageView.setImageResource(R.drawable.bg_yushun_liangyi);
            } else if (addDeviceScheme.equals("hanger/zenlavex")) {
                tipTextView1.setText(getString(R.string.liangba_clotheshorse_add_tip));
                blueGrayImageView.setImageResource(R.drawable.bg_smarthanger);
            } else if (addDeviceScheme.equals("light/wifiledlight")) {
                tipTextView1.setText(getString(R.string.device_add_colorful_light_text));
                // The light scheme uses a GIF decoded by GifDrawable instead of an
                // AnimationDrawable. If decoding throws, the trace is printed and the image view
                // keeps its layout drawable.
                try {
                    gifDrawable = new GifDrawable(getResources(), R.drawable.colorful_light_anim);
                    gifDrawable.setSpeed(1.0f);
                    blueGrayImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (addDeviceScheme.equals("host/alarmHost")) {
                tipTextView1.setText(getString(R.string.host_alarm_add_tips));
                tipTextView2.setVisibility(View.GONE);
                blueGrayImageView.setImageResource(R.drawable.bg_alarm_host_anim);
                animationDrawable = (AnimationDrawable) blueGrayImageView.getDrawable();
                animationDrawable.start();
            }
            // Finds the settings row for the phone language, falling back to the default setting
            // language, to get the base source URL for product icons.
            AppSettingLanguageDao appSettingLanguageDao = new AppSettingLanguageDao();
            AppSettingLanguage appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguage(mAppContext));
            if (appSettingLanguage == null) {
                appSettingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getDefaultSettingLanguage());
            }
            // When a product type with a detail icon is known, its remote image replaces whatever
            // the scheme branch chose. The URL is sourceUrl + AppConfig.AppConfig + "/list/" +
            // level + "/" + icon, and the whole URL is lowercased. For level 2 and icon "S20.png"
            // the path ends in "/list/2/s20.png".
            if (appSettingLanguage != null && productType != null && !TextUtils.isEmpty(productType.getDetailIconUrl())) {
                String detailIconUrl = appSettingLanguage.getSourceUrl() + AppConfig.AppConfig + "/list/" +
                        productType.getLevel() + "/" + productType.getDetailIconUrl();
                ImageLoader.getInstance().display(detailIconUrl.toLowerCase(), blueGrayImageView);
            }
        }
        Button nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    private void initRemoteSelect() {
        mTabView = (TimingCountdownTabView) findViewById(R.id.remote_select);
        // Tab 0 shows the C picture and tab 1 the F picture; any other position leaves the image
        // unchanged.
        mTabView.setOnTabSelectedListener((position) -> {
            switch (position) {
                case 0:
                    blueGrayImageView.setImageResource(R.drawable.bg_zicheng_c2);
                    break;
                case 1:
                    blueGrayImageView.setImageResource(R.drawable.bg_zicheng_f2);
                    break;
                default:
                    break;
            }
        });
        mTabView.setRemoteView(true);
        // The listener is installed before tab 0 is selected. Any callback that
        // setSelectedPosition makes will therefore go through the switch above.
        mTabView.setSelectedPosition(0);
        mTabView.setVisibility(View.VISIBLE);
        mTabView.initName(getString(R.string.device_clotheshorse_add_oujia_c), getString(R.string.device_clotheshorse_add_oujia_f));
    }

    private void initConfig() {
        initImageLoader();
        initDisplayOptions();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
    }

    private void initDisplayOptions() {
        // The launch logo is used for the loading, empty-URI and failure states. Loading starts
        // after a 1000 ms delay, and images are cached in memory and on disk. RGB_565 stores 2
        // bytes per pixel instead of 4, at the cost of alpha.
        displayOptions = new DisplayImageOptions.Builder().imageOnLoading(R.drawable.launch_logo)
                .imageForEmptyUri(R.drawable.launch_logo).imageOnFail(R.drawable.launch_logo)
                .delayBeforeLoading(1000).cacheInMemory(true).cacheOnDisk(true).
                        imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nextButton:
                // The next button never starts the search directly. It always enters the
                // location-service and permission chain first.
                checkLocationAndRequestPermission();
                break;
            case R.id.tipTextView2:
                showHelpDialog();
                break;
        }
    }

    /**
     * 检测手机定位服务器是否打开，没打开，弹窗提示
     * 权限检测
     */
    public void checkLocationAndRequestPermission() {
        // Location counts as available if either the GPS or the network provider is enabled. Only
        // when both are off does the service dialog appear and the permission request get skipped.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        //未打开位置开关，省略请求定位服务器信息
        if (!isGpsProviderAvailable && !isNetworkProviderAvailable) {
            DebugLog.getLogger().info("手机定位服务器未打开");
            showLocationServiceDialog();
        } else {
            // Both guards are reset so that the callbacks from this new Dexter request are
            // handled, even if an earlier request already set them.
            permissionGranted = false;
            permissionDenied = false;
            locationPermissionListener = new LocationPermissionListener(this, getString(R.string.location_permission_no_get_tips), "");
            // Requests coarse and fine location together; results arrive through
            // locationPermissionListener, and errors go to PermissionErrorListener.
            Dexter.withActivity(this)
                    .withPermissions(
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(locationPermissionListener)
                    .withErrorListener(new PermissionErrorListener())
                    .check();
        }
    }

    public void showHelpDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        //必须先show再setContentView
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // y = -100 moves the dialog window 100 pixels up from its position under the window's
        // gravity, with no horizontal offset.
        layoutParams.x = 0;
        layoutParams.y = -100;
        alertDialog.show();
        // The default help layout is set first. For the alarm host it is replaced by a layout with
        // an animated step image, so the nextButton lookup below finds the button in whichever
        // layout is current.
        window.setContentView(R.layout.add_sensor_dialog);
        ImageView tipImageView = (ImageView) window.findViewById(R.id.imageView);
        if (addDeviceScheme.equals("host/alarmHost")) {
            window.setContentView(R.layout.add_alarm_host_dialog);
            ImageView alarmHostStep = (ImageView) window.findViewById(R.id.tipImageView);
            AnimationDrawable animationDrawable = (AnimationDrawable) alarmHostStep.getDrawable();
            animationDrawable.start();
        }
        String originColor = AppSettingUtil.getTopicColor();
        Button nextButton = (Button) window.findViewById(R.id.nextButton);
        // The dismiss button gets theme colors only when a topic color is configured; otherwise it
        // keeps the layout's styling.
        if (!TextUtils.isEmpty(originColor)) {
            nextButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(mContext));
            nextButton.setTextColor(ThemeManager.getInstance().getButtonTextColor(mContext));
        }
        window.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    protected void showLocationServiceDialog() {
        // Any earlier instance is dismissed so that repeated taps do not leave several dialogs
        // open.
        if (locationServiceDialog != null) {
            locationServiceDialog.dismiss();
            locationServiceDialog = null;
        }
        locationServiceDialog = new CustomizeDialog(this);
        locationServiceDialog.setDialogTitleText(getString(R.string.location_permission_no_get_tips));
        locationServiceDialog.setMultipleBtnText(getString(R.string.cancel), getString(R.string.to_set));
        locationServiceDialog.setMultipleBtnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK),
                AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        // The left button only closes the dialog. The right button opens the system location
        // settings with request code 1, and onActivityResult then rechecks location and requests
        // permission again.
        locationServiceDialog.showMultipleBtnCustomDialog(getString(R.string.ap_dialog_content_no_location_error), true, false, 2, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationServiceDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationServiceDialog.dismiss();
                //跳转至设置页面
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1);
            }
        });
    }

    protected void showLocationPermissionDialog() {
        if (locationPermissionDialog != null) {
            locationPermissionDialog.dismiss();
            locationPermissionDialog = null;
        }
        locationPermissionDialog = new CustomizeDialog(this);
        locationPermissionDialog.setDialogTitleText(getString(R.string.location_permission_no_get_tips));
        locationPermissionDialog.setMultipleBtnText(getString(R.string.cancel), getString(R.string.to_set));
        locationPermissionDialog.setMultipleBtnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK),
                AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        // Shown when permission was reported granted but a Wi-Fi scan came back empty. The right
        // button sends the user to this app's permission settings through PermissionDialogUtil.
        locationPermissionDialog.showMultipleBtnCustomDialog(getString(R.string.ap_dialog_content_no_location_permission_error), true, false, 2, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationPermissionDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationPermissionDialog.dismiss();
                PermissionDialogUtil.openAppPermissionSettings(ApConfig1Activity.this);
            }
        });
    }

    private void proceedToSearch() {
        // track
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_GreenFlashes_theNextBtn), null);
        // Wi-Fi already on (or no helper) leads straight to the search with the current network
        // recorded. Wi-Fi off leads to a dialog that offers to turn it on.
        if (wifiHelper == null || wifiHelper.isWifiEnabled()) {
            // 当前有有效wifi
            String originalSSID = getOldSsid(wifiHelper);
            startSearchActivity(originalSSID);
        } else {
            // 当前不存在有效wifi
            showWifiDisabledDialog(wifiHelper);
        }
    }

    private String getOldSsid(WifiHelper wifiHelper) {
        String oldSsid = "";
        if (wifiHelper.getConnectionInfo() != null) {
            String currentSsid = wifiHelper.getCurrentSsid();
            // The current SSID is remembered only for a logged-in user and only when it is
            // non-empty and not one of the device's own access-point names. Otherwise "" is
            // returned, so the search screen gets no previous network.
            boolean needStoreSSID = SessionManager.getInstance(mAppContext).checkLogined()
                    && !StringUtil.isEmpty(currentSsid)
                    && !currentSsid.contains("alink_ZENLAVEX")
                    && !currentSsid.contains(ApConstants.DEVICE_AP_SSID);
            if (needStoreSSID) {
                oldSsid = currentSsid;
                Log.d(TAG, "Need save oldSSID:" + oldSsid);
            }
        }
        return oldSsid;
    }

    private void startSearchActivity(String oldSsid) {
        // The shared socket client and the AP configuration manager are reset before every launch,
        // so the search starts without a connection or state left over from an earlier attempt.
        SocketClient.getInstance().destroy();
        ApConfigManager.getInstance().clearState();
        Intent intent = new Intent(ApConfig1Activity.this, ApConfigSearchActivity.class);
        // The extra keys must match what ApConfigSearchActivity reads: oldSSID, add_device_scheme,
        // the optional ble_device and deviceTypeName.
        intent.putExtra("oldSSID", oldSsid);
        intent.putExtra("add_device_scheme", addDeviceScheme);
        if (device != null) {
            intent.putExtra("ble_device", device);
        }
        intent.putExtra("deviceTypeName", deviceTypeName);
        startActivity(intent);
    }

    private void showWifiDisabledDialog(WifiHelper wifiHelper) {
        CustomizeDialog dialog = new CustomizeDialog(ApConfig1Activity.this);
        dialog.setDialogTitleText(getString(R.string.phone_wifi_invalide_tip));
        // The first button has a null listener. The second turns Wi-Fi on and, if that call
        // succeeds, starts the search with an empty previous SSID, because no network was
        // connected. If it fails, the Wi-Fi settings screen is opened instead.
        dialog.showTwoBtnCustomDialog(getString(R.string.open_wifi_power_tip), getString(R.string.magnetic_on),
                new OnBtnClickL[]{null, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        if (wifiHelper.setWifiEnabled(true)) {
                            startSearchActivity("");
                        } else {
                            openWifiSettings();
                        }
                    }
                }});
    }

    private void openWifiSettings() {
        Intent intent = new Intent();
        // The system Settings app names its Wi-Fi screen differently before and after API 11.
        // Request code 2 brings the result back to onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        } else {
            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        }
        startActivityForResult(intent, 2);
    }

    @Override
    public void showPermissionGranted(String permissionName) {
        // Returns early for an empty permission name, and for any callback after the first one per
        // request. This way the two requested permissions start the flow only once.
        if (StringUtil.isEmpty(permissionName) || permissionGranted) {
            return;
        }
        permissionGranted = true;
        // Only on API 22 and lower, and only with a Wi-Fi connection: if a scan starts but returns
        // no results, this is treated as location access still being blocked and the permission
        // dialog is shown. In every other case the search proceeds.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                && (wifiHelper != null ? wifiHelper.getConnectionInfo() : null) != null
                && wifiManager != null
                && wifiManager.startScan()
                && CollectionUtil.isEmpty(wifiManager.getScanResults())) {
            showLocationPermissionDialog();
        } else {
            proceedToSearch();
        }
    }

    @Override
    public void showPermissionDenied(String permissionName, boolean isPermanentlyDenied) {
        // Temporary denials are ignored. Only a permanent denial shows the settings dialog, and
        // only once per request.
        if (!permissionDenied && isPermanentlyDenied) {
            permissionDenied = true;
            showPermissionDeniedDialog();
        }
    }

    private void showPermissionDeniedDialog() {
        CustomizeDialog customizeDialog = new CustomizeDialog(ApConfig1Activity.this);
        // The first button has no listener. The second opens this app's system details page, built
        // from a package: URI of the app's own package name.
        customizeDialog.showTwoBtnCustomDialog(getString(R.string.ap_dialog_content_no_location_permission_error),
                ButtonTextStyle.GO_SET_BTN,
                new OnBtnClickL[]{null, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        customizeDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", ApConfig1Activity.this.getApplicationContext().getPackageName(), null);
                        intent.setData(uri);
                        ApConfig1Activity.this.startActivity(intent);
                    }
                }});
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        //track
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_GreenFlashes_Back), null);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the return from location settings. Only the GPS provider is rechecked here,
        // and if it is still off, the return is just logged.
        if (requestCode == 1) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsProviderAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //未打开位置开关，省略请求定位服务器信息
            if (!isGpsProviderAvailable) {
                DebugLog.getLogger().info("从设置页面回来，手机定位服务器还是未打开");
            } else {
                // Only permissionGranted is reset here. If a permanent denial was already reported
                // earlier in this activity, it will not show the denial dialog a second time.
                permissionGranted = false;
                locationPermissionListener = new LocationPermissionListener(this, getString(R.string.location_permission_no_get_tips), "");
                Dexter.withActivity(this)
                        .withPermissions(
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(locationPermissionListener)
                        .withErrorListener(new PermissionErrorListener())
                        .check();
            }
        } else if (requestCode == 2) {
            if (wifiHelper != null && wifiHelper.isWifiEnabled()) {
                startSearchActivity("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The running frame animation is stopped and the reference cleared. The GIF is stopped as
        // well, after the superclass teardown.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        animationDrawable = null;
        super.onDestroy();
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }
}
