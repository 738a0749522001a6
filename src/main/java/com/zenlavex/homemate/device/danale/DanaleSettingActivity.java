/*
 * Hosts one settings screen per activity instance, chosen by matching the "fragment_name" intent
 * extra against fragment class simple names. Each fragment gets a Bundle holding the inherited
 * device, plus the extras its own screen reads. After recreation, the fragment restored in
 * R.id.container is kept instead of a new one being built, and onAttachFragment refills some of
 * the typed fields. Back and the bar's left button leave the activity, except on the video record
 * plan screen, where they call its save().
 */
package com.zenlavex.homemate.device.danale;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;

import java.io.Serializable;

/**
 * @ClassName: DanaleSettingActivity
 * @Description: 大拿 设置, 单独一个activity管理全部 fragment
 */
public class DanaleSettingActivity extends DanaleBaseActivity{
    private static final String TAG = DanaleSettingActivity.class.getSimpleName();

    /**
     * 主页面的settting
     */
    private DanaleSettingFragment settingFragment;

    /**
     * 画面翻转
     */
    private DanalePictureRotationFragment pictureRotationFragment;

    /**
     * 画面边框
     */
    private DanalePictureFrameFragment pictureFrameFragment;

    /**
     * 移动检测
     */
    private DanaleDetectFragment detectFragment;

    /**
     * 录像计划
     */
    private DanaleVideoRecordPlanFragment videoRecordPlanFragment;

    /**
     * 电源频率
     */
    private DanalePowerFrequencyFragment powerFrequencyFragment;

    /**
     * 国家时区设置摄像头时间
     */
    private DanaleSetTimeFragment setTimeFragment;

    /**
     * The time-zone list screen, which DanaleSetTimeFragment opens for a result.
     */
    private DanaleTimeZoneListFragment timeZoneListFragment;

