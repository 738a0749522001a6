/*
 * Lists filter choices for a dropdown-style menu, with each row drawn as a plain TextView built in
 * code. A row shows a Floor's floor name, a Room's room name, or String.valueOf for any other
 * item. The row at the selected position is set to bold and every other row to normal. Both
 * setData and setSelectedPosition trigger a redraw.
 */
package com.zenlavex.homemate.user.family.authority.device;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选菜单（楼层或房间）的列表，选中项加粗显示
 */
public class FilterMenuAdapter<T> extends BaseAdapter {

    private final Context context;
    private List<T> items = new ArrayList<>();
    /**
     * The value -1 matches no position, so every row is drawn in the normal weight.
     */
    private int selectedPosition = -1;

    public FilterMenuAdapter(Context context, List<T> items) {
        this.context = context;
        setData(items);
    }

    public void setData(List<T> items) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
        // list is kept as passed.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is created.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        T item = items.get(position);
        String name = item instanceof Floor ? ((Floor) item).getFloorName()
                : item instanceof Room ? ((Room) item).getRoomName() : String.valueOf(item);
        textView.setText(name);
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        textView.setPadding(32, 24, 32, 24);
        // Both weights are set explicitly because rows are recycled; without this, a row that was
        // once selected would stay bold.
        textView.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }
}
