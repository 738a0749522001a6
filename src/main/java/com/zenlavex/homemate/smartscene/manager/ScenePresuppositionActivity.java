/*
 * Shows one of three preset scene introductions, chosen by an intent extra, with its own title,
 * tips, background and three recommended-product labels, plus a start button that only family
 * admins see. Pressing start collects the current family's matching devices into a map keyed by
 * role names. For scene 3 it also downloads missing IR code data for bridge-controlled TV and
 * audio devices, and irLoadStatus records which downloads are still pending. proceedWhenIrReady
 * opens IntelligentSceneManagerActivity with the device map once nothing is pending, or asks a
 * logged-out user to log in. A SavePresuppositionSceneEvent with status 0 closes this screen.
 */
package com.zenlavex.homemate.smartscene.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.IrDataList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.StatTracker;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 三个预设情景界面
 *
 */
public class ScenePresuppositionActivity extends BaseActivity {

    // 父容器
    private LinearLayout parentLayout;

    // 返回
    private ImageView backButton;

    // 标题
    private TextView titleText;

    // 提示语
    private TextView tipsText;

    // 推荐产品
    private TextView leftGoodText, middleGoodText, rightGoodText;

    // 开启,也就是跳转到智能情景界面
    private Button startButton;

    // 预设的情景类型
    private int sceneType;

    // 需要加载的红外码及其加载状态
    private Map<String, Boolean> irLoadStatus;
    /**
     * Back arrow image; only scene 1 gives it a tinted drawable, and the other scenes leave it as
     * the layout defines it.
     */
    private ImageView backImage;

