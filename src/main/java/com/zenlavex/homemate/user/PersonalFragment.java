/*
 * Builds the personal-center tab: the current user's name and avatar at the top and a list of menu
 * entries loaded from MyCenterUtil. The inflated view is kept in rootView and reused across
 * onCreateView calls, so initViews runs once per fragment instance. onResume and onRefresh call
 * refreshUserInfo, which resolves the account, shows the name, loads the avatar from prefs and
 * then from the server, and redraws the list. The event bus is registered only between onResume
 * and onPause. Menu clicks are routed by the entry's viewId, a "|"-separated string whose first
 * part selects id, url or ad handling.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.bo.AppMyCenterLanguage;
import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.bo.AppNaviTabLanguage;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.ad.AddedServiceInfo;
import com.zenlavex.homemate.common.ad.AdServiceHelper;
import com.zenlavex.homemate.common.ad.AdTimer;
import com.zenlavex.homemate.common.appwidget.WidgetSettingActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SessionManager;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.AppMyCenterLanguageDao;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.dao.AppNaviTabLanguageDao;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.device.hub.DeviceManagerActivity;
import com.zenlavex.homemate.event.FeedBackEvent;
import com.zenlavex.homemate.feedback.FeedBackService;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.message.MessageSettingActivity;
import com.zenlavex.homemate.model.AdvClickReporter;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.user.AccountIconRequest;
import com.zenlavex.homemate.prefs.SessionPrefs;
import com.zenlavex.homemate.prefs.UserPicPrefs;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.scenelinkage.LinkageActivity;
import com.zenlavex.homemate.user.family.detailsnew.NewFamilyDetailsActivity;
import com.zenlavex.homemate.user.store.StoreActivity;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.MyCenterUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatTracker;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created once in onCreateView and reused. applyBackgroundColor paints this field, so it must
     * be assigned before initViews runs.
     */
    private View rootView;//需要实例化的界面
    private NavigationBar navigationBar;
    private LinearLayout userLayout;
    private ImageView userIcon;
    private TextView userNameView;
    private Account account;
    private ListView menuListView;
    private PersonalCenterAdapter menuAdapter;
    /**
     * Entries shown in the list. The delete button removes items from this same list, and each
     * refresh sets it on the adapter again.
     */
    private List<AppMyCenter> menuItems;

    private Button testButton;

    private AccountDao accountDao;
    /**
     * Avatar request client. loadUserIcon creates it on first use and reuses it for later
     * requests; onDestroy cancels it.
     */
    private AccountIconRequest client;
    /**
     * URL of the avatar last applied from a server result. It starts empty, so the first
     * successful non-empty result reloads the image.
     */
    private String lastIconUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.getComm().debug("onCreateView()-view:" + rootView);
        // Inflate and set up only on the first call; later calls return the same view with its
        // existing state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.personal_fragment, container, false);
            initViews(rootView);
        }
        removeRootView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check prevents double registration on repeated onResume calls. Together with the
        // unregister in onPause, FeedBackEvent is handled only while the tab is resumed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //设置状态栏颜色
        StatusBarHelper.setDefaultStatusBarColor(getActivity());

        refreshUserInfo();
    }

    /**
     * Runs on the main thread when a FeedBackEvent is posted; setting the same list again makes
     * the adapter redraw its rows.
     */
    public final void onEventMainThread(FeedBackEvent event) {
        if (menuAdapter != null && !CollectionUtil.isEmpty(menuItems)) {
            menuAdapter.setData(menuItems);
        }
    }

    /**
     * 加载我的导航栏文字
     */
    private void loadNavigationTitle() {
        AppNaviTabDao appNaviTabDao = new AppNaviTabDao();
        // Tabs are looked up for this config and the installed version code. An empty result
        // leaves the layout's default title.
        List<AppNaviTab> navs = appNaviTabDao.getAppNaviTabs(AppConfig.AppConfig, AppUtils.getVersionCode(mAppContext));
        if (!CollectionUtil.isEmpty(navs)) {
            AppNaviTabLanguageDao appNaviTabLanguageDao = new AppNaviTabLanguageDao();
            for (int i = 0; i < navs.size(); i++) {
                AppNaviTab appNaviTab = navs.get(i);
                //ViewId等于id|my_default的为我的页面
                if (appNaviTab.getViewId().equals("id|my_default")) {
                    AppNaviTabLanguage appNaviTabLanguage = appNaviTabLanguageDao.getAppNaviTabLanguage(appNaviTab.getNaviTabId(), PhoneInfo.getLanguage(mAppContext));
                    if (appNaviTabLanguage != null) {
                        String naviName = appNaviTabLanguage.getNaviName();
                        if (!StringUtil.isEmpty(naviName)) {
                            navigationBar.setCenterTitleText(naviName);
                        }
                    }
                }
            }
        }
    }

    private void initViews(View view) {
        navigationBar = (NavigationBar) view.findViewById(R.id.nb_title);
        //初始化状态栏
        if (StatusBarHelper.supportsStatusBarTint()) {
            int statusBarHeight = PhoneInfo.getStatusBarHeight(getActivity());
            navigationBar.setPadding(0, statusBarHeight, 0, 0);
        }
        //加载我的导航栏文字
        loadNavigationTitle();

        accountDao = AccountDao.getInstance();
        userLayout = (LinearLayout) view.findViewById(R.id.iv_personal_user_layout);
        userLayout.setOnClickListener(this);
        userIcon = (ImageView) view.findViewById(R.id.iv_personal_user_icon);
        userNameView = (TextView) view.findViewById(R.id.tv_personal_userName);
        menuListView = (ListView) view.findViewById(R.id.lv_personal);
        // The adapter is created only when there are entries, so menuAdapter may stay null; every
        // later use checks for that.
        menuItems = MyCenterUtil.getVisibleMyCenters(mAppContext);
        if (!CollectionUtil.isEmpty(menuItems)) {
            menuAdapter = new PersonalCenterAdapter(getActivity(), menuItems, this);
            menuListView.setAdapter(menuAdapter);
        }
        applyBackgroundColor();

        testButton = (Button) view.findViewById(R.id.test);
        testButton.setOnClickListener(this);

    }

    private void applyBackgroundColor() {
        if (ViHomeApplication.sAppSetting != null) {
            String bgColor = AppSettingUtil.getBgColor();
            // Only "#RRGGBB" (length 7) or "#AARRGGBB" (length 9) strings reach Color.parseColor.
            // For example, "#FFF" has length 4 and is skipped, leaving the layout's own
            // background.
            if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
                if (bgColor.length() == 7 || bgColor.length() == 9) {
                    rootView.setBackgroundColor(Color.parseColor(bgColor));
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshUserInfo();
    }

    /**
     * Finds the account by the current user id and, if none is found, by the last login user name.
     * The placeholder nickname string is shown when there is no account or its name is empty. Then
     * the avatar is loaded, feedback is checked and the menu is redrawn.
     */
    public void refreshUserInfo() {
        String userId = UserPrefs.getCurrentUserId(context);
        String appUserName = UserPrefs.getLastLoginUserName(context);
        DebugLog.getComm().debug("appUserName:" + appUserName + ",userId:" + userId);
        account = accountDao.findByUserId(userId);
        DebugLog.getComm().debug("account:" + account);
        if (account == null) {
            DebugLog.getComm().warn("Could not found account info by " + userId);
            if (!StringUtil.isEmpty(appUserName)) {
                account = accountDao.findByUserName(appUserName);
                DebugLog.getComm().debug("account:" + account);
            }
        }

        if (account != null) {
            String userName = account.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                userNameView.setText(userName);
            } else {
                userNameView.setText(R.string.user_nickname_no);
            }
        } else {
            userNameView.setText(R.string.user_nickname_no);
        }
        // Avatar URL saved for this user id. It is displayed at once while loadUserIcon asks the
        // server for the current one.
        String url = UserPicPrefs.getUserPic(mAppContext, userId);
        loadUserIcon(url);

        FeedBackService.checkFeedBack();

        if (menuAdapter != null && !CollectionUtil.isEmpty(menuItems)) {
            menuAdapter.setData(menuItems);
        }
    }

    /**
     * 页面可见显示
     */
    @Override
    public void onVisible() {
        DebugLog.getComm().debug("======= onVisible =======");
        //刷新数据
        if (menuAdapter != null && !CollectionUtil.isEmpty(menuItems)) {
            menuAdapter.setData(menuItems);
        }
    }

    @Override
    public void onClick(View view) {
        // ClickUtil ignores clicks that come too soon after the previous one, so a double tap does
        // not open two screens.
        if (!ClickUtil.isFastClick()) {
            if (view.getId() == R.id.iv_personal_user_layout) {
                //用户头像
                account = accountDao.findByUserId(UserPrefs.getCurrentUserId(context));
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            } else if (view.getId() == R.id.deleteImageView) {
                // The delete button carries its AppMyCenter in the view tag. Removal changes only
                // the in-memory menuItems list, which the adapter then redraws.
                AppMyCenter appMyCenter = (AppMyCenter) view.getTag();
                menuItems.remove(appMyCenter);
                if (menuAdapter != null) {
                    menuAdapter.setData(menuItems);
                }

                //记录下删除时间
                AdTimer.recordLockTime(context, FamilyCache.getCurrentFamilyId());
            } else {
                // Appending "" turns the content description into a String, giving "null" when
                // none is set.
                String itemText = view.getContentDescription() + "";
                Intent intent = null;
                AppMyCenter appMyCenter = (AppMyCenter) view.getTag();
                DebugLog.getCommAlt().debug("itemText:" + itemText + ",appMyCenter:" + appMyCenter);
                //格式：id|device_linkage + app名称
//            id|sound + app名称
//            id|my_host + app名称
//            url|shop + app名称 + 网址
//            ad + app名称 + 广告id
                String viewId = appMyCenter.getViewId();
                if (!TextUtils.isEmpty(viewId)) {
                    // split takes a regex, so the bar is escaped. "url|shop|addr" becomes ["url",
                    // "shop", "addr"]; a viewId without a bar yields one part and is ignored.
                    String[] splits = viewId.split("\\|");
                    if (splits.length >= 2) {
                        if (splits[0].equals("id")) {
                            // This branch, like the not-logged-in branches, returns directly and
                            // skips the shared startActivity at the end. When no family matches
                            // the current id, nothing opens.
                            if (splits[1].equals("family_manage")) {
                                if (SessionManager.getInstance(context).checkLogined()) {
                                    //家庭详情
                                    intent = new Intent(context, NewFamilyDetailsActivity.class);
                                    String familyId = FamilyManager.getCurrentFamilyId();
                                    Family family = FamilyDao.getInstance().findById(familyId);
                                    if (family != null) {
                                        intent.putExtra("family_key", family);
                                        startActivity(intent);
                                    } else {
                                        DebugLog.getLong().info("CurrentFamily is null");
                                    }
                                    return;
                                } else {
                                    showLoginDialog();
                                    return;
                                }
                            } else if (splits[1].equals("device_linkage")) {
                                intent = new Intent(context, LinkageActivity.class);
                            } else if (splits[1].equals("message_setting")) {
                                if (SessionManager.getInstance(context).checkLogined()) {
                                    intent = new Intent(context, MessageSettingActivity.class);
                                    if (!TextUtils.isEmpty(itemText)) {
                                        intent.putExtra("barTitle", itemText);
                                        intent.putExtra("showLanguage", true);
                                    }
                                } else {
                                    showLoginDialog();
                                    return;
                                }

                            } else if (splits[1].equals("my_host")) {
                                intent = new Intent(getActivity(), DeviceManagerActivity.class);
                            } else if (splits[1].equals("sound")) {
                                intent = new Intent(context, WidgetSettingActivity.class);
                            } else if (splits[1].equals("service")) {
                                StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_service_ID));
                                intent = new Intent(context, AppServiceActivity.class);
                            } else if (splits[1].equals("about")) {
                                intent = new Intent(context, AboutActivity.class);
                            }
                        } else if (splits[0].equals("url")) {
                            if (splits[1].equals("shop")) {
                                intent = new Intent(context, StoreActivity.class);
                                // The third part, when present, is the page address; without it
                                // the store opens with no webURL extra.
                                if (splits.length >= 3) {
                                    intent.putExtra("webURL", splits[2]);
                                }
                            } else if (splits[1].equals("json")) {
                                intent = new Intent(context, StoreActivity.class);
                                //上报广告点击
                                AdvClickReporter.reportAdvClick("1", "2");
                                //格式：url|json + app名称 + json数组
                                //[{"language": "zh","url": "url地址"},{"language": "en","url": "url地址"}]
                                if (splits.length >= 3) {
                                    AppMyCenterLanguageDao appMyCenterLanguageDao = new AppMyCenterLanguageDao();
                                    // The title comes from the localized row for the phone
                                    // language and falls back to the English code. If neither row
                                    // exists, no webTitle is set.
                                    AppMyCenterLanguage appMyCenterLanguage = appMyCenterLanguageDao.getMyCenterLanguage(appMyCenter.getMyCenterId(), PhoneInfo.getLanguage(context));
                                    if (appMyCenterLanguage == null) {
                                        appMyCenterLanguage = appMyCenterLanguageDao.getMyCenterLanguage(appMyCenter.getMyCenterId(), PhoneInfo.getLanguageCodeEn());
                                    }
                                    if (appMyCenterLanguage != null) {
                                        intent.putExtra("webTitle", appMyCenterLanguage.getName());
                                    }

                                    String json = splits[2];
                                    try {
                                        JSONArray jsonArray = new JSONArray(json);
                                        // Each element needs "language" and "url" strings, or
                                        // getString throws and the loop stops with the extras set
                                        // so far. webURL is set for every element whose language
                                        // equals the phone language, so a later match replaces an
                                        // earlier one; "title" is taken from any element that has
                                        // it, the last one winning. Example:
                                        // [{"language":"zh","url":"a"},{"language":"en","url":"b"}]
                                        // on an English phone gives webURL "b".
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String language = jsonObject.getString("language");
                                            String url = jsonObject.getString("url");

                                            String eventId = jsonObject.optString("event_id");
                                            //事件匹配时上报点击统计
                                            if (!StringUtil.isEmpty(eventId) && eventId.equals(getString(R.string.MTAClick_ZongChou_Click))) {
                                                StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_ZongChou_Click), null);
                                            }

                                            if (!StringUtil.isEmpty(language) && language.equals(PhoneInfo.getLanguage(context))) {
                                                intent.putExtra("webURL", url);
                                            }
                                            if (jsonObject.has("title")) {
                                                String title = jsonObject.getString("title");
                                                intent.putExtra("web_title", title);
                                                intent.putExtra("is_set_web_title", true);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        DebugLog.getComm().errorTrace(e);
                                    }
                                }
                            } else if (splits[1].equals("tmall")) {
                                // If the third part is empty or missing, intent stays null and
                                // nothing opens.
                                if (splits.length > 2 && !StringUtil.isEmpty(splits[2])) {
                                    //我的_商城
                                    StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_shop_ID));

                                    intent = new Intent(context, StoreActivity.class);
                                    intent.putExtra("webTitle", itemText);
                                    intent.putExtra("webURL", splits[2]);
                                    //需要显示分享
                                    intent.putExtra("need_show_share", true);
                                    intent.putExtra("isCalculateTime", true);
                                    //来源：超值商品
                                    intent.putExtra("isSuperiorProduct", true);
                                }
                            }
                        } else if (splits[0].equals("ad") && splits.length > 2) {
                            //广告
                            //我的_广告1
                            StatTracker.trackCustomKVEvent(getString(R.string.MTAClick_Me_ad1_ID));

                            //格式：ad + app名称 + json
                            String jsonString = splits[2];
                            // ad entries need a third part holding JSON; its url_type chooses the
                            // target screen.
                            AddedServiceInfo serviceInfo = AdServiceHelper.parseServiceInfo(jsonString);
                            // Comparing from the literal side means a null url_type fails both
                            // checks, and any type other than "normal" or "tmall" opens nothing.
                            if ("normal".equals(serviceInfo.getUrl_type())) {
                                //普通网页
                                intent = new Intent(getActivity(), AppWebViewActivity.class);
                                intent.putExtra("webURL", serviceInfo.getUrl());
                            } else if ("tmall".equals(serviceInfo.getUrl_type())) {
                                //天猫商品
                                intent = new Intent(getActivity(), StoreActivity.class);
                                intent.putExtra("webURL", serviceInfo.getUrl());
                                intent.putExtra("isShowGoodsDetail", true);
                                //显示分享
                                intent.putExtra("need_show_share", true);
                                intent.putExtra("isSuperiorProduct", true);
                            }
                        }
                        // Ids and types that match no branch leave intent null, so the tap does
                        // nothing.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the given URL, with the default head image while loading, then asks the server for the
     * account icon. The client is built once, and its callback acts only on result 0. There, a URL
     * that differs from lastIconUrl, ignoring case, is saved for the user, its cached copy is
     * cleared and it is displayed; other result codes leave the view unchanged.
     */
    private void loadUserIcon(String iconUrl) {
        ImageLoader.getInstance().display(iconUrl, userIcon, R.drawable.bg_head_portrait_normal);
        if (client == null) {
            client = new AccountIconRequest() {
                @Override
                public void onAccountIconResult(final String picUrl, int result, String url) {
                    DebugLog.getCommAlt().debugCaller();
                    switch (result) {
                        case 0:
                            if (!picUrl.equalsIgnoreCase(lastIconUrl)) {
                                UserPicPrefs.saveUserPic(mAppContext, userId, picUrl);
                                lastIconUrl = picUrl;
                                // Drops any copy cached under this URL so the display call below
                                // downloads it again.
                                ImageLoader.getInstance().clearCache(picUrl);
                                ImageLoader.getInstance().display(picUrl, userIcon, R.drawable.bg_head_portrait_normal);
                            } else {
                                DebugLog.getCommAlt().debug("User icon not change,don't reload icon.picUrl:" + picUrl);
                            }
                            break;
                    }
                }
            };
        }
        DebugLog.getCommAlt().debug("mGetAccountIcon:" + client);
        client.requestAccountIcon(AppConfig.AppConfig, userName, SessionPrefs.getServerSessionId(mAppContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so FeedBackEvent posts are not delivered while the tab is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending icon requests and drops the client; a later loadUserIcon creates a new
        // one.
        if (client != null) {
            client.cancelRequests();
            client = null;
        }
    }
}
