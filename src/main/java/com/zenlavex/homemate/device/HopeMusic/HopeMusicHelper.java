/*
 * Keeps one shared helper whose listener fields route cloud answers to the registered screens. The
 * login listener hears sign-in results and network failures, the song-list listeners hear paged
 * song lists, and the one control listener hears parsed player state. commondSend and
 * queryMusicStatus answer through dispatch, which splits a JSON reply into per-field listener
 * calls. release clears the listeners and the instance so the next getInstance starts empty.
 */
package com.zenlavex.homemate.device.HopeMusic;

import com.google.gson.Gson;
import com.lib.smartlib.HopeCallback;
import com.lib.smartlib.HopeLoginBusiness;
import com.lib.smartlib.HopeTcpBusiness;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.device.HopeMusic.Bean.DeviceSongBean;
import com.zenlavex.homemate.device.HopeMusic.Bean.MusicStatus;
import com.zenlavex.homemate.device.HopeMusic.factory.TcpRequestFactory;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the background-music cloud through its SDK: signs the user's account in, checks which
 * players the account holds, sends the player commands and hands the player's answers (its state)
 * to the listeners on the main thread.
 */
public class HopeMusicHelper {
    /**
     * Created lazily by getInstance and set back to null by release.
     */
    private static HopeMusicHelper instance;
    private final Gson gson = new Gson();
    private LoginHopeServerListener loginHopeServerListener;
    /**
     * Several screens may listen at once; registerListener skips a listener already present, so
     * each listener is told once per page.
     */
    private final List<OnSongListListener> songListListeners = new ArrayList<>();
    /**
     * Only one control listener at a time; setting a new one replaces the previous one.
     */
    private OnControlListener onControlListener;

    /**
     * The method is synchronized, so two threads calling at once cannot each create an instance;
     * release clears the field under the same class lock.
     */
    public static synchronized HopeMusicHelper getInstance() {
        if (instance == null) {
            instance = new HopeMusicHelper();
        }
        return instance;
    }

    public void setLoginHopeServerListener(LoginHopeServerListener listener) {
        loginHopeServerListener = listener;
    }

    public void registerListener(OnSongListListener listener) {
        if (!songListListeners.contains(listener)) {
            songListListeners.add(listener);
        }
    }

    public void setOnControlListener(OnControlListener listener) {
        onControlListener = listener;
    }

    /**
     * Signs the app's last user in to the music cloud.
     */
    public void loginHopeServer() {
        // Without a network the SDK is not called at all, and the login listener gets netError
        // instead of loginFail.
        if (!NetworkUtil.isNetworkConnected(ViHomeApplication.getContext())) {
            if (loginHopeServerListener != null) {
                loginHopeServerListener.netError();
            }
            return;
        }
        // The account is the last user name saved in preferences, so the music-cloud account
        // follows the app's signed-in user.
        String account = UserPrefs.getLastLoginUserName(ViHomeApplication.getContext());
        HopeLoginBusiness.getInstance().login(account, new HopeCallback() {
            @Override
            public void onSuccess(String json) {
                if (loginHopeServerListener != null) {
                    loginHopeServerListener.loginSuccess();
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (loginHopeServerListener != null) {
                    loginHopeServerListener.loginFail(message);
                }
            }
        });
    }

    /**
     * Whether the signed-in account still holds the player deviceId.
     */
    public void judgeIsHaveDevice(final String deviceId, final JudgeIsHaveListener listener) {
        HopeTcpBusiness.getInstance().send(TcpRequestFactory.deviceListRequest(), new HopeCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONArray devices = new JSONObject(json).optJSONArray("devices");
                    boolean have = false;
                    for (int i = 0; devices != null && i < devices.length(); i++) {
                        // The list holds numeric ids, which are compared as strings: deviceId "42"
                        // matches an entry 42. The loop does not stop at the first match, and a
                        // missing devices array gives false.
                        have |= deviceId.equals(String.valueOf(devices.getLong(i)));
                    }
                    listener.isHave(have);
                } catch (JSONException e) {
                    // A reply that is not JSON, or an entry that is not a number, reports an error
                    // instead of false.
                    listener.error(e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String message) {
                listener.error(message);
            }
        });
    }