    /**
     * Order matters: the layout must be set before initView looks up views, and initView also
     * calls setView, so the views show the scene content before any listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_presupposition);
        StatusBarHelper.setStatusBarColor(ScenePresuppositionActivity.this, getResources().getColor(R.color.tran), false);
        initView();
        initListenr();
    }

    /**
     * The three product labels share this activity as their listener, but onClick here handles
     * only btn_start, so taps on the labels reach only BaseActivity's onClick.
     */
    private void initListenr() {
        leftGoodText.setOnClickListener(this);
        middleGoodText.setOnClickListener(this);
        rightGoodText.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * Every view is looked up before setView runs, because setView writes to all of them;
     * backButton is looked up but gets no listener in this class.
     */
    private void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.tv_scene_title);
        tipsText = (TextView) findViewById(R.id.tv_scene_tips);
        leftGoodText = (TextView) findViewById(R.id.tv_left_good);
        middleGoodText = (TextView) findViewById(R.id.tv_middle_good);
        rightGoodText = (TextView) findViewById(R.id.tv_right_good);
        startButton = (Button) findViewById(R.id.btn_start);
        backImage = (ImageView) findViewById(R.id.iv_back);
        setView();
    }

    private void setView() {
        // A missing extra defaults to 1, so the morning layout is shown; a value outside 1 to 3
        // matches no branch and leaves the labels and background as the layout defines them, with
        // black text.
        sceneType = getIntent().getIntExtra("SCENE_PRESUPPOSITION_TYPE_KEY", 1);
        // Black is the fallback text colour; scene 1 keeps it and scenes 2 and 3 replace it with
        // white, and the chosen colour is applied to the title and tips after the branches.
        int color = getResources().getColor(R.color.black);
        if (sceneType == 1) {
            parentLayout.setBackgroundResource(R.drawable.bg_presupposition_morning_2);
            color = getResources().getColor(R.color.black);
            // Only this branch tints the back image, using the dark grey #4a4a4a.
            backImage.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(this, "#4a4a4a", R.drawable.back,true));
            titleText.setText(R.string.morning_style);
            tipsText.setText(R.string.scene_pre_morning_tips);
            leftGoodText.setText(R.string.mute_curtain);
            leftGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_electric), null, null);
            // The tag holds a product page address as a string for each label; this class sets the
            // tags but never reads them.
            leftGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.3-b-s.w4011-18100727258.96.4ef75094NdZmDo&id=570496151060&skuId=3843657475507");
            middleGoodText.setText(R.string.s30c_smart_socket);
            middleGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_s30c), null, null);
            middleGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.3-b-s.w4011-18100727258.78.75505094apRJAw&id=573707615807&skuId=3742396608497");
            rightGoodText.setText(R.string.ir_remote_control);
            rightGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_allone), null, null);
            rightGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.3-b-s.w4011-18100727258.63.75505094apRJAw&id=549235407034&skuId=3423686361308");
        } else if (sceneType == 2) {
            parentLayout.setBackgroundResource(R.drawable.bg_presupposition_sleeping_2);
            color = getResources().getColor(R.color.white);
            titleText.setText(R.string.good_night);
            tipsText.setText(R.string.scene_pre_sleep_tips);
            leftGoodText.setText(R.string.mute_curtain);
            leftGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_electric), null, null);
            leftGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.3-b-s.w4011-18100727258.96.4ef75094NdZmDo&id=570496151060&skuId=3843657475507");
            middleGoodText.setText(R.string.device_add_s20c);
            middleGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_s20c), null, null);
            middleGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.3-b-s.w4011-18100727258.48.75505094apRJAw&id=43185821657&skuId=3219265532015");
            rightGoodText.setText(R.string.device_add_xiaofang_tv);
            rightGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_xf), null, null);
            rightGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.5-b-s.w4011-18100723277.48.7f561b5fRz0B5Q&id=38735622810&skuId=3197442394459");
        } else if (sceneType == 3) {
            parentLayout.setBackgroundResource(R.drawable.bg_presupposition_play_2);
            color = getResources().getColor(R.color.white);
            titleText.setText(R.string.entertainment_style);
            tipsText.setText(R.string.scene_pre_play_tips);
            leftGoodText.setText(R.string.chocolate_curtain);
            leftGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_curtains), null, null);
            leftGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.3-b-s.w4011-18100727258.78.75505094apRJAw&id=564882102305");
            middleGoodText.setText(R.string.device_add_xiaofang_tv);
            middleGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_xf), null, null);
            middleGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.5-b-s.w4011-18100723277.48.7f561b5fRz0B5Q&id=38735622810&skuId=3197442394459");
            rightGoodText.setText(R.string.wifi_slide_band);
            rightGoodText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.p_lights), null, null);
            rightGoodText.setTag("https://detail.tmall.com/item.htm?spm=a1z10.3-b-s.w4011-18100727258.93.75505094apRJAw&id=575279727060");
        }
        titleText.setTextColor(color);
        tipsText.setTextColor(color);
        // Hiding the button for non-admins means only admins can reach startScene through the
        // button.
        startButton.setVisibility(FamilyManager.isCurrentFamilyAdmin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then only the start button gets extra handling
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_start:
                startScene();
                break;
            default:
                break;
        }
    }

    /**
     * 上报统计
     */
    private void reportSceneEnable(int sceneType) {
        String sceneStyleDesc = "none";
        switch (sceneType) {
            case 1:
                sceneStyleDesc = getString(R.string.MTAClick_Property_Scene_info_Getup);
                break;
            case 2:
                sceneStyleDesc = getString(R.string.MTAClick_Property_Scene_info_Night);
                break;
            case 3:
                sceneStyleDesc = getString(R.string.MTAClick_Property_Scene_info_Party);
                break;
            default:
                break;
        }
        StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Scene_info_ID),
                getString(R.string.MTAClick_Property_Scene_info_Enable), sceneStyleDesc);
    }

    /**
     * 启动场景
     */
    public void startScene() {
        // loadDevicesForType adds a key only when its list is non-empty, so an empty map means the
        // family has no suitable device and the user sees a toast instead.
        Map<String, List<Device>> devices = loadDevicesForType(sceneType);
        if (CollectionUtil.isEmpty(devices)) {
            ToastUtil.showToast(getString(R.string.have_not_devices));
        } else {
            // Only scene 3 can put tvDevice or audioDevice in the map, so IR downloads are only
            // ever started for that scene.
            if (devices.containsKey("tvDevice") ||
                    devices.containsKey("audioDevice")) {
                List<Device> tvDevices = devices.get("tvDevice");
                List<Device> audioDevices = devices.get("audioDevice");

                // Merges both lists into one set of candidates; for example, 2 TVs and 1 audio
                // device give 3 devices to check.
                List<Device> allOneDevices = new ArrayList<>();
                if (CollectionUtil.isNotEmpty(tvDevices)) {
                    allOneDevices.addAll(tvDevices);
                }
                if (CollectionUtil.isNotEmpty(audioDevices)) {
                    allOneDevices.addAll(audioDevices);
                }

                //初始化一个需要加载红外码id的集合
                irLoadStatus = new HashMap<>(allOneDevices.size());
                // The progress dialog is shown before any request starts and is dismissed in
                // openIntelligentScene, which covers both the immediate path and the path that
                // waits for downloads.
                showDialog();
                for (Device device : allOneDevices) {
                    // Only bridge devices need IR data; any other device is skipped and never gets
                    // an irLoadStatus entry, so it cannot hold up the opening.
                    if (DeviceCapabilities.isBridgeDevice(device)) {
                        //缓存中没有红外码数据就请求网络加载
                        if (AllOneStore.getIrData(device.getDeviceId()) == null) {
                            // The entry is set to false before the request goes out, so
                            // proceedWhenIrReady waits for it until its callback marks it true.
                            irLoadStatus.put(device.getDeviceId(), false);
                            // The request uses the device's IR id, a remote type mapped from its
                            // device type, and the phone's language.
                            KookongSDK.getIRDataById(device.getIrDeviceId(), RemoteTypeUtil.getDeviceTypeForRemote(device.getDeviceType()),
                                    PhoneInfo.getLanguage(ViHomeApplication.getContext()), new IRequestResult() {
                                        @Override
                                        public void onSuccess(String s, Object object) {
                                            // The result object is cast to IrDataList and handed
                                            // on to onIrLoaded.
                                            onIrLoaded(s, (IrDataList) object);
                                        }

                                        // Only the first entry of the returned list is stored; an
                                        // empty list stores nothing.
                                        public void onIrLoaded(String tag, IrDataList irDataList) {
                                            //保存加载完成的红外码数据
                                            if (!irDataList.getIrDataList().isEmpty()) {
                                                // The data is cached under the device id, the same
                                                // key that the cache lookup above checks, so a later
                                                // start finds it and skips the download.
                                                AllOneStore.saveIrData(irDataList.getIrDataList().get(0), device.getDeviceId());
                                            }
                                            //加载完一个就更新状态
                                            irLoadStatus.put(device.getDeviceId(), true);
                                            // Every finished download checks the whole map again,
                                            // so whichever download ends last is the one that
                                            // opens the scene.
                                            proceedWhenIrReady(devices);
                                        }

                                        @Override
                                        public void onFail(Integer errorCode, String msg) {
                                            // The failure is only logged; the device keeps
                                            // whatever IR data the cache held, which was none.
                                            DebugLog.getTrace().debug(device.getDeviceId() + "-加载红外码失败");
                                            //如果加载失败了也更新状态，忽略就可以了
                                            irLoadStatus.put(device.getDeviceId(), true);
                                            // A failed download counts as finished, so one failing
                                            // device cannot keep the screen from opening.
                                            proceedWhenIrReady(devices);
                                        }
                                    });
                        }
                    }
                }
            }
            // Opens now unless IR downloads started above are still pending; those open it
            // through proceedWhenIrReady when the last one ends.
            proceedWhenIrReady(devices);
        }
    }

    /**
     * 当所有红外码数据加载完成后进入情景界面处理
     */
    private void proceedWhenIrReady(Map<String, List<Device>> devices) {
        // The flag starts true and turns false at the first pending entry.
        boolean isDownloadOK = true;
        if (!CollectionUtil.isEmpty(irLoadStatus)) {
            Set<String> keys = irLoadStatus.keySet();
            for (String key : keys) {
                // Any false entry stops the scan; for example, {A:true, B:false} does not open
                // anything, and once B's callback sets B to true the next check opens the scene.
                if (!irLoadStatus.get(key)) {
                    isDownloadOK = false;
                    break;
                }
            }
            if (isDownloadOK) {
                openIntelligentScene(devices);
            }
        } else {
            // Nothing is being tracked, either because no download was needed or because every
            // bridge device was already cached, so the scene opens at once.
            openIntelligentScene(devices);
        }
    }

    /**
     * 进入情景界面
     */
    private void openIntelligentScene(Map<String, List<Device>> devices) {
        // The dialog is dismissed before the login check, so it also closes when the user is sent
        // to log in.
        dismissDialog();
        if (SessionManager.getInstance(mAppContext).checkLogined()) {
            // The statistic is reported only after login is confirmed, right before the scene
            // screen is opened.
            reportSceneEnable(sceneType);
            Intent intent = new Intent(this, IntelligentSceneManagerActivity.class);
            // Passes the fixed scene_type value 1 together with the preset type and the device
            // map; what the value means is decided by the target screen.
            intent.putExtra("scene_type", 1);
            intent.putExtra("SCENE_PRESUPPOSITION_TYPE_KEY", sceneType);
            // The map built by loadDevicesForType is a HashMap, which is Serializable, so it can
            // go into the intent as a single extra.
            intent.putExtra("SCENE_PRESUPPOSITION_DEVICES_KEY", (Serializable) devices);
            startActivity(intent);
        } else {
            // When the user is not logged in, the login dialog is shown, nothing is reported and
            // no screen is opened.
            showLoginDialog();
        }
    }

    /**
     * 加载对应类型的设备
     */
    private Map<String, List<Device>> loadDevicesForType(int sceneType) {
        // The possible keys are curtain, hadSubDeviceKey, airCondition, tvDevice, audioDevice and
        // illusionLampDeviceKey; each is added only with a non-empty list, and every query is
        // limited to the inherited familyId.
        Map<String, List<Device>> allDevice = new HashMap<>();
        DeviceDao deviceDao = DeviceDao.getInstance();
        if (sceneType == 1) {
            List<Device> curtainDevices = deviceDao.queryDevicesByIds(familyId, new int[]{
                    8,
                    34
            });
            if (CollectionUtil.isNotEmpty(curtainDevices)) {
                allDevice.put("curtain", curtainDevices);
            }
            List<Device> availableSubDevices = new ArrayList<>();
            // Scene 1 keeps only devices whose sub device type is 1 or 2 and discards the rest of
            // the query result.
            List<Device> rxDevices = deviceDao.queryDevicesByIds(familyId, new int[]{29, 2});
            for (Device device : rxDevices) {
                if (device.getSubDeviceType() == 1
                        || device.getSubDeviceType() == 2) {
                    availableSubDevices.add(device);
                }
            }
            if (CollectionUtil.isNotEmpty(availableSubDevices)) {
                allDevice.put("hadSubDeviceKey", availableSubDevices);
            }
        } else if (sceneType == 2) {
            List<Device> curtainDevices = deviceDao.queryDevicesByIds(familyId, new int[]{
                    8,
                    34
            });
            if (CollectionUtil.isNotEmpty(curtainDevices)) {
                allDevice.put("curtain", curtainDevices);
            }
            List<Device> acDevices = deviceDao.queryDevicesByIds(familyId, new int[]{
                    5,
                    36
            });
            List<Device> availableAIrConditionDevices = new ArrayList<>();
            for(Device device:acDevices){
                // A device that isDownloadOK-style filtering would exclude is kept only when it
                // already has IR codes, while any other device is kept with no check; the same
                // two-step filter is used again for scene 3's TVs and audio devices.
                if(DeviceTypeUtil.isExcludedDevice(device)){
                    if(DeviceDisplayUtil.hasIrCodes(device)){
                        availableAIrConditionDevices.add(device);
                    }
                } else {
                    availableAIrConditionDevices.add(device);
                }
            }
            if (CollectionUtil.isNotEmpty(availableAIrConditionDevices)) {
                allDevice.put("airCondition", availableAIrConditionDevices);
            }

            List<Device> availableSubDevices = new ArrayList<>();
            List<Device> rfMuteIArearDevices = deviceDao.queryDevicesByIds(familyId,
                    new int[]{2, 29, 0, 1, 102});
            for (Device device : rfMuteIArearDevices) {
                // Scene 2 keeps only devices whose sub device type is 18, 19 or 9, skipping every
                // other sub type with continue.
                if (device.getSubDeviceType() != 18
                        && device.getSubDeviceType() != 19
                        && device.getSubDeviceType() != 9) {
                    continue;
                }
                availableSubDevices.add(device);
            }
            if (CollectionUtil.isNotEmpty(availableSubDevices)) {
                allDevice.put("hadSubDeviceKey", availableSubDevices);
            }
        } else if (sceneType == 3) {
            List<Device> availableTVDevices= new ArrayList<>();
            // Scene 3's TV list goes through the same exclusion and IR-code filter as the air
            // conditioners in scene 2.
            List<Device> tvDevice = deviceDao.queryDevicesByIds(familyId, new int[]{6});
            for(Device device:tvDevice){
                if(DeviceTypeUtil.isExcludedDevice(device)){
                    if(DeviceDisplayUtil.hasIrCodes(device)){
                        availableTVDevices.add(device);
                    }
                } else {
                    availableTVDevices.add(device);
                }
            }
            if (CollectionUtil.isNotEmpty(availableTVDevices)) {
                allDevice.put("tvDevice", availableTVDevices);
            }
            List<Device> audioDevice = deviceDao.queryDevicesByIds(familyId, new int[]{7});
            List<Device> availableAudioDevices=new ArrayList<>();
            for(Device device:audioDevice){
                if(DeviceTypeUtil.isExcludedDevice(device)){
                    if(DeviceDisplayUtil.hasIrCodes(device)){
                        availableAudioDevices.add(device);
                    }
                } else {
                    availableAudioDevices.add(device);
                }
            }
            if (CollectionUtil.isNotEmpty(availableAudioDevices)) {
                allDevice.put("audioDevice", availableAudioDevices);
            }
            List<Device> curtainDevices = deviceDao.queryDevicesByIds(familyId, new int[]{
                    8,
                    34
            });
            if (CollectionUtil.isNotEmpty(curtainDevices)) {
                allDevice.put("curtain", curtainDevices);
            }
            // Scene 3 also collects devices of type 116 with no filtering.
            List<Device> illusionLampDevice=deviceDao.queryDevicesByIds(familyId, new int[]{116});
            if (CollectionUtil.isNotEmpty(illusionLampDevice)) {
                allDevice.put("illusionLampDeviceKey", illusionLampDevice);
            }
        }
        // For a scene type outside 1 to 3 the map stays empty, and startScene then shows the
        // no-devices toast.
        return allDevice;
    }

    /**
     * 保存预设情景完成后关闭界面
     */
    public final void onEventMainThread(SavePresuppositionSceneEvent event) {
        // Every event is logged, but the screen closes only when the status is 0.
        DebugLog.getTrace().info("保存了预设情景，关闭预设情景页面");
        if (event.getStatus() == 0) {
            finish();
        }
    }
}
