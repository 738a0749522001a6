package com.zenlavex.homemate.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.bo.AppMyCenterLanguage;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.ad.AdServiceHelper;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.dao.AppMyCenterLanguageDao;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.prefs.VersionPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.MyCenterUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.SPUtils;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心模块数据适配
 */
public class PersonalCenterAdapter extends BaseAdapter {
    /**
     * getViewTypeCount must equal the number of these type constants.
     */
    private final int ITEM_TYPE_NORMAL = 0;
    private final int ITEM_TYPE_AD = 1;
    private View.OnClickListener clickListener;
    /**
     * myCenters and myCenterLanguages are parallel lists: index i of one belongs to index i of the
     * other. A language entry may be null.
     */
    private List<AppMyCenter> myCenters;
    private List<AppMyCenterLanguage> myCenterLanguages;
    private Activity activity;
    private AppSettingLanguage settingLanguage;

    public PersonalCenterAdapter(Activity activity, List<AppMyCenter> myCenters, View.OnClickListener l) {
        this.activity = activity;
        this.clickListener = l;
        AppSettingLanguageDao appSettingLanguageDao = new AppSettingLanguageDao();
        // Falls back to the default language when the phone language has no row. It can still be
        // null, and then getView loads no icons.
        settingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguage(activity));
        if (settingLanguage == null) {
            settingLanguage = appSettingLanguageDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getDefaultLanguage());
        }

        this.myCenters = new ArrayList<>();
        this.myCenterLanguages = new ArrayList<>();

        setData(myCenters);
    }

    class ItemViewHolder {

        View container;//item元素
        ImageView lineImage;//间隔线
        ImageView iconImage;//图标
        ImageView redTipsImage;//未读
        TextView nameText;//名称
        ImageView arrowImage;//箭头
        TextView secondNameText;//第二标题
    }

    class AdViewHolder {
        View container;//item元素
        ImageView iconImage;//图标
        ImageView deleteImage;
    }

    /**
     * Rebuilds both lists from the input, keeping only the items that pass their type's rule, then
     * refreshes the list. Null or empty input leaves the adapter empty.
     */
    public void setData(List<AppMyCenter> myCenters) {
        this.myCenters.clear();
        this.myCenterLanguages.clear();
        if (!CollectionUtil.isEmpty(myCenters)) {
            AppMyCenterLanguageDao appMyCenterLanguageDao = new AppMyCenterLanguageDao();
            for (int i = 0; i < myCenters.size(); i++) {
                AppMyCenter appMyCenter = myCenters.get(i);
                int type = MyCenterUtil.getMyCenterType(appMyCenter);
                // 类型4、8、3：由筛选出的服务项决定是否展示
                if (type == 4 || type == 8 || type == 3) {
                    AppMyCenter filterServiceCenter = AdServiceHelper.filterServiceCenter(myCenters);
                    if (filterServiceCenter != null && !AdServiceHelper.isNoDisplayed(filterServiceCenter)) {
                        continue;
                    }
                } else if (type == 2) {
                    //普通用户不展示
                    FamilyManager.getCurrentOnlineUids();
                    // Shown only to the admin of the current family.
                    boolean isCurrentFamilyAdmin = FamilyManager.isCurrentFamilyAdmin();
                    if (!isCurrentFamilyAdmin) {
                        continue;
                    }
                } else if (type == 9) {
                    // Type 9 is never shown.
                    continue;
                } else if (type == 1) {
                    // 按当前家庭的用户类型过滤
                    String familyId = FamilyManager.getCurrentFamilyId();
                    Family family = FamilyDao.getInstance().findById(familyId);
                    // Hidden when the current family's user type is 1. Shown when the family
                    // cannot be found.
                    if (family != null && family.getUserType() == 1) {
                        continue;
                    }
                } else if (type == 7) {
                    boolean displayExpired = AdServiceHelper.isDisplayExpired(activity, appMyCenter);
                    // Shown only while isDisplayExpired is true. Types not listed above are always
                    // shown.
                    if (!displayExpired) {
                        continue;
                    }
                }

                this.myCenters.add(appMyCenter);
                // Added only after the item is kept, so both lists stay index-aligned.
                AppMyCenterLanguage myCenterLanguage = appMyCenterLanguageDao.getMyCenterLanguage(appMyCenter.getMyCenterId(), PhoneInfo.getLanguage(activity));
                if (myCenterLanguage == null) {
                    myCenterLanguage = appMyCenterLanguageDao.getMyCenterLanguage(appMyCenter.getMyCenterId(), PhoneInfo.getDefaultLanguage());
                }
                this.myCenterLanguages.add(myCenterLanguage);
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return !CollectionUtil.isEmpty(myCenters) ? myCenters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return !CollectionUtil.isEmpty(myCenters) ? myCenters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type-7 items use the ad layout. The two types must never share a convertView, because
        // each casts its tag to a different holder.
        return !CollectionUtil.isEmpty(myCenters) &&
                AdServiceHelper.isType7(myCenters.get(position)) ? ITEM_TYPE_AD : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RelativeLayout.LayoutParams lp;
        final int itemType = getItemViewType(position);
        final ItemViewHolder holder;
        final AdViewHolder adViewHolder;
        switch (itemType) {
            case ITEM_TYPE_NORMAL:
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.personal_item, null);

                    holder = new ItemViewHolder();
                    holder.container = convertView.findViewById(R.id.personalItemLayout);
                    holder.lineImage = (ImageView) convertView.findViewById(R.id.lineImageView);
                    holder.iconImage = (ImageView) convertView.findViewById(R.id.iconImageView);
                    holder.redTipsImage = (ImageView) convertView.findViewById(R.id.redTipsImageView);
                    holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);
                    holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrowImageView);
                    holder.secondNameText = (TextView) convertView.findViewById(R.id.secondNameTextView);

                    convertView.setTag(holder);

                    int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.list_item_height);
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
                    holder.container.setLayoutParams(lp);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                    // A recycled row reuses its existing params object. Every field set below must
                    // therefore be set again on each bind.
                    lp = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                }

                AppMyCenter appMyCenter = (AppMyCenter) getItem(position);

                // Group spacing: the first row, and the first row of each new groupIndex, get a
                // 14dp top margin and no divider. Following rows get margin 0 and a divider. For
                // groupIndex 1,1,2, rows 0 and 2 have margins and row 1 has the line.
                if (position == 0) {
                    lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_14dp);
                    holder.lineImage.setVisibility(View.GONE);
                } else {
                    if (myCenters.get(position - 1).getGroupIndex() == appMyCenter.getGroupIndex()) {
                        lp.topMargin = 0;
                        holder.lineImage.setVisibility(View.VISIBLE);
                    } else {
                        lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_14dp);
                        holder.lineImage.setVisibility(View.GONE);
                    }
                }

                AppMyCenterLanguage myCenterLanguage = myCenterLanguages.get(position);
                if (settingLanguage != null && myCenterLanguage != null &&
                        !TextUtils.isEmpty(myCenterLanguage.getName())) {
                    // The whole URL is lowercased before loading, so the server path must match in
                    // lowercase.
                    String iconUrl = settingLanguage.getSourceUrl() + AppUtils.getDataFieldLower() + "/my/" + appMyCenter.getIconUrl();
                    DebugLog.getCommAlt().debug("itemName:" + myCenterLanguage.getName() + ",iconUrl:" + iconUrl);
                    ImageLoader.getInstance().display(iconUrl.toLowerCase(), holder.iconImage);
                } else {
                    // Cleared so a recycled row does not keep the previous item's icon.
                    holder.iconImage.setImageDrawable(null);
                }

                if (myCenterLanguage != null) {
                    holder.nameText.setText(myCenterLanguage.getName());
                    holder.container.setContentDescription(myCenterLanguage.getName());
                } else {
                    // Cleared for the same reason; the content description is not reset here.
                    holder.nameText.setText(null);
                }

                // Both views are hidden first because a recycled row may still show them from an
                // earlier item.
                holder.secondNameText.setVisibility(View.GONE);
                holder.redTipsImage.setVisibility(View.GONE);
                String viewId = appMyCenter.getViewId();
                if (!TextUtils.isEmpty(viewId)) {
                    if (viewId.contains("family_manage")) {
                        // Uses the current family name if there is one. Otherwise it uses the
                        // first family stored for the current user.
                        String currentFamilyName = FamilyManager.getCurrentFamilyName();
                        if (!StringUtil.isEmpty(currentFamilyName)) {
                            holder.secondNameText.setText(currentFamilyName);
                            holder.secondNameText.setVisibility(View.VISIBLE);
                        } else {
                            List<Family> families = FamilyDao.getInstance().findByUserId(UserPrefs.getCurrentUserId(activity));
                            if (families != null && families.size() > 0) {
                                Family family = families.get(0);
                                if (family != null && !StringUtil.isEmpty(family.getFamilyName())) {
                                    holder.secondNameText.setText(family.getFamilyName());
                                    holder.secondNameText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (viewId.contains("about")) {
                        if (shouldShowAboutRedTip()) {
                            holder.redTipsImage.setVisibility(View.VISIBLE);
                        }
                    }

                    // split takes a regex, so '|' must be escaped. The format is "url|json|<JSON
                    // array>". The JSON itself must not contain '|', or split[2] is cut short and
                    // parsing fails.
                    String[] split = viewId.split("\\|");
                    try {
                        if (split.length >= 3 && split[0].equals("url") && split[1].equals("json")) {
                            try {
                                JSONArray jsonArray = new JSONArray(split[2]);
                                // Each element overwrites the subtitle, so only the last one
                                // shows. For [{"sub_title":"A"},{"sub_title":"B"}] the row shows
                                // "B".
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String sub_title = jsonObject.optString("sub_title");
                                    holder.secondNameText.setText(sub_title);
                                    holder.secondNameText.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DebugLog.getComm().errorTrace(e);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The shared click listener reads the clicked item from the container's tag.
                holder.container.setTag(appMyCenter);
                holder.container.setOnClickListener(clickListener);
                break;
            case ITEM_TYPE_AD:
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.personal_ad_item, null);
                    adViewHolder = new AdViewHolder();
                    adViewHolder.container = convertView.findViewById(R.id.personalItemLayout);
                    adViewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImageView);
                    adViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iconImageView);

                    convertView.setTag(adViewHolder);

                    // Ad rows use the taller list_item_height_72 height instead of
                    // list_item_height.
                    int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.list_item_height_72);
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
                    adViewHolder.container.setLayoutParams(lp);
                } else {
                    adViewHolder = (AdViewHolder) convertView.getTag();
                    lp = (RelativeLayout.LayoutParams) adViewHolder.container.getLayoutParams();
                }
                AppMyCenter adMyCenter = (AppMyCenter) getItem(position);
                // Uses the same group spacing as normal rows, but ad rows have no divider line.
                if (position == 0) {
                    lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_14dp);
                } else {
                    if (myCenters.get(position - 1).getGroupIndex() == adMyCenter.getGroupIndex()) {
                        lp.topMargin = 0;
                    } else {
                        lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_14dp);
                    }
                }
                String adPicUrl = AdServiceHelper.getAdPicUrl(activity, adMyCenter);
                ImageLoader.getInstance().display(adPicUrl, adViewHolder.iconImage);
                adViewHolder.container.setTag(adMyCenter);
                adViewHolder.container.setOnClickListener(clickListener);
                // The delete icon and the row share one listener, and each carries the item as its
                // tag.
                adViewHolder.deleteImage.setOnClickListener(clickListener);
                adViewHolder.deleteImage.setTag(adMyCenter);
                break;
        }
        return convertView;
    }

    /**
     * 是否显示关于小圆点
     */
    private boolean shouldShowAboutRedTip() {
        // Without Chinese as the phone language, only a new version shows the dot. With Chinese,
        // unread feedback can also show it.
        boolean shouldShow = VersionPrefs.isNewVersion(activity);
        if (!PhoneInfo.isChinese()) {//语言不为中文
            DebugLog.getFeedbackLog().debug("this phone's language is not CN");
        } else {
            int unreadFeedbackCount = getUnreadFeedbackCount();
            if (unreadFeedbackCount > 0 || shouldShow) {
                shouldShow = true;
            } else {
                shouldShow = false;
            }
        }
        return shouldShow;
    }

    public int getUnreadFeedbackCount() {
        int feedbackUnreadNum;
        try {
            // A stored value that is not an Integer makes the cast throw, and the count falls back
            // to 0.
            feedbackUnreadNum = (Integer) SPUtils.get(ViHomeProApp.getGlobalContext(),
                    "key_feed_unread", 0);
        } catch (Exception e) {
            DebugLog.getFeedbackLog().error("feedback未读数转换格式错误");
            feedbackUnreadNum = 0;
        }
        return feedbackUnreadNum;
    }
}
