/*
 * Supplies integer values to a TosGallery-based wheel as centered TextViews, turning each number
 * into display text from an optional suffix and a display mode. The constructor fixes row height
 * and text color; setItems swaps the list and refreshes, and setDisplayMode changes the formatting
 * used for views bound afterwards. getView reuses a recycled TextView when one is passed in,
 * writes the formatted text, and tags the view with the raw Integer under R.id.tag_wheel so
 * callers can read the chosen value back from the view.
 */
package com.zenlavex.homemate.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.view.custom.wheelview.TosGallery;

import java.util.ArrayList;
import java.util.List;

public class NumberWheelAdapter extends BaseAdapter {

    private Context context = null;

    private int itemWidth = -1;
    /**
     * Starts as a height in dp; the constructor replaces it with the pixel value from
     * PhoneInfo.dpToPx, so after construction this field holds pixels.
     */
    private int itemHeight = 50;
    private final int textColor;
    private List<Integer> values;
    private String suffix;
    /**
     * Formatting switch read on every getView; the default 0 prints the plain number.
     */
    private int displayMode;

    public NumberWheelAdapter(Context mContext, List<Integer> values, String suffix) {
        this.context = mContext;
        itemHeight = (int) PhoneInfo.dpToPx(context, itemHeight);
        this.values = values;
        this.suffix = suffix;

        textColor = mContext.getResources().getColor(R.color.font_black);
    }

    public void setItems(List<Integer> values, String suffix) {
        this.values = values;
        this.suffix = suffix;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values != null ? values.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getValueAt(position);
    }

    /**
     * Unlike getCount, this assumes values is non-null and position is in range; otherwise
     * List.get throws.
     */
    public Integer getValueAt(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly created TextView gets layout params, gravity, size and color; a recycled
        // convertView is cast to TextView and keeps the styling it already has.
        View view = convertView;
        TextView text = null;
        if (view == null) {
            text = new TextView(context);
            view = text;
            view.setLayoutParams(new TosGallery.LayoutParams(itemWidth, itemHeight));
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text.setTextColor(textColor);
        }

        if (text == null) {
            text = (TextView) view;
        }

        // With a null or empty list the view is returned with whatever text and tag it already
        // had.
        if (values != null && values.size() > 0) {
            int item = values.get(position);
            // Mode 1 shows a localized string only for 0; any other value in mode 1 falls through
            // to the normal formatting below.
            if (item == 0 && displayMode == 1) {
                text.setText(parent.getContext().getString(R.string.all_at_once_new));
            } else {
                // A non-null suffix takes precedence over modes 2 to 4, so item 5 with suffix "s"
                // always shows "5s".
                if (suffix == null) {
                    if (displayMode == 2) {
                        text.setText(getMonthAbbr(item));
                    } else if (displayMode == 3) {
                        text.setText(getMonthName(item));
                    } else if (displayMode == 4) {
                        // Pads single digits to two characters: 5 becomes "05", while 12 stays
                        // "12".
                        String value = item <= 9 ? "0" + item : item + "";
                        text.setText(value);
                    } else {
                        text.setText(item + "");
                    }
                } else {
                    text.setText(item + suffix);
                }
            }
            // The tag holds the Integer, not the text, so month names or suffixes never change
            // what readers of the tag receive.
            view.setTag(R.id.tag_wheel, item);
        }
        return view;
    }

    /**
     * 设置时间显示类型
     *
     * @param displayMode 0、默认显示mode；1、显示“一次性”；2、月份的3个字母缩写显示；
     *                    3、完整月份显示；4、时间两位数补齐；
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Maps 1 to 12 onto abbreviations, e.g. 1 gives "Jan."; 0 or below returns null, and a value
     * above 12 makes list.get throw IndexOutOfBoundsException. "May " carries a trailing space so
     * it is four characters like the dotted entries.
     */
    private String getMonthAbbr(int value) {
        String valueStr = null;
        if (value > 0) {
            List<String> list = new ArrayList<>();
            list.add("Jan.");
            list.add("Feb.");
            list.add("Mar.");
            list.add("Apr.");
            list.add("May ");
            list.add("Jun.");
            list.add("Jul.");
            list.add("Aug.");
            list.add("Sep.");
            list.add("Oct.");
            list.add("Nov.");
            list.add("Dec.");
            valueStr = list.get(value - 1);
        }
        return valueStr;
    }

    /**
     * Same 1-based mapping as getMonthAbbr but to full English names, e.g. 9 gives "September"; 0
     * or below returns null.
     */
    private String getMonthName(int value) {
        String valueStr = null;
        if (value > 0) {
            List<String> list = new ArrayList<>();
            list.add("January");
            list.add("February");
            list.add("March");
            list.add("April");
            list.add("May");
            list.add("June");
            list.add("July");
            list.add("August");
            list.add("September");
            list.add("October");
            list.add("November");
            list.add("December");
            valueStr = list.get(value - 1);
        }
        return valueStr;
    }
}
