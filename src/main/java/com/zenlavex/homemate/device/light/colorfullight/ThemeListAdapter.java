/*
 * Shows a mixed list of theme rows and section headers in a RecyclerView and reports taps to a
 * ThemeClickListener. Entries of type -100 and -101 become the static and dynamic headers, which
 * share one layout. Every other entry is a content row whose name and picture come from its
 * nameType. In select mode, tapping a picture records that theme as selected and redraws the list
 * so the tick moves. Otherwise, rows of non-zero type get a jump arrow whose tap asks the listener
 * to open that theme's settings.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ThemeListAdapter
 * @Description: 主题选择适配器.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private List<Theme> themes = new ArrayList<Theme>();
    private ThemeClickListener listener = null;
    private Context context;
    private boolean selectMode;
    private Theme selectedTheme;

    /**
     * selectedTheme is kept only in select mode, so outside it selectedTheme stays null and no row
     * ever shows a tick.
     */
    public ThemeListAdapter(Context context, List<Theme> themes, Theme selectedTheme, boolean selectMode) {
        this.context = context;
        this.themes = themes;
        this.selectMode = selectMode;
        if (selectMode) {
            this.selectedTheme = selectedTheme;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the static header (-100), 2 is the dynamic header (-101) and 3 is a theme row.
        // An empty list defaults to 3, though getItemCount then reports no rows.
        int type = 3;

        if (themes.size() > 0) {
            Theme item = themes.get(position);
            // -101: 动态主题标题, -100: 静态主题标题
            if (item.getThemeType() == -101) {
                type = 2;
            } else if (item.getThemeType() == -100) {
                type = 1;
            } else {
                type = 3;
            }
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Both header types reuse one layout and holder; bindItem sets their different text and
        // icon.
        if (viewType == 1) {
            holder = new TitleViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.theme_title_item, parent, false));
        } else if (viewType == 2) {
            holder = new TitleViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.theme_title_item, parent, false));
        } else {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.theme_content_item, parent, false);
            holder = new ContentViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 绑定列表item.
     *
     * @param holder   列表项的ViewHolder
     * @param position 列表位置
     */
    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.nameView.setText(context.getResources().getString(R.string.colorful_theme_static));
            viewHolder.iconView.setBackgroundResource(R.drawable.icon_theme_static);
        } else if (itemViewType == 2) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.nameView.setText(context.getResources().getString(R.string.colorful_theme_dynamic));
            viewHolder.iconView.setBackgroundResource(R.drawable.icon_theme_dynamic);
        } else {
            if (themes != null && themes.size() > 0) {
                Theme item = themes.get(position);
                DebugLog.getLogger().debug("Theme:" + item + " position:" + position);
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                // The Theme is stored as the tag on both views, so onClick and the listener can
                // fetch it from the tapped view.
                viewHolder.iconView.setOnClickListener(this);
                viewHolder.iconView.setTag(item);
                viewHolder.nameView.setTag(item);
                // Rows of type 0 never offer the jump arrow, even outside select mode. Holders are
                // recycled, so this branch also clears any arrow and click listener left by a jump
                // row.
                if (selectMode || item.getThemeType() == 0) {
                    // The tick is matched by position, not by object. A selected theme of non-zero
                    // type must have a nameType equal to the position. A type-0 theme is shifted
                    // by one, so nameType 3 ticks position 4.
                    if (selectedTheme != null && selectedTheme.getThemeType() != 0 &&
                            (selectedTheme.getNameType() == position)) {
                        viewHolder.selectedView.setVisibility(View.VISIBLE);
                    } else if (selectedTheme != null && selectedTheme.getThemeType() == 0 &&
                            (selectedTheme.getNameType() + 1 == position)) {
                        viewHolder.selectedView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.selectedView.setVisibility(View.GONE);
                    }
                    viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    viewHolder.nameView.setOnClickListener(null);
                } else {
                    // Jump rows never show the tick. The name gets an arrow and forwards its tap
                    // through onClick.
                    viewHolder.selectedView.setVisibility(View.GONE);
                    viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(R.drawable.icon_jump), null);
                    viewHolder.nameView.setOnClickListener(this);
                }
                // 设置名称和背景
                if (item != null) {
                    // The name and the picture both come from nameType, not themeType.
                    viewHolder.nameView.setText(ColorfulThemeHelper.getThemeName(context, item.getNameType()));
                    viewHolder.iconView.setBackgroundResource(ColorfulThemeHelper.getThemeDrawable(item.getNameType()));
                }
            }
        }
    }

    /**
     * 监听主题的点击.
     */
    public void setThemeClickListener(ThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing, even in select mode.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.textView:
                    // Name taps only trigger a jump outside select mode.
                    if (!selectMode) {
                        listener.onJumpClick(v);
                    }
                    break;
                case R.id.imageView:
                    listener.onColorClick(v);
                    // The listener hears the tap before the selection moves. notifyDataSetChanged
                    // then rebinds every row so the tick is recomputed.
                    if (selectMode) {
                        selectedTheme = (Theme) v.getTag();
                        notifyDataSetChanged();
                    }
                    break;

            }
        }
    }

    /*标题ViewHolder*/
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);

        }
    }

    /*主题 ViewHolder*/
    class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private ImageView selectedView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            selectedView = (ImageView) itemView.findViewById(R.id.imageViewSelected);
        }
    }

    /**
     * Both callbacks receive the tapped view, whose tag holds the Theme.
     */
    public interface ThemeClickListener {
        /**
         * 选择颜色或主题.
         */
        void onColorClick(View v);

        /**
         * 跳转到设置主题详情页.
         */
        void onJumpClick(View v);
    }

}
