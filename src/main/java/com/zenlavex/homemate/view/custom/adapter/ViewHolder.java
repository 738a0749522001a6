/*
 * Holds the views of one list row. The row is inflated once and tagged with its holder, and that
 * holder is found again from the tag whenever the list recycles the row. getView caches each child
 * lookup by id, so findViewById runs once per found id per row. The setters return the holder so
 * calls can be chained.
 */
package com.zenlavex.homemate.view.custom.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * The views of one row of a CommonAdapter, found once by id and kept with the row.
 */
public class ViewHolder {
    /**
     * Child views by id; a lookup that found nothing stores null, which reads as a miss, so that
     * id is searched again on each call.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder when the row comes back as convertView.
        convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or of a new row inflated from layoutId.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // Every recycled row must have been created by this class; any other tag fails the cast.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // One holder serves different positions as rows are recycled, so position is refreshed on
        // each reuse.
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's declared type must match the view's real class, or a
        // ClassCastException appears at the caller's assignment.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        // Each setter throws NullPointerException if viewId is not in the row's layout.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        CompoundButton view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }
}
