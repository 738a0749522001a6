/*
 * A drop-down PopupWindow that lists menu items as single text rows. Callers queue items with
 * addAction, set a PopupWindowOnItemClickListener and call show with an anchor view. Adding an
 * item marks the menu dirty, so the next show builds a new adapter over mActionItems. Tapping a
 * row closes the popup and then reports the item and its position. notifyData refreshes the
 * current adapter after items change in place.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;

public class SelectMenuPopup extends PopupWindow {
    private ListView mListView;
    private BaseAdapter mBaseAdapter;
    private LayoutInflater inflater;
    //下拉条目集合
    private ArrayList<SelectMenu> mActionItems = new ArrayList<SelectMenu>();
    private boolean mIsDirty;
    private Context mContext;
    private PopupWindowOnItemClickListener mItemOnClickListener;


    public SelectMenuPopup(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // Focusable, outside-touchable and with a non-null background drawable, so touches outside
        // the window and the back key dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        // The content view is inflated once here; initUI then binds its list.
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.popupwindo_selectmenu_layout, null));
        initUI();
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the callback, and the item is looked up from
                // mActionItems by the clicked position.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    public void show(View view) {
        // The adapter is rebuilt only after addAction has run; if nothing was ever added, the list
        // is shown with no adapter.
        if (mIsDirty) {
            populateActions();
        }
        showAsDropDown(view);
    }

    private void populateActions() {
        // The adapter reads mActionItems live, so notifyData reflects changes without a rebuild.
        mIsDirty = false;
        mBaseAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DeviceTypeHolder holder = null;
                // The holder in the view tag saves repeating findViewById when rows are recycled.
                if (convertView == null) {
                    holder = new DeviceTypeHolder();
                    convertView = inflater.inflate(R.layout.select_menu_popup_item, null);
                    holder.itemTextView = (TextView) convertView.findViewById(R.id.menu_item_text);
                    convertView.setTag(holder);
                } else {
                    holder = (DeviceTypeHolder) convertView.getTag();
                }
                SelectMenu item = mActionItems.get(position);
                if (item != null) {
                    if (!StringUtil.isEmpty(item.mTitle)) {
                        holder.itemTextView.setText(item.mTitle);
                    } else {
                        holder.itemTextView.setText("");
                    }
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // The row id is simply the position.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }
        };
        mListView.setAdapter(mBaseAdapter);
    }

    /**
     * 通知数据变化
     */
    public void notifyData() {
        // Does nothing until the first show has created an adapter.
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    private class DeviceTypeHolder {
        private TextView itemTextView;
    }

    public void addAction(SelectMenu action) {
        // Null actions are ignored and leave the dirty flag unchanged.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    public SelectMenu getAction(int position) {
        // Out-of-range positions return null rather than throwing.
        if (position < 0 || position >= mActionItems.size()) return null;
        return mActionItems.get(position);
    }

    public void setItemOnClickListener(PopupWindowOnItemClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    public interface PopupWindowOnItemClickListener {
        void onItemClick(SelectMenu actionItem, int position);
    }
}
