/*
 * Builds a bottom menu in code: a hidden title row, a list with one centered row per item, and a
 * cancel row, all inside a no-title Dialog fixed to the bottom of the screen at full width. Each
 * row's text colour comes from a per-item array that starts black and can be changed after
 * construction. Taps on rows are passed to the item click listener when one is set, and the cancel
 * row dismisses the dialog. Most setters return this so calls can be chained before show().
 */
package com.zenlavex.homemate.roomfloor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

/**
 * A menu that slides up from the bottom: an optional title, one row per item and a cancel row.
 * A tap on a row goes to the {@link ItemClickListener}; the listener dismisses the dialog.
 */
public class ActionBottomDialog {
    private final Context context;
    private final String[] items;
    private final Dialog dialog;
    private final TextView titleView;
    private final ListView listView;
    /**
     * One colour per item, same length and order as items; the length is fixed here, so items is
     * not meant to change size afterwards.
     */
    private final int[] itemColors;
    private ItemClickListener itemClickListener;

    /**
     * @param animateView the view the menu animates from (unused: the menu always rises from the bottom)
     */
    public ActionBottomDialog(Context context, String[] items, View animateView) {
        this.context = context;
        this.items = items;
        itemColors = new int[items.length];
        java.util.Arrays.fill(itemColors, Color.BLACK);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Stays hidden until setTitleText or setTitleVisible(true) shows it.
        titleView = row("", Color.GRAY);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        listView = new ListView(context);
        listView.setId(R.id.lv_action_bottom);
        // The adapter shows the items array, and each row is centered and coloured from itemColors
        // by its position; a recycled row is recoloured each time.
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(itemColors[position]);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap on a row does nothing and the dialog stays open.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView);
        TextView cancel = row(context.getString(android.R.string.cancel), Color.BLACK);
        cancel.setId(R.id.tv_action_bottom_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        dialog = new Dialog(context);
        // Must come before setContentView: Android rejects window feature requests once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background leaves only the root's white to show, without the
            // dialog's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width, height of the content; set after setContentView so it applies to this
            // layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(context);
        // 14 dp turned into pixels for the current screen: at density 2.0 that is 28 px on every
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ActionBottomDialog setTitleText(String title) {
        titleView.setText(title);
        // Setting a title also shows the title row.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionBottomDialog setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionBottomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionBottomDialog setCancelableOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ActionBottomDialog setLayoutAnimation(LayoutAnimationController controller) {
        listView.setLayoutAnimation(controller);
        return this;
    }

    /**
     * Draws item index in this colour.
     */
    public void setItemColor(int index, int color) {
        // An index outside the items is ignored without an error.
        if (index >= 0 && index < items.length) {
            // The adapter is told its data changed so visible rows are redrawn with the new
            // colour.
            itemColors[index] = color;
            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