    /**
     * The one fragment this activity instance shows; back and bar-left handling branch on it. Set
     * in showFragmentByName, or to the restored fragment on recreation, so an unmatched fragment_name
     * leaves it null.
     */
    private DanaleBaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danale_setting);
        // On recreation the framework has already re-added the earlier fragment to R.id.container;
        // returning here keeps a second copy from being added on top of it.
        if (savedInstanceState != null) {
            Fragment restored = getFragmentManager().findFragmentById(R.id.container);
            if (restored instanceof DanaleBaseFragment) {
                currentFragment = (DanaleBaseFragment) restored;
                return;
            }
        }
        // Every extra is read whichever screen is chosen; each branch of showFragmentByName uses
        // only the extras it needs.
        showFragmentByName(getIntent().getStringExtra("fragment_name"),getIntent().getStringExtra("picture_rotation_key"),
                getIntent().getStringExtra("picture_frame_key"),
				getIntent().getStringExtra("detect_type_key"),
                getIntent().getSerializableExtra("danale_alarminfo_key"),
                getIntent().getBooleanExtra("start_danaleSettingActivity_longclick",false)
                );
    }

    private void showFragmentByName(String fragmentName, String pictureRotation, String pictureFrame,
			                   String danaleDetectType,Serializable serializable, boolean longClick){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // One Bundle for whichever branch runs; it always holds "device".
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        if(fragmentName.equals(DanaleSettingFragment.class.getSimpleName())){
            settingFragment = new DanaleSettingFragment();
            // Only the main settings screen receives the long-click flag.
            bundle.putBoolean("start_danaleSettingActivity_longclick", longClick);
            settingFragment.setArguments(bundle);
            addOrShowFragment(transaction, settingFragment);
            currentFragment = settingFragment;

        } else if(fragmentName.equals(DanalePictureRotationFragment.class.getSimpleName())){
            pictureRotationFragment = new DanalePictureRotationFragment();
            bundle.putString("picture_rotation_key", pictureRotation);
            pictureRotationFragment.setArguments(bundle);
            addOrShowFragment(transaction, pictureRotationFragment);
            currentFragment = pictureRotationFragment;

        }else if(fragmentName.equals(DanalePictureFrameFragment.class.getSimpleName())){
            pictureFrameFragment = new DanalePictureFrameFragment();
            bundle.putString("picture_frame_key", pictureFrame);
            pictureFrameFragment.setArguments(bundle);
            addOrShowFragment(transaction, pictureFrameFragment);
            currentFragment = pictureFrameFragment;
        } else if(fragmentName.equals(DanaleDetectFragment.class.getSimpleName())){
            detectFragment = new DanaleDetectFragment();
            bundle.putString("detect_type_key", danaleDetectType);
            bundle.putSerializable("danale_alarminfo_key", serializable);
            detectFragment.setArguments(bundle);
            addOrShowFragment(transaction, detectFragment);
            currentFragment = detectFragment;
        }else if(fragmentName.equals(DanaleVideoRecordPlanFragment.class.getSimpleName())){
            videoRecordPlanFragment = new DanaleVideoRecordPlanFragment();
            // The record plan screen gets only the device.
            videoRecordPlanFragment.setArguments(bundle);
            addOrShowFragment(transaction, videoRecordPlanFragment);
            currentFragment = videoRecordPlanFragment;
        }else if(fragmentName.equals(DanalePowerFrequencyFragment.class.getSimpleName())){
            powerFrequencyFragment = new DanalePowerFrequencyFragment();
            bundle.putSerializable("danale_alarminfo_key", serializable);
            powerFrequencyFragment.setArguments(bundle);
            addOrShowFragment(transaction, powerFrequencyFragment);
            currentFragment = powerFrequencyFragment;
        }else if(fragmentName.equals(DanaleSetTimeFragment.class.getSimpleName())){
            setTimeFragment = new DanaleSetTimeFragment();
            bundle.putSerializable("danale_alarminfo_key", serializable);
            setTimeFragment.setArguments(bundle);
            addOrShowFragment(transaction, setTimeFragment);
            currentFragment = setTimeFragment;
        }else if(fragmentName.equals(DanaleTimeZoneListFragment.class.getSimpleName())){
            timeZoneListFragment = new DanaleTimeZoneListFragment();
            bundle.putSerializable("danale_alarminfo_key", serializable);
            timeZoneListFragment.setArguments(bundle);
            addOrShowFragment(transaction, timeZoneListFragment);
            currentFragment = timeZoneListFragment;
        }
        // Commits even after state saving, accepting that the change may be lost if the activity
        // is then restored; when no name matched, the transaction is empty.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A fragment just created in showFragmentByName is not yet added, so the add branch runs; show
     * applies to one already held by the manager.
     */
    private synchronized void addOrShowFragment(FragmentTransaction transaction, Fragment baseFragment) {
        boolean isAdded = baseFragment.isAdded();
        DebugLog.getComm().debug("showFragment()-baseFragment:" + baseFragment + ",isAdded:" + isAdded);
        if (!isAdded) {
            transaction.add(R.id.container, baseFragment);
        } else {
            transaction.show(baseFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment){
        // Fills a typed field only while it is still null, so the framework's re-attach during
        // recreation gives the fields their instances; the power frequency, set-time and time-zone
        // list fields are not covered and stay null then.
        if(null != fragment){
            if(settingFragment == null && fragment instanceof DanaleSettingFragment){
                settingFragment = (DanaleSettingFragment)fragment;
            }else if(detectFragment == null && fragment instanceof DanaleDetectFragment){
                detectFragment = (DanaleDetectFragment)fragment;
            }else if(pictureRotationFragment == null && fragment instanceof DanalePictureRotationFragment){
                pictureRotationFragment = (DanalePictureRotationFragment)fragment;
            }else if(videoRecordPlanFragment == null && fragment instanceof DanaleVideoRecordPlanFragment){
                videoRecordPlanFragment = (DanaleVideoRecordPlanFragment)fragment;
            }else if(pictureFrameFragment == null && fragment instanceof DanalePictureFrameFragment){
                pictureFrameFragment = (DanalePictureFrameFragment)fragment;
            }
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Every screen except the video record plan leaves through the default back handling; that
        // screen calls save() instead, and this method does not leave the activity for it. equals
        // against an unset field is false, so such screens reach the final branch.
        if(currentFragment.equals(settingFragment)){
            super.onBackPressed();
        }else if(currentFragment.equals(pictureRotationFragment)){
            super.onBackPressed();
        }else if(currentFragment.equals(detectFragment)){
            super.onBackPressed();
        }else if(currentFragment.equals(pictureFrameFragment)){
            super.onBackPressed();
        }else if(currentFragment.equals(videoRecordPlanFragment)){
            ((DanaleVideoRecordPlanFragment)currentFragment).save();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public void onBarLeftClick(View view) {
        // Mirrors onBackPressed for the bar's back button: the record plan screen saves instead of
        // using the default handling.
        if(currentFragment.equals(videoRecordPlanFragment)){
            ((DanaleVideoRecordPlanFragment)currentFragment).save();
        }else{
            super.onBarLeftClick(view);
        }
    }
}
