/*
 * Drives the music mode of one colourful light. It binds the MDNS service, which reports LAN
 * reachability, and the music service, which feeds spectrum values. Both report back to the
 * activity's SpectrumListener. Starting music follows a chain: requestPermission asks for
 * RECORD_AUDIO. The stored family key is then checked and fetched if needed. The light is then
 * searched for, and only then is MusicService started and bound. The flags deviceSearched,
 * capturing and musicBound are shared by the service callbacks, the search callbacks and the
 * permission callbacks. release must be called when the screen goes away.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.home.NoPermissionTipActivity;
import com.zenlavex.homemate.model.device.DeviceSearcher;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.family.FamilyKeyModel;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.prefs.FamilyIdStore;
import com.zenlavex.homemate.service.MDNSService;
import com.zenlavex.homemate.service.MusicService;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;

public class ColorfulLightPresenter implements FamilyKeyModel.ResultCallback {
    private MDNSService mdnsService;
    private MusicService musicService;
    private Context context;
    private Activity activity;
    private ColorfulMusicView.SpectrumListener listener;
    private Device device;
    private ServiceConnection musicConnection;
    private ServiceConnection mdnsConnection;
    /**
     * True only after bindService for musicConnection returned true and before it was unbound;
     * both unbind paths check it, because unbinding a connection that is not bound makes Android
     * throw IllegalArgumentException.
     */
    private boolean musicBound = false;

    private boolean mdnsBound = false;
    private DeviceSearcher deviceSearcher;
    /**
     * 是否搜索到设备
     */
    private boolean deviceSearched = false;

    /**
     * 是否捕捉到音频
     */
    private boolean capturing;
    /**
     * Moves capture state changes from the music callback onto the looper of the thread that built
     * the presenter, where capturing is written and the listener is told.
     */
    private Handler handler;
    private final int mode = 1;
    private FamilyKeyModel audioModel;
    private MultiplePermissionsListener permissionListener;//麦克风权限监听器


    /**
     * The connections, model and handler are built first because the bindService calls below use
     * musicConnection and mdnsConnection, and the music callback posts to handler.
     */
    public ColorfulLightPresenter(ColorfulMusicView.SpectrumListener listener, Activity activity, Device device) {
        this.listener = listener;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.device = device;
        initMusicConnection();
        initMdnsConnection();
        initModel();
        initHandler();

        // If music is already running for this device, the presenter only binds to the existing
        // MusicService without starting it again, and treats audio as being captured.
        if (ColorfulThemeHelper.isMusicPlaying(context, this.device)) {
            musicBound = context.bindService(new Intent(context, MusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
            capturing = true;
            DebugLog.getDefault().debug("mIsCapuring:" + capturing);
        } else {
            capturing = false;
            DebugLog.getDefault().debug("mIsCapuring:" + capturing);
        }

        // A running MDNSService is just bound; otherwise it is started with the device as an extra
        // and then bound, so it keeps running after this presenter unbinds.
        if (AppUtils.isServiceRunning(context, MDNSService.class.getName())) {
            mdnsBound = context.bindService(new Intent(context, MDNSService.class), mdnsConnection, Context.BIND_AUTO_CREATE);
        } else {
            Intent mdnsIntent = new Intent(context, MDNSService.class);
            mdnsIntent.putExtra("device", this.device);
            context.startService(mdnsIntent);
            mdnsBound = context.bindService(mdnsIntent, mdnsConnection, Context.BIND_AUTO_CREATE);
        }
        listener.setCapturing(capturing);
        // With once=true the search only refreshes deviceSearched; music starts through
        // requestPermission.
        searchDevice(true);
    }

    /**
     * 停止音乐
     */
    public void stopMusic() {
        unbindMusicService();
    }

    /**
     * 请求权限
     */
    public void requestPermission() {
        checkPermission();
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1) {
                    capturing = (boolean) message.obj;
                    DebugLog.getDefault().error("mIsCapuring被刷新了:" + capturing);
                    if (listener != null) {
                        listener.setCapturing(capturing);
                    }
                    // When capture stops, the listener also gets a zero spectrum (0, 0), so the
                    // display drops to nothing instead of keeping the last value.
                    if (!capturing) {
                        if (listener != null) {
                            listener.onSpectrumData(0, 0);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 解绑音频可见化服务。
     *
     */
    private void unbindMusicService() {
        // The device's status entry is set to false even when no binding exists, so the music
        // service's shared map never keeps this light marked as playing after a stop request.
        MusicService.musicStatusMap.put(device.getDeviceId(), false);
        Intent musicServiceIntent = new Intent(context, MusicService.class);
        DebugLog.getDefault().debug("mIsMusicServiceBind:" + musicBound);
        // musicService stays null until onServiceConnected, so a pending binding is unbound
        // without touching the service.
        if (musicBound) {
            context.unbindService(musicConnection);
            if (musicService != null) {
                musicService.removeCallback(device);
                musicService.stopIfIdle();
            }
            musicBound = false;
        }
    }


    /**
     * 初始化 FamilyKeyModel
     */
    private void initModel() {
        audioModel = new FamilyKeyModel(context);
        audioModel.setCallback(this);
    }

    /**
     * 初始化ServiceConnection对象。
     */
    private void initMusicConnection() {
        musicConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                DebugLog.getDefault().debug("onServiceConnected");
                MusicService.LocalBinder binder = (MusicService.LocalBinder) iBinder;
                musicService = binder.getService();
                // The callback is registered under this device's id, so the service can route
                // spectrum data and stop events to this light; removeCallback(device) undoes it.
                musicService.addCallback(new MusicService.MusicCallback() {

                    @Override
                    public void onBrightnessChanged(int fft, int maxLevel) {
                        if (listener != null) {
                            listener.onSpectrumData(fft, maxLevel);
                        }

                        // Only a frame where both values are zero counts as silence: fft 5 with
                        // maxLevel 0 posts true, while fft 0 with maxLevel 0 posts false.
                        if (handler != null && !(fft == 0 && maxLevel == 0)) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = true;
                            handler.sendMessage(msg);
                        } else {
                            DebugLog.getDefault().debug("fft:" + fft + " maxLevel:" + maxLevel);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = false;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStop() {
                        showPermissionDenied();
                    }

                    // The service can switch this light on or off: becoming active reruns the
                    // whole permission, family key and search chain, and becoming inactive
                    // unbinds.
                    @Override
                    public void onActiveChanged(boolean active) {
                        if (active) {
                            requestPermission();
                        } else {
                            stopMusic();
                        }
                    }

                    @Override
                    public void onReset() {
                        DebugLog.getDefault().debugCaller();
                        stopMusic();
                    }
                }, device.getDeviceId());
                // Light sync starts only after the callback is registered, so the first spectrum
                // values already reach this presenter.
                musicService.startLightSync();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                musicService = null;
            }
        };
    }

    /**
     * 初始化ServiceConnection对象。
     */
    private void initMdnsConnection() {
        mdnsConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                DebugLog.getDefault().debug("onServiceConnected");
                MDNSService.LocalBinder binder = (MDNSService.LocalBinder) iBinder;
                mdnsService = binder.getService();
                mdnsService.setListener(new MDNSService.LanStateListener() {
                    @Override
                    public void onLanStateChanged(boolean canLan) {
                        // LAN reachability reports overwrite the same flag that the device search
                        // sets, so whichever reported last decides whether startMusic proceeds.
                        deviceSearched = canLan;
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mdnsService = null;
            }
        };
    }

    /**
     * 主动搜索设备
     *
     * @param once 为true时搜索结束后不启动音乐
     */
    public void searchDevice(final boolean once) {
        if (deviceSearcher == null) {
            deviceSearcher = new DeviceSearcher(context);
        }
        // One searcher is reused and its callback is replaced on each call, so if searches
        // overlap, the once flag of the latest call applies to every result.
        deviceSearcher.setCallback(new DeviceSearcher.SearchCallback() {
            @Override
            public void onSearchResult(List<Device> devices) {
                if (device != null) {
                    // Membership is decided by Device.equals; when device is null, the flag keeps
                    // its previous value.
                    if (devices.contains(device)) {
                        deviceSearched = true;
                    } else {
                        deviceSearched = false;
                    }
                }
                DebugLog.getDefault().debug("mIsSearched:" + deviceSearched);
                if (!once) {
                    startMusic();
                }
            }

            @Override
            public void onSearchFailed(int errCode) {
                deviceSearched = false;
                DebugLog.getDefault().debug("mIsSearched:" + deviceSearched);
                if (!once) {
                    startMusic();
                }
            }
        });
        deviceSearcher.startSearch();
    }


    /**
     * 启动音乐
     */
    private void startMusic() {
        // Without a found device, the tip screen is shown and MusicService is never started; with
        // one, the service is started with the device extra and then bound, so it outlives the
        // binding.
        if (deviceSearched) {

            Intent musicServiceIntent = new Intent(context, MusicService.class);
            musicServiceIntent.putExtra("device", device);
            context.startService(musicServiceIntent);
            musicBound = context.bindService(musicServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        } else {
            showSearchFailed();
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        permissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.getDeniedPermissionResponses() != null && report.getDeniedPermissionResponses().size() > 0) {
                    showPermissionDenied();
                } else {
                    DebugLog.getCommAlt().info("Get permission");
                    checkFamilyAndStart();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                DebugLog.getCommAlt().debug(permissions + ",permissionToken:" + token);
                // The request goes on without showing a rationale to the user first.
                if (token != null) {
                    token.continuePermissionRequest();
                }
            }
        };
        Dexter.withActivity(activity)
                .withPermissions(
                        android.Manifest.permission.RECORD_AUDIO
                )
                .withListener(permissionListener)
                .withErrorListener(new PermissionErrorListener())
                .check();
    }

    private void showPermissionDenied() {
        DebugLog.getCommAlt().warn("Didn't get permission");
        //直接跳转权限说明Activity
        Intent permissionItent = new Intent(context, NoPermissionTipActivity.class);
        // Required because context is the application context, which has no task of its own to
        // start an activity in.
        permissionItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionItent.putExtra("permission", android.Manifest.permission.RECORD_AUDIO);
        context.startActivity(permissionItent);
    }

    private void showSearchFailed() {
        DebugLog.getCommAlt().warn("Didn't searched colorful light");
        //直接跳转权限说明Activity
        Intent permissionItent = new Intent(context, NoPermissionTipActivity.class);
        permissionItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same tip screen is reused for a failed search and is told about the Wi-Fi state
        // permission through the extra.
        permissionItent.putExtra("permission", android.Manifest.permission.ACCESS_WIFI_STATE);
        context.startActivity(permissionItent);
    }

    /**
     * 检查家庭信息后启动音乐
     */
    private void checkFamilyAndStart() {
        // With no stored key for the current family, the key is fetched first, and onResult
        // continues the chain; otherwise the presenter goes straight to starting music or
        // searching.
        if (StringUtil.isEmpty(FamilyIdStore.getFamilyId(FamilyCache.getCurrentFamilyId()))) {
            audioModel.requestFamilyKey(FamilyCache.getCurrentFamilyId());
        } else {
            if (deviceSearched) {
                startMusic();
            } else {
                searchDevice(false);
            }
        }
    }


    //FamilyKeyModel 的回调
    @Override
    public void onResult(int errorCode) {
        // Any non-zero code stops the chain with a toast; zero continues exactly as
        // checkFamilyAndStart does when the key is already stored.
        if (errorCode != 0) {
            ToastUtil.showToast(context.getResources().getString(R.string.colorful_music_get_communication_error));
        } else {
            if (deviceSearched) {
                startMusic();
            } else {
                searchDevice(false);
            }
        }
    }

    /**
     * 回收所有资源
     */
    public void release() {
        DebugLog.getDefault().debugCaller();
        // Clearing the search callback stops a late search result from calling startMusic after
        // release. The MDNS and music services started earlier are unbound here but not stopped.
        if (deviceSearcher != null) {
            deviceSearcher.setCallback(null);
        }
        if (musicBound) {
            context.unbindService(musicConnection);
            if (musicService != null) {
                musicService.removeCallback(device);
            }
            musicBound = false;
            musicService = null;
        }
        if (mdnsBound) {
            context.unbindService(mdnsConnection);
            mdnsBound = false;
            mdnsService = null;
        }
    }
}