    /**
     * Sends a player command (TcpRequestFactory); the player's answer goes to the control listener.
     */
    public void commondSend(String request) {
        HopeTcpBusiness.getInstance().send(request, new HopeCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    dispatch(new JSONObject(json));
                } catch (JSONException e) {
                    // Replies that cannot be parsed, and state fields of the wrong type thrown out
                    // of dispatch, take the same path as a send failure.
                    onFail(1, e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String message) {
                // Send failures go to the login listener as netError, not to the control listener.
                if (loginHopeServerListener != null) {
                    loginHopeServerListener.netError();
                }
            }
        });
    }

    /**
     * Binds a player to the signed-in account (HttpRequestFactory.deviceBinding); the listener gets
     * the player's id in the cloud.
     */
    public void bindDevice(String request, final BindDeviceListener listener) {
        HopeTcpBusiness.getInstance().send(request, new HopeCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject answer = new JSONObject(json);
                    // Status 0 with a deviceId is a successful bind. Any other status passes the
                    // raw reply text to error, and a missing deviceId under status 0 throws and
                    // becomes an error too.
                    if (answer.optInt("status") == 0) {
                        listener.onBound(answer.getLong("deviceId"));
                    } else {
                        listener.error(json);
                    }
                } catch (JSONException e) {
                    listener.error(e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String message) {
                listener.error(message);
            }
        });
    }

    public void queryMusicStatus(long deviceId) {
        commondSend(TcpRequestFactory.statusRequest(deviceId));
    }

    /**
     * Page position of size songs of the player; the page goes to the song-list listeners.
     */
    public void loadSongList(long deviceId, int position, int size) {
        HopeTcpBusiness.getInstance().send(TcpRequestFactory.songListRequest(deviceId, position, size),
                new HopeCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // The reply maps onto DeviceSongBean's total and musicList by field name.
                        DeviceSongBean songBean = gson.fromJson(json, DeviceSongBean.class);
                        // The loop runs over a copy, so a listener may register, or release may
                        // clear the list, during the callback without a
                        // ConcurrentModificationException.
                        for (OnSongListListener listener : new ArrayList<>(songListListeners)) {
                            listener.onDeviceStateChange(songBean);
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        for (OnSongListListener listener : new ArrayList<>(songListListeners)) {
                            listener.loadError(message);
                        }
                    }
                });
    }

    /**
     * Drops the listeners; the next getInstance starts afresh.
     */
    public void release() {
        // Requests sent with their own listener (judgeIsHaveDevice, bindDevice) still report to
        // it; the shared listeners cleared here hear nothing more.
        songListListeners.clear();
        loginHopeServerListener = null;
        onControlListener = null;
        // This uses the class lock that the static synchronized getInstance holds, so clearing the
        // instance cannot interleave with creating it.
        synchronized (HopeMusicHelper.class) {
            instance = null;
        }
    }

    /**
     * Hands the player's answer to the control listener: what the command changed, or (for a
     * status query) the whole state.
     */
    private void dispatch(JSONObject answer) throws JSONException {
        // The listener is read once into a local, so the whole reply goes to one listener even if
        // another screen sets a new one meanwhile.
        OnControlListener listener = onControlListener;
        if (listener == null) {
            return;
        }
        int status = answer.optInt("status");
        // Status 404 means the player is offline, and it is reported even when there is no state
        // object.
        if (status == 404) {
            listener.deviceOffline(answer.optString("deviceId"));
            return;
        }
        JSONObject state = answer.optJSONObject("state");
        // Any other non-zero status, or a reply without state, is ignored.
        if (status != 0 || state == null) {
            return;
        }
        String cmd = answer.optString("cmd");
        // Each cmd reports only the fields it can change; an unknown cmd reports nothing.
        switch (cmd) {
            case "status":
            case "playex":
            case "prev":
            case "next":
                // These four commands carry the full state: the command's own call comes first,
                // then every field is replayed. For example, a next reply with state status 1
                // calls next, then musicStatus through mute, then start.
                if ("prev".equals(cmd)) {
                    listener.pre();
                } else if ("next".equals(cmd)) {
                    listener.next();
                } else if ("playex".equals(cmd)) {
                    listener.play(state.getInt("musicId"));
                }
                // The state maps onto MusicStatus by field name (musName, musAut, musTime,
                // musImg). The getInt, getLong and getBoolean calls below throw when a field is
                // missing, which stops the dispatch partway.
                listener.musicStatus(gson.fromJson(state.toString(), MusicStatus.class));
                listener.progress(state.getLong("position"));
                listener.setvol(state.getInt("vol"));
                listener.model(state.getInt("mode"));
                listener.effect(state.getInt("effect"));
                listener.source(state.getInt("source"));
                listener.mute(state.getBoolean("mute"));
                // A player status of 1 means playing; any other value is reported as paused.
                if (state.getInt("status") == 1) {
                    listener.start();
                } else {
                    listener.pause();
                }
                break;
            case "play":
                listener.start();
                break;
            case "pause":
                listener.pause();
                break;
            case "volumeInc":
                // volumeInc reports the step first, then the new volume.
                listener.volumnInc();
                listener.setvol(state.getInt("vol"));
                break;
            case "volumeset":
                listener.setvol(state.getInt("vol"));
                break;
            case "setMute":
                listener.mute(state.getBoolean("mute"));
                break;
            case "changeSource":
                listener.source(state.getInt("source"));
                break;
            case "changeMode":
                listener.model(state.getInt("mode"));
                break;
            case "soundEffect":
                listener.effect(state.getInt("effect"));
                break;
            case "music_play_position":
                listener.progress(state.getLong("position"));
                break;
        }
    }

    public interface LoginHopeServerListener {
        void loginSuccess();

        void loginFail(String result);

        void netError();
    }

    public interface OnSongListListener {
        void onDeviceStateChange(DeviceSongBean songBean);

        void loadError(String error);
    }

    public interface BindDeviceListener {
        void onBound(long deviceId);

        void error(String error);
    }

    public interface JudgeIsHaveListener {
        void isHave(boolean result);

        void error(String error);
    }

    /**
     * The player's reports.
     */
    public interface OnControlListener {
        void musicStatus(MusicStatus musicStatus);

        void start();

        void pause();

        void play(int id);

        void pre();

        void next();

        void progress(long position);

        void volumnInc();

        void volumnDesc();

        void mute(boolean mute);

        void setvol(int vol);

        void source(int source);

        void effect(int effect);

        void model(int model);

        void locale(int local);

        void deviceOffline(String deviceId);
    }
}
