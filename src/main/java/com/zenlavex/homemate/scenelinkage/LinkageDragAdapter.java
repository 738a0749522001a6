/*
 * Binds a list of smart scenes, each wrapping a linkage, into rows of a RecyclerView that can be
 * dragged and swiped. Each row shows the linkage name, the icon of its first starting condition,
 * up to three task icons and an on/off switch. Taps on the switch and on the drag area go to the
 * click listener given to the constructor, which can read the linkage back from the view tags.
 * When the drag callback reports a move, the adapter reorders the list in place, renumbers every
 * linkage's sequence to its new index, saves them all and then tells the order-changed listener.
 * The list passed in is kept by reference, so moves and swipes also change the caller's list.
 */
package com.zenlavex.homemate.scenelinkage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageResult;
import com.zenlavex.homemate.bo.SmartScene;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.model.bind.scene.LinkageConditionHelper;
import com.zenlavex.homemate.util.SceneUtils;
import com.zenlavex.homemate.scenelinkage.swipe.RangeDragCallback;
import com.zenlavex.homemate.util.BindDeviceUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.LinkageUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkageDragAdapter extends RecyclerView.Adapter implements RangeDragCallback.ItemActionListener {

    private OnLinkageAdapterListener listener;
    private Context context;
    private List<SmartScene> smartScenes;

    private View.OnClickListener clickListener;
    /**
     * Public and assigned directly by callers; it is called only after a move between two
     * different positions, once the new order has been saved.
     */
    public OnLinkageOrderChangedListener onOrderChangedListener ;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLinkageViewHolder((LinkageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLinkageViewHolder(parent, viewType);
    }
    /**
     * The context is used to build task icon views and read their size. The list is held as given
     * rather than copied, and clickListener is attached to each row's switch and drag area.
     */
    public LinkageDragAdapter(Context context, List<SmartScene> smartScenes, View.OnClickListener clickListener) {
        this.context = context;
        this.smartScenes = smartScenes;
        this.clickListener = clickListener;
    }

    public void setListener(OnLinkageAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in a new list reference and rebinds every row.
     */
    public void setSmartScenes(List<SmartScene> smartScenes) {
        this.smartScenes = smartScenes;
        notifyDataSetChanged();
    }

    public interface OnLinkageAdapterListener {

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return smartScenes == null ? 0 : smartScenes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after a move a row's id follows its index rather than
        // its linkage.
        return position;
    }

    public LinkageViewHolder createLinkageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_linkage_item, parent, false);
        return new LinkageViewHolder(view);
    }

    public void bindLinkageViewHolder(LinkageViewHolder holder, int position) {
        final LinkageItemViews itemViews = holder.itemViews;
        // Rows whose scene or linkage is null are left as they are, still showing whatever a
        // recycled view held before.
        SmartScene smartScene = smartScenes.get(position);
        if (smartScene == null) {
            return;
        }
        Linkage linkage = smartScene.linkage;
        if (linkage == null) {
            return;
        }
        // The condition types are stored on the drag view so the click handler can use them
        // without recomputing.
        List<Integer> conditionTypes = LinkageConditionHelper.getConditionTypesWithFlag(linkage, true);
        itemViews.dragView.setTag(R.id.tag_linkageConditionTypes, conditionTypes);
        int conditionIcon ;
        // More than one condition shows the ellipsis, and the icon always comes from the first
        // type. For example, types [a, b] give a visible ellipsis and a's icon, while an empty
        // list hides the ellipsis and uses the add icon.
        if(!CollectionUtil.isEmpty(conditionTypes)){
            if(conditionTypes!=null&&conditionTypes.size()>1){
                itemViews.conditionEllipsisView.setVisibility(View.VISIBLE);
            } else {
                itemViews.conditionEllipsisView.setVisibility(View.GONE);
            }
            conditionIcon = LinkageUtils.getStartingConditionIcon(conditionTypes.get(0), true);
        } else {
            itemViews.conditionEllipsisView.setVisibility(View.GONE);
            conditionIcon = R.drawable.linkage_icon_add_d;
        }

        if (!StringUtil.isEmpty(linkage.getLinkageName())) {
            itemViews.nameView.setText(linkage.getLinkageName());
        } else {
            itemViews.nameView.setText("");
        }
        // At most three task icons are drawn. For example, 5 results draw 3 icons and show the
        // ellipsis, 2 results draw 2 icons and hide it, and 0 results hide the icon row entirely.
        List<LinkageResult> results = BindDeviceUtil.getLinkageResults(linkage);
        int num = 0;
        if (results.size() > 3) {
            num = 3;
            itemViews.taskEllipsisView.setVisibility(View.VISIBLE);
        } else {
            num = results.size();
            itemViews.taskEllipsisView.setVisibility(View.GONE);
        }

        if (num > 0) {
            itemViews.iconListLayout.setVisibility(View.VISIBLE);
            // Rows are recycled, so old icons must be removed first or each rebind would append
            // more.
            itemViews.iconListLayout.removeAllViews();
            for (int i = 0; i < num; i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.
                        LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(getLinkageResultIcon(results.get(i)));
                lp.leftMargin = 10;
                // Icons are square: the height copies the width read from the dimension resource,
                // and each icon sits 10 pixels from the previous one.
                lp.width = (int) context.getResources().getDimension(R.dimen.linkage_item_security_image_height);
                lp.height = lp.width;
                imageView.setLayoutParams(lp);
                itemViews.iconListLayout.addView(imageView);

            }
        } else {
            itemViews.iconListLayout.setVisibility(View.GONE);
        }

        itemViews.switchButton.setTag(R.id.tag_linkage, linkage);
        // Tapping the right-hand area forwards the tap to the switch, so it reaches the same
        // clickListener with the same linkage tag.
        itemViews.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViews.switchButton.performClick();
            }
        });

        // The content description carries the pause flag as text, such as "0" or "1". The switch
        // is shown on only when isPause is 0.
        itemViews.switchButton.setContentDescription(""+linkage.getIsPause());
        itemViews.switchButton.setOnClickListener(clickListener);
        if (linkage.getIsPause() == 0) {
            itemViews.switchButton.setIsOn(true);
        } else {
            itemViews.switchButton.setIsOn(false);
        }

        // A resource id of 0 or less clears the image instead of passing an invalid id to
        // setImageResource.
        if(conditionIcon>0) {
            itemViews.typeIconView.setImageResource(conditionIcon);
        } else {
            itemViews.typeIconView.setImageDrawable(null);
        }


        itemViews.dragView.setTag(R.id.tag_linkage, linkage);
        itemViews.dragView.setOnClickListener(clickListener);

    }

    /**
     * Picks an icon by the result's command. For scene control, flag 0 gives the off icon, 1 gives
     * the on icon, and any other value gives the scene's own picture. Automation and notification
     * commands have fixed icons, and every other command falls back to the device icon.
     */
    public int getLinkageResultIcon(LinkageResult result) {
        DebugLog.getDebugLog().debug("LinkageResult:" + result);
        int resId = 0;
        if ("scene control".equals(result.getCommand())) {
            if (result.getSceneOnOffFlag() == 0) {
                resId = R.drawable.linkage_list_full_off;
            } else if (result.getSceneOnOffFlag() == 1) {
                resId = R.drawable.linkage_list_full_on;
            } else {
                resId = SceneUtils.getSceneIconRes(result.getPic());
            }
        } else if ("automation control".equals(result.getCommand())) {
            resId = R.drawable.linkage_list_icon_robotization;
        } else if ("custom notification".equals(result.getCommand())) {
            resId = R.drawable.list_app_notification;
        } else {
            resId = DeviceDisplayUtil.getLinkageIconRes(result);
        }
        return resId;

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        DebugLog.getCommAlt().debug("from:"+fromPosition+",to:"+toPosition);
        if(fromPosition!=toPosition){
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(smartScenes, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(smartScenes, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            //保存联动顺序
            if(!CollectionUtil.isEmpty(smartScenes)){
                List<Linkage> linkages = new ArrayList<>();
                Linkage linkage;
                for (int i = 0, size = smartScenes.size(); i <size ; i++) {
                    linkage = smartScenes.get(i).linkage;
                    linkage.setSequence(i);
                    linkages.add(linkage);
                }
                new LinkageDao().saveAll(linkages);
            }
            if (onOrderChangedListener != null) {
                onOrderChangedListener.onOrderChanged(smartScenes);
            }
        }

    }

    public interface OnLinkageOrderChangedListener {
        void onOrderChanged(List<SmartScene> newScenes);
    }

    @Override
    public void onItemSwiped(int position) {
        smartScenes.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Holds each row's child views, looked up once in the view holder constructor so binding
     * avoids repeated findViewById calls.
     */
    private static class LinkageItemViews {
        private TextView nameView;
        private ImageView typeIconView;
        private SwitchButton switchButton;
        private LinearLayout iconListLayout;
        private ImageView arrowView;
        private View bottomView;
        private View dragView;
        private ImageView conditionEllipsisView;
        private ImageView taskEllipsisView;
        private RelativeLayout rightLayout;
    }


    public class LinkageViewHolder extends RecyclerView.ViewHolder {
        LinkageItemViews itemViews = null;

        public LinkageViewHolder(View itemView) {
            super(itemView);
            itemViews = new LinkageItemViews();
            itemViews.nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            itemViews.typeIconView = (ImageView) itemView.findViewById(R.id.securityDeviceIconImageView);
            itemViews.switchButton = (SwitchButton) itemView.findViewById(R.id.onOffButton);
            itemViews.iconListLayout = (LinearLayout) itemView.findViewById(R.id.task_icon_list);
            itemViews.arrowView = (ImageView) itemView.findViewById(R.id.linkage_item_arrowImage);
            itemViews.bottomView = itemView.findViewById(R.id.view_bottom);
            itemViews.dragView = itemView.findViewById(R.id.item_drag_linkage);
            itemViews.conditionEllipsisView = (ImageView) itemView.findViewById(R.id.img_item_linkage_condition_ellipis);
            itemViews.taskEllipsisView = (ImageView) itemView.findViewById(R.id.img_item_linkage_task_ellipis);
            itemViews.rightLayout = (RelativeLayout) itemView.findViewById(R.id.right_layout);
        }
    }
}
