/*
 * Runs one voice-command session. Speech arrives through the recognizer callbacks inherited from
 * TtsActivity and drives a five-page pager that cannot be swiped. The final recognized text is
 * sent as a request together with the current family and user ids, and the server's reply text is
 * spoken back with read(). A Handler stops listening after 5 seconds without speech, and once
 * speaking ends it reopens the microphone when the reply was a question. Replies also go to
 * ControlContext, which reports device outcomes back through the IVoiceControlReturnListener
 * methods. Three flags (isRecongnizering, isFirstReturn, hasRecongnizerResult) decide which page
 * is shown and whether a new listening round may start.
 */
package com.zenlavex.homemate.voice;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.permission.RecordPermissionListener;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.voice.VoiceControlRequest;
import com.zenlavex.homemate.model.voice.VoiceControlResult;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.BitmapUtils;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NoScrollViewPager;
import com.zenlavex.homemate.voice.localcontrol.ControlContext;
import com.zenlavex.homemate.voice.tts.TtsActivity;
import com.zenlavex.homemate.voice.view.VoiceBottomView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for three sources: the network request, the control context and the bottom
 * button bar.
 */
public class VoiceActivity extends TtsActivity implements VoiceControlRequest.VoiceControlListener, IVoiceControlReturnListener,
        VoiceBottomView.OnVoiceClickListener {
    private VoiceControlRequest mVoiceControl;
    private VoiceBottomView mVoiceBottomView;
    private NoScrollViewPager mViewPager;
    private FragmentAdapter mFragmentAdapter;
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private VoiceTipsFragment mVoiceTipsFragment;
    private VoiceFragment mVoiceFragment;
    private VoiceHelperListFragment mVoiceHelperListFragment;
    private VoiceHelpTipsFragment mVoiceHelpTipsFragment;
    private VoiceSettingFragment mVoiceSettingFragment;
    private PermissionListener mPermissionListener;
    private ControlContext mControlContext;
    /**
     * Set true when speech begins and cleared on the first partial result, so the jump to the
     * result page happens once per utterance.
     */
    protected boolean isFirstReturn = false;
    /**
     * Set by any partial result or server reply and never cleared in this class;
     * switchUnKnowFragment uses it to choose page 1 over page 0.
     */
    private boolean hasRecongnizerResult = false;
    /**
     * True from onSpeakClicked until results or an error arrive; onCreate and onNewIntent skip the
     * automatic start while it is set.
     */
    private boolean isRecongnizering = false;
    private Handler mHandler;
    /**
     * Posted with a delay of WHAT_STOP_LISTEN_TIME milliseconds, so listening ends 5000 ms after
     * speak() unless a speech callback removes it first.
     */
    private static final int WHAT_STOP_LISTEN = 1;// 停止监听
    private static final int WHAT_STOP_LISTEN_TIME = 5000;// 5秒停止录音;
    private static final int WHAT_SPEAK_FINISH = 2;// 说话结束消息
    private static final int MSG_GET_VOLUME = 4097;
    /**
     * Copied from the server reply; a non-zero value makes the end of speech output start a new
     * listening round.
     */
    private int currentAskType = 0; // 0不是问答

    /**
     * The no-argument Handler binds to the looper of the calling thread, which is the main thread
     * because this runs inside onCreate.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DebugLog.getMessageLog().debug("msg=" + msg.what);
                switch (msg.what) {
                    case WHAT_STOP_LISTEN:
                        DebugLog.getVoiceLog().debug("结束聆听");
                        stopSpeech();
                        break;
                    case WHAT_SPEAK_FINISH:
                        // Resetting to 0 before restarting means a question reply reopens the
                        // microphone only once, not after every later reply.
                        if (currentAskType != 0) {
                            currentAskType = 0;
                            onSpeakClicked();
                        }
                        break;
                    default:
                        break;

                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        // Has to run before onSpeakClicked at the end of onCreate, because speak() posts the
        // timeout to mHandler.
        initHandler();
        StatusBarHelper.setTransparentStatusBar(this);
        // Creates mPermissionListener, which the Dexter permission check below passes on.
        initView();
        getFastControlView();
        // Creates mVoiceControl, which sendVoiceControl later needs once results arrive.
        setListener();
        Dexter.withActivity(VoiceActivity.this).withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(mPermissionListener)
                .withErrorListener(new PermissionErrorListener())
                .check();
        mViewPager = findViewById(R.id.viewpager);

        // With five pages, a limit of 4 keeps every page alive whichever one is current.
        mViewPager.setOffscreenPageLimit(4);

        // The insertion order fixes the page indexes the switch methods rely on: 0 tips, 1 voice
        // results, 2 helper list, 3 help tips, 4 settings.
        mFragmentList = new ArrayList<>();
        mVoiceTipsFragment = new VoiceTipsFragment();
        mVoiceFragment = new VoiceFragment();
        mVoiceHelperListFragment = new VoiceHelperListFragment();
        mVoiceHelpTipsFragment = new VoiceHelpTipsFragment();
        mVoiceSettingFragment = new VoiceSettingFragment();
        mFragmentList.add(mVoiceTipsFragment);
        mFragmentList.add(mVoiceFragment);
        mFragmentList.add(mVoiceHelperListFragment);
        mFragmentList.add(mVoiceHelpTipsFragment);
        mFragmentList.add(mVoiceSettingFragment);
        Bundle bundle = new Bundle();

        mFragmentList.get(0).setData(bundle);
        mControlContext = new ControlContext(this);
        mControlContext.setVoiceControlReturnListener(this);
        // The adapter is built only once, and page 0 is selected when it is.
        if (mFragmentAdapter == null) {
            mFragmentAdapter = new FragmentAdapter(getFragmentManager());
            mViewPager.setAdapter(mFragmentAdapter);
            mViewPager.setCurrentItem(0);
        }
        // On a fresh create the flag is false, so listening starts as soon as the screen opens.
        if (!isRecongnizering) {
            onSpeakClicked();
        }
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    /**
     * Captures the drawing cache of MainActivity's window and blurs it into this window's
     * background; when MainActivity is not on the activity stack, no blur is applied.
     */
    protected void getFastControlView() {
        android.app.Activity app = ActivityStack.getInstance().getActivityByName(MainActivity.class.getName());
        if (app == null) {
            return;
        }
        View mainView = app.getWindow().getDecorView();
        View mainRootView = mainView;
        if (mainRootView == null) {
            DebugLog.getCommAlt().warn("mainRootView is null.");
            return;
        }
        mainRootView.invalidate();
        mainRootView.setDrawingCacheEnabled(true);
        mainRootView.buildDrawingCache(true);
        final Bitmap bitmap = mainRootView.getDrawingCache();
        final View decorView = getWindow().getDecorView();
        // The listener removes itself after the first pre-draw, so the blur runs once, and
        // returning true lets that frame draw.
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                BitmapUtils.blurViewBackground(VoiceActivity.this, bitmap, decorView);
                decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent and starts listening again unless recognition is already running.
        super.onNewIntent(intent);
        setIntent(intent);
        if (!isRecongnizering) {
            onSpeakClicked();
        }
    }

    @Override
    protected void onPause() {
        // Ends listening and drops pending timeout and speak-finish messages, so none of them fire
        // while the screen is paused.
        super.onPause();
        stopSpeech();
        stop();
        if (mHandler != null) {
            DebugLog.getVoiceLog().debug("移除消息");
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        mVoiceBottomView = findViewById(R.id.voiceBottomView);
        mVoiceBottomView.setOnVoiceClickListener(this);
        mPermissionListener = new RecordPermissionListener(this, "", "");
    }

    private void setListener() {
        if (mVoiceControl == null) {
            mVoiceControl = new VoiceControlRequest(mContext);
        }
        mVoiceControl.setListener(this);
    }

    /**
     * Restarts the 5-second timeout, removing a pending one first so only one is queued. Then it
     * either restarts recognition or, when the "api" preference is on, advances the inherited
     * status: 0 starts listening and moves to 2; 2, 3 and 5 cancel and return to 0; 4 calls
     * stopSpeech and moves to 5. For example, a first call at status 0 starts listening, and a
     * second call at status 2 cancels it.
     */
    private void speak() {
        if (mHandler != null) {
            if (mHandler.hasMessages(WHAT_STOP_LISTEN)) {
                mHandler.removeMessages(WHAT_STOP_LISTEN);
            }
            mHandler.sendEmptyMessageDelayed(WHAT_STOP_LISTEN, WHAT_STOP_LISTEN_TIME);
            DebugLog.getVoiceLog().debug("启动聆听 isOK: " + mHandler);
        }
        // Reads the boolean "api" from the default shared preferences, treating a missing value as
        // false.
        boolean api = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("api", false);
        if (!api) {
            stop();
            start();
        } else {
            // advance the recognizer according to the current status
            switch (status) {
                case 0:
                    stop();
                    start();
                    status = 2;
                    break;
                case 2:
                    cancel();
                    status = 0;
                    break;
                case 3:
                    cancel();
                    status = 0;
                    break;
                case 4:
                    stopSpeech();
                    status = 5;
                    break;
                case 5:
                    cancel();
                    status = 0;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        super.onReadyForSpeech(params);
    }

    @Override
    public void onBeginningOfSpeech() {
        super.onBeginningOfSpeech();
        if (mHandler != null) {
            DebugLog.getVoiceLog().debug("消息被移除");
            mHandler.removeCallbacksAndMessages(null);
        }
        isFirstReturn = true;
        if (mVoiceFragment != null) {
            mVoiceFragment.onBeginningOfSpeech();
        }

    }

    @Override
    public void onEndOfSpeech() {
        // Swaps the volume animation for the loading indicator while the final result is awaited.
        super.onEndOfSpeech();
        stopAnimation();
        startVoiceLoading();
    }

    @Override
    public void onResults(Bundle results) {
        super.onResults(results);
        if (mHandler != null) {
            DebugLog.getVoiceLog().debug("消息被移除");
            mHandler.removeCallbacksAndMessages(null);
        }
        DebugLog.getVoiceLog().debug(voiceResult);
        if (mVoiceFragment != null) {
            mVoiceFragment.onResults(voiceResult);
        }
        isRecongnizering = false;
        sendVoiceControl();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        super.onPartialResults(partialResults);
        if (mVoiceBottomView != null) {
            mVoiceBottomView.setVisibility(View.VISIBLE);
        }
        hasRecongnizerResult = true;
        if (mHandler != null) {
            DebugLog.getVoiceLog().debug("消息被移除");
            mHandler.removeCallbacksAndMessages(null);
        }
        DebugLog.getVoiceLog().debug(voiceResult);
        Bundle bundle = new Bundle();
        if (isFirstReturn) {
            isFirstReturn = false;
            switchSecondFragment(bundle, null);
        }
        if (mVoiceFragment != null) {
            mVoiceFragment.onPartialResults(voiceResult);
        }
    }

    @Override
    public void onError(int error) {
        super.onError(error);
        if (mHandler != null && error != SpeechRecognizer.ERROR_CLIENT) {
            mHandler.removeCallbacksAndMessages(null);
            DebugLog.getVoiceLog().debug("消息被移除");
        }
        if (error == SpeechRecognizer.ERROR_NETWORK) {
            Bundle bundle = new Bundle();
            switchSecondFragment(bundle, null);
            if (mVoiceFragment != null) {
                mVoiceFragment.onError(voiceResult, error);
            }
        }
        stopAnimation();
        isRecongnizering = false;
        stopVoiceLoading();
    }

    /**
     * 开始声音变化动画
     */
    private void startAnimation(int level) {
        if (mVoiceBottomView != null) {
            mVoiceBottomView.startAnimation(level);
        }
    }

    /**
     * 停止声音变化动画
     */
    private void stopAnimation() {
        if (mVoiceBottomView != null) {
            mVoiceBottomView.stopAnimation();
        }
    }

    private void startVoiceLoading() {
        if (mVoiceBottomView != null) {
            mVoiceBottomView.startVoiceLoading();
        }
    }

    private void stopVoiceLoading() {
        if (mVoiceBottomView != null) {
            mVoiceBottomView.stopVoiceLoading();
        }
    }

    /**
     * Sends the current family id, the user id and the recognized text as one voice-control
     * request.
     */
    private void sendVoiceControl() {
        String familyId = FamilyManager.getCurrentFamilyId();
        String currentUserId = UserPrefs.getCurrentUserId(mContext);
        mVoiceControl.sendVoiceControl(familyId, currentUserId, voiceResult);
    }

    @Override
    public void showPermissionGranted(String permissionName) {
        if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {

        }
    }

    @Override
    public void showPermissionDenied(String permissionName, boolean permanentlyDenied) {
        if (Manifest.permission.RECORD_AUDIO.equals(permissionName)) {
            ToastUtil.showToast(getString(R.string.no_permission_record_audio));
        }
    }

    @Override
    public void onVoiceControl(VoiceControlResult result) {
        String str = "";
        if (result != null && result.getDialoge() != null && !StringUtil.isEmpty(result.getDialoge().getText())) {
            str = result.getDialoge().getText();
        } else {
            str = getResources().getString(R.string.voice_result_error_tips);
        }
        if (mVoiceFragment != null) {
            mVoiceFragment.onVoiceControl(str, result != null ? result.getStatus() : 1);
        }
        // ControlContext receives the result even when it is null.
        mControlContext.handle(result);
        hasRecongnizerResult = true;
        stopVoiceLoading();
        if (result != null) {
            // Stored so that onSpeechFinish can decide whether to listen again.
            currentAskType = result.getAskType();
        }
        read(str);
    }

    @Override
    public void onSpeechFinish(String text) {
        super.onSpeechFinish(text);
        DebugLog.getVoiceLog().debug("读语音结束");
        mHandler.sendEmptyMessage(WHAT_SPEAK_FINISH);
    }

    /**
     * Moves forward one page unless the current page is the last; for example, from index 2 it
     * goes to 3, and from 4 nothing happens. The bundle gets the device, which may be null, under
     * "device" and is passed to the target page.
     */
    public void switchNextFragment(Bundle bundle, Device device) {
        if (mViewPager != null && mFragmentList != null) {
            int currentIndex = mViewPager.getCurrentItem() + 1;
            if (currentIndex < mFragmentList.size()) {
                mViewPager.setCurrentItem(currentIndex);
                BaseFragment fragment = mFragmentAdapter.getItem(currentIndex);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putSerializable("device", device);
                fragment.setData(bundle);
            }
        }
    }

    /**
     * Does nothing when page 0 is already showing, so the bundle is delivered only when the page
     * actually changes.
     */
    public void switchFirstFragment(Bundle bundle, Device device) {
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
            BaseFragment fragment = mFragmentAdapter.getItem(0);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("device", device);
            fragment.setData(bundle);
        }
    }

    /**
     * Same rule as switchFirstFragment, for the voice results page at index 1.
     */
    public void switchSecondFragment(Bundle bundle, Device device) {
        if (mViewPager != null && mViewPager.getCurrentItem() != 1) {
            mViewPager.setCurrentItem(1);
            BaseFragment fragment = mFragmentAdapter.getItem(1);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("device", device);
            fragment.setData(bundle);
        }
    }

    /**
     * Same rule, for the helper list page at index 2.
     */
    public void switchThirdFragment(Bundle bundle, Device device) {
        if (mViewPager != null && mViewPager.getCurrentItem() != 2) {
            mViewPager.setCurrentItem(2);
            BaseFragment fragment = mFragmentAdapter.getItem(2);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("device", device);
            fragment.setData(bundle);
        }
    }

    /**
     * Hides the bottom bar before showing the settings page at index 4; switchUnKnowFragment and
     * partial results make it visible again.
     */
    public void switchFifthFragment(Bundle bundle, Device device) {
        if (mViewPager != null && mViewPager.getCurrentItem() != 4) {
            if (mVoiceBottomView != null) {
                mVoiceBottomView.setVisibility(View.GONE);
            }
            mViewPager.setCurrentItem(4);
            BaseFragment fragment = mFragmentAdapter.getItem(4);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("device", device);
            fragment.setData(bundle);
        }
    }

    /**
     * On page 0 this closes the activity; otherwise it goes back one page (from 3 to 2, for
     * example) and hands that page the bundle carrying the device.
     */
    public void switchPreFragment(Bundle bundle, Device device) {
        if (mViewPager != null) {
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem != 0) {
                int currentIndex = mViewPager.getCurrentItem() - 1;
                if (currentIndex >= 0) {
                    mViewPager.setCurrentItem(currentIndex);
                }
                BaseFragment fragment = mFragmentAdapter.getItem(currentIndex);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putSerializable("device", device);
                fragment.setData(bundle);
            } else {
                finishActivity();
            }
        }
    }

    /**
     * Returns to page 1 if any result has been seen, otherwise to page 0, and always brings back
     * the bottom bar.
     */
    public void switchUnKnowFragment(Bundle bundle, Device device) {
        if (hasRecongnizerResult) {
            switchSecondFragment(bundle, device);
        } else {
            switchFirstFragment(bundle, device);
        }
        if (mVoiceBottomView != null) {
            mVoiceBottomView.setVisibility(View.VISIBLE);
        }
    }

    public void finishActivity() {
        finish();
        // Called right after finish() so the exit uses these custom animations.
        overridePendingTransition(R.anim.slide_right_in, R.anim.top_to_bottom_out2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHand = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            isHand = true;
            if (mViewPager != null) {
                int currentItem = mViewPager.getCurrentItem();
                BaseFragment fragment = mFragmentAdapter.getItem(currentItem);
                View view = new View(VoiceActivity.this);
                view.setId(R.id.left_tv);
                fragment.onLeftButtonClick(view);
            }

        } else {
            isHand = super.onKeyDown(keyCode, event);
        }
        return isHand;
    }

    /**
     * Serves the instances held in mFragmentList, so getItem returns the same objects the switch
     * methods call setData on.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

    }

    @Override
    public void onHelpClicked() {
        Bundle bundle = new Bundle();
        switchThirdFragment(bundle, null);
    }

    @Override
    public void onSettingClicked() {
        Bundle bundle = new Bundle();
        switchFifthFragment(bundle, null);
    }

    @Override
    public void onSpeakClicked() {
        if (mVoiceBottomView != null && !mVoiceBottomView.isVoiceLoading()) {
            isRecongnizering = true;
            if (ConnectionManager.isServerConnected()) {
                speak();
            } else {
                voiceResult = getResources().getString(R.string.voice_wifi_error_tips);
                onError(SpeechRecognizer.ERROR_NETWORK);
            }
        }
    }

    /**
     * Local results are not used by this screen.
     */
    @Override
    public void localControlResult(String text) {
    }

    @Override
    public void remoteControlResult(int ret, List<Device> deviceList) {
        if (mVoiceFragment != null) {
            mVoiceFragment.onVoiceControl(ret, "", deviceList);
        }
    }

    @Override
    public void addChannelResult(int ret, String url, List<Device> deviceList) {
        if (mVoiceFragment != null) {
            mVoiceFragment.onVoiceControl(ret, url, deviceList);
        }
    }

    @Override
    public void onStopSpeakClicked() {
        stopSpeech();
    }

    @Override
    public void onRmsChanged(final float rmsdB) {
        mVoiceBottomView.post(new Runnable() {
            @Override
            public void run() {
                if (rmsdB > 1) {
                    double ratio = rmsdB / (100);
                    int db = (int) (20 * Math.log(ratio));
                    if (db < 0) {
                        db = 0;
                    } else if (db > 100) {
                        db = 100;
                    }
                    startAnimation(db);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            DebugLog.getVoiceLog().debug("消息被移除");
        }
        cancel();
        BaseRequest.stopRequests(mVoiceControl);
    }

}
