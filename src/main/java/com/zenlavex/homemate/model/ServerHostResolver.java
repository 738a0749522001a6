/*
 * Finds the server address for a user. It asks an HTTP endpoint built from the user's data-center
 * and region fields, and falls back to a DNS lookup of a fixed host name if that fails or is slow.
 * It saves any address found and reports it through onServerIpResult. Two main-thread timers
 * govern the race: message 2 switches to DNS after 5 s, and message 1 ends the whole attempt with
 * result 322 after 10 s. hostSettled decides whether the HTTP thread or the 5 s timer acts on the
 * host stage. The DNS callback acts only while message 1 is pending.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.HostUrlBuilder;
import com.zenlavex.homemate.core.message.DnsResolver;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerHostResolver implements DnsResolver.DnsCallback {

    private static final String DNS_HOST = "app-server.example";//定义好的域名
    private String uid;
    private Handler timeoutHandler;//超时处理，消息2：获取服务器地址超时，消息1：获取ip超时
    private Context context;
    private boolean useFixedIp = false;
    // Claimed once per request, by the HTTP result or by the 5 s timer, whichever comes first.
    private final AtomicBoolean hostSettled = new AtomicBoolean(false);
    //national  Data Center
    private int idc;
    private String country;
    private String state;
    private String city;

    /**
     * 根据用户ID获取服务器地址
     *
     * @param uid
     */
    public void obtainServerIp(Context context, final String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // A stored account supplies idc, country, state and city. Without one, or with an
            // empty uid, the request uses idc 0 and null region fields.
            Account account = AccountDao.getInstance().findByUserName(uid);
            if (account == null) {
                obtainServerIpByAccount(context, uid, 0, null, null, null, false);
            } else {
                obtainServerIpByAccount(context, uid, account.getIdc(), account.getCountry(), account.getState(), account.getCity(), false);
            }
        } else {
            obtainServerIpByAccount(context, uid, 0, null, null, null, false);
        }
    }

    /**
     * 根据用户ID,用户所处的地区信息获取服务器地址
     */
    public void obtainServerIpByAccount(Context context, final String uid, int idc, String country, String state, String city, final boolean useFixedIp) {
        this.context = context;
        // The handler is created once and reused by later calls. It must exist before the timers
        // below are started.
        initHandler();
        this.uid = uid;
        this.useFixedIp = useFixedIp;
        this.idc = idc;
        this.country = country;
        this.state = state;
        this.city = city;

        String target = HostUrlBuilder.buildHostUrl(AppUtils.getDataField(context), idc, country, state, city, uid);
        if (!TextUtils.isEmpty(target)) {
            // Only spaces are encoded here; other characters in the region fields go into the URL
            // unchanged.
            target = target.replaceAll(" ", "%20");
        }
        DebugLog.getComm().debug("Start to obtain server ip from url:" + target);
        final String url = target;
        // hostSettled is reset so that this request's HTTP result or timeout can claim the host
        // stage again. Starting both timers before the thread means hasMessage(2) is true when a
        // fast response arrives.
        hostSettled.set(false);
        startDnsTimer();
        startIpTimer();
        requestServerHost(uid, url);
    }

    /**
     * 请求服务器地址接口
     *
     * @param uid
     * @param url
     */
    private void requestServerHost(final String uid, final String url) {
        Thread getServerIp = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                HttpURLConnection urlConnection = null;
                // result starts at 1, so an empty body, a network error or a JSON error all count
                // as failure.
                int result = 1;
                String ip = null;
                try {
                    URL hostUrl = new URL(url);
                    urlConnection = (HttpURLConnection) hostUrl.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                } catch (Exception e) {
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {
                            DebugLog.getComm().errorTrace(e);
                        }
                    }
                }

                DebugLog.getCommAlt().debug("Finish to get server host." + sb.toString());
                try {
                    String response = sb.toString();
                    if (response.length() > 0) {
                        JSONObject object = new JSONObject(response);
                        // A missing errorCode also counts as failure, since optInt defaults to 1
                        // here.
                        result = object.optInt("errorCode", 1);
                        if (result == 0) {
                            ip = object.optString("ip");
                            // With useFixedIp, the returned ip is replaced by AppConfig.FIXED_IP,
                            // but only after the server reported success.
                            if (useFixedIp) {
                                ip = AppConfig.FIXED_IP;
                            }
                            saveServerIp(ip);
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.getComm().errorTrace(e);
                }


                if (result == 0 && !TextUtils.isEmpty(ip)) {
                    saveServerIp(ip);
                    // The HTTP result is used only if the 5 s timer is still pending and this
                    // thread wins hostSettled. For example, a reply after 6 s finds the timer
                    // already fired and DNS already started, so the thread returns after having
                    // saved its ip.
                    if (!hasMessage(2) || !hostSettled.compareAndSet(false, true)) {
                        DebugLog.getComm().error("Has been timout.");
                        return;
                    }
                    removeDnsTimeout();
                    onServerIpResult(uid, ip, 0);
                    // Removing message 1 after the callback stops the 10 s timeout from reporting
                    // 322 on top of this success.
                    removeIpTimeout();
                } else {
                    if (!hasMessage(2) || !hostSettled.compareAndSet(false, true)) {
                        DebugLog.getComm().error("Has been timout.");
                        return;
                    }
                    removeDnsTimeout();
                    // An error reply within 5 s goes to DNS at once instead of waiting for the
                    // timer.
                    fallbackDnsLookup(DNS_HOST);
                }

            }
        });
        getServerIp.start();
    }

    private void initHandler() {
        if (null == timeoutHandler) {
            timeoutHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 2) {
                        // Losing this race means the HTTP thread already handled the host stage.
                        if (!hostSettled.compareAndSet(false, true)) {
                            return;
                        }
                        DebugLog.getComm().error("Obtain server host timeout,try dns.");
                        DnsResolver.getInstance().removeCallback(ServerHostResolver.this);
                        fallbackDnsLookup(DNS_HOST);
                    } else if (msg.what == 1) {
                        DebugLog.getComm().error("Obtain server ip timeout.");
                        // The DNS timer does not cancel message 1, so any attempt still unresolved
                        // after 10 s ends with a null ip.
                        ServerHostResolver.this.onServerIpResult(uid, null, 322);
                    }
                }
            };

        }
    }


    /**
     * DNS备用方案
     *
     * @param host
     */
    private void fallbackDnsLookup(String host) {
        // Without a network, both timers are cancelled and result 1 is reported at once, so the 10
        // s timeout does not fire afterwards.
        if (NetUtils.isNetworkAvailable(context)) {
            DnsResolver.getInstance().addCallback(this);
            DnsResolver.getInstance().resolve(host, 5000L);
        } else {
            removeIpTimeout();
            removeDnsTimeout();
            //网络不可用
            onServerIpResult(uid, null, 1);
        }
    }


    @Override
    public void onResult(String[] domains, String[] ips) {
        // A DNS answer that comes after the 10 s timeout, or after the attempt ended some other
        // way, is dropped because message 1 is no longer pending.
        if (!hasMessage(1)) {
            DebugLog.getComm().error("Has been timout.");
            return;
        }
        removeIpTimeout();

        DnsResolver.getInstance().removeCallback(this);
        String ip = null;
        // The first entry of domains is preferred over the first entry of ips.
        if (domains != null && domains.length > 0) {
            ip = domains[0];
        } else if (ips != null && ips.length > 0) {
            ip = ips[0];
        }

        if (useFixedIp) {
            ip = AppConfig.FIXED_IP;
        }

        if (TextUtils.isEmpty(ip)) {
            onServerIpResult(uid, null, 1);
        } else {
            DebugLog.getCommAlt().info("Obtain server ip[" + ip + "] by DNS");
            saveServerIp(ip);
            onServerIpResult(uid, ip, 0);
        }
    }

    private void saveServerIp(String ip) {
        // Empty addresses are never saved, so a failed lookup does not overwrite the stored
        // address.
        if (!TextUtils.isEmpty(ip)) {
            //设置应用内数据
            AppDataHelper.saveServerIp(context, uid, ip);
            AppDataHelper.saveIp(ip);
        }
    }

    /**
     * 回调用户IP或者dns解析出来的ip
     *
     * @param uid
     * @param ip
     * @param resultCode
     */
    public abstract void onServerIpResult(String uid, String ip, int resultCode);

    private boolean hasMessage(int key) {
        // Before initHandler has run, no timer can be pending, so this reports false.
        if (timeoutHandler != null) {
            return timeoutHandler.hasMessages(key);
        }
        return false;
    }

    private void removeIpTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1);
        }
    }

    private void removeDnsTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(2);
        }
    }

    /**
     * 开始获取服务器地址计时，超时后改用dns
     */
    private void startDnsTimer() {
        // Clearing first means a repeated call restarts the 5 s window instead of queuing a second
        // message.
        removeDnsTimeout();
        timeoutHandler.sendEmptyMessageDelayed(2, 5000L);
    }
    /**
     * 开始获取用户数据ip计时
     */
    private void startIpTimer() {
        // Clearing first means a new request restarts the 10 s window instead of leaving an older
        // timeout pending.
        removeIpTimeout();
        timeoutHandler.sendEmptyMessageDelayed(1, 10000L);
    }
}
