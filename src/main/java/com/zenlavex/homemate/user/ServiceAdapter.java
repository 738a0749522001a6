/*
 * Feeds a RecyclerView from one flat list that mixes AppServiceLanguage entries, drawn as group
 * headers, with AppService entries, drawn as icon items that can be tapped. getItemViewType,
 * getItemSpan and onBindViewHolder each classify a position with the same instanceof test on
 * dataList, so the order of the list alone decides which items sit under which header. The
 * constructor resolves one AppSettingLanguage, and its source URL starts every item icon URL. Set
 * the click listener before rows are bound, because onBindViewHolder attaches click handlers only
 * when a listener is present.
 */
package com.zenlavex.homemate.user;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.AppService;
import com.zenlavex.homemate.bo.AppServiceLanguage;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.PhoneInfo;

import java.util.List;

class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is kept as passed in. Headers and items are told apart only by element type. An
     * element of any other type becomes an item row that binds nothing.
     */
    private List<Object> dataList;
    private Context context;
    /**
     * Resolved once in the constructor. Its source URL is the prefix of every icon URL built in
     * onBindViewHolder.
     */
    private AppSettingLanguage languageSetting;

    /**
     * These must stay compile-time constants so they can serve as case labels in
     * onCreateViewHolder and onBindViewHolder.
     */
    private final int viewTypeGroup = 0;//组界面
    private final int viewTypeItem = 1;//Item界面
    private OnItemClickListener onItemClickListener; //item点击监听

    public ServiceAdapter(Context context, List<Object> datas) {
        this.dataList = datas;
        this.context = context;

        AppSettingLanguageDao languageSettingDao = new AppSettingLanguageDao();
        // The setting for the phone's language is tried first. If none is stored, the lookup is
        // retried with PhoneInfo.getLanguageCodeEn(), so a phone language without a stored setting
        // still gets a source URL.
        languageSetting = languageSettingDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguage(context));
        if (languageSetting == null) {
            languageSetting = languageSettingDao.getSettingLanguage(AppConfig.AppConfig, PhoneInfo.getLanguageCodeEn());
        }
    }

    //根据数据判断，当前位置是 组还是 item
    @Override
    public int getItemViewType(int position) {
        return dataList.get(position) instanceof AppServiceLanguage ? viewTypeGroup : viewTypeItem;
    }

    public int getItemSpan(int position) {
        // Returns 2 for a header and 1 for anything else, using the same test as getItemViewType.
        // A caller asking per position can therefore give headers twice the span of items.
        return dataList.get(position) instanceof AppServiceLanguage ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case viewTypeGroup:
                holder = new GroupViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.item_service_group, parent, false));
                break;
            case viewTypeItem:
                holder = new ServiceItemViewHolder(LayoutInflater.from(context).inflate(
                        R.layout.item_service_group_item, parent, false));
                break;
            default:
                break;
        }
        // This is null only for a view type outside the two cases, which getItemViewType never
        // returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case viewTypeGroup://组
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                if (dataList.get(position) instanceof AppServiceLanguage) {
                    AppServiceLanguage appServiceLanguage = (AppServiceLanguage) dataList.get(position);
                    groupViewHolder.titleTextView.setText(appServiceLanguage.getName());
                    // Color.parseColor throws IllegalArgumentException if the stored topic colour
                    // is not in a form it accepts, such as #RRGGBB.
                    int topicColor = Color.parseColor(AppSettingUtil.getTopicColor());
                    groupViewHolder.backgroundView.setBackgroundColor(topicColor);
                }
                break;
            case viewTypeItem://Item
                final ServiceItemViewHolder itemHolder = (ServiceItemViewHolder) holder;
                if (dataList.get(position) instanceof AppService) {
                    AppService appService = (AppService) dataList.get(position);
                    itemHolder.nameTextView.setText(appService.getName());
                    // Example: source URL "base/", AppConfig "Home" and icon "Fan.PNG" give
                    // "base/Home/my/Fan.PNG". The next line lowercases the whole string, prefix
                    // included, to "base/home/my/fan.png".
                    String iconUrl = languageSetting.getSourceUrl() + AppConfig.AppConfig + "/my/" + appService.getIconUrl();
                    ImageLoader.getInstance().display(iconUrl.toLowerCase(), itemHolder.iconImageView);
                    //如果设置了回调，则设置点击事件
                    if (onItemClickListener != null) {
                        // A new handler is set on every bind, since the holder may have been
                        // recycled from another position.
                        itemHolder.layoutView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time, not captured from the bind
                                // call, so it stays correct after items move without a rebind. It
                                // indexes dataList, headers included.
                                int position = itemHolder.getLayoutPosition();
                                onItemClickListener.onItemClick(itemHolder.layoutView, position);
                            }
                        });
                    }
                }
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //返回 view 个数
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //ITEM 布局
    class ServiceItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        ImageView iconImageView;
        LinearLayout layoutView;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);
            // All three views come from item_service_group_item. onBindViewHolder fills in the
            // name and the icon and attaches the click handler to layoutView.
            layoutView = (LinearLayout) itemView.findViewById(R.id.ll_group_item);
            nameTextView = (TextView) itemView.findViewById(R.id.tv_group_item_name);
            iconImageView = (ImageView) itemView.findViewById(R.id.iv_group_item);
        }
    }

    //组布局
    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        ImageView backgroundView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.tv_group_name);
            // backgroundView is an ImageView whose background, not its image, takes the topic
            // colour in onBindViewHolder.
            backgroundView= (ImageView) itemView.findViewById(R.id.iv_left);
        }
    }
}
