/*
 * Shows a dialog at the top of the screen that lists families, marks the current one, and reports
 * taps. The inner adapter reads the popup's own family list, so update and show only change fields
 * and ask it to redraw. show picks the checked row by family id when one is given, and otherwise
 * by the stored position. A tap closes the dialog before the listener hears of it, and getFamily
 * turns the reported position back into a Family.
 */
package com.zenlavex.homemate.device.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's family list: one row per family of the user, the current one checked. A tapped
 * row (tagged with its Family under R.id.tag_family) goes to the OnItemClickListener.
 */
public class FamilyPopup {

    /**
     * Receives the tapped row and its position in the list last passed to update.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final Dialog dialog;
    private final FamilyAdapter adapter = new FamilyAdapter();
    /**
     * A private copy, so later changes to the caller's list do not change the rows.
     */
    private List<Family> families = new ArrayList<>();
    private int selectedPosition;
    private String currentFamilyId;
    private OnItemClickListener onItemClickListener;

    public FamilyPopup(Context context, List<Family> families, int selectedPosition) {
        this.context = context;
        // update runs before the list and dialog are built. This works because the adapter is a
        // field initialized earlier, and no list is attached to it yet.
        update(families, selectedPosition);
        ListView listView = new ListView(context);
        listView.setId(R.id.familyListView);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs, and the listener is optional.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
        dialog = new Dialog(context);
        // The no-title feature has to be requested before the content is set, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(listView);
        // A touch outside the list closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full screen width, as tall as its rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void update(List<Family> families, int selectedPosition) {
        // null becomes an empty list, and the popup then shows no rows.
        this.families = families == null ? new ArrayList<Family>() : new ArrayList<>(families);
        this.selectedPosition = selectedPosition;
        adapter.notifyDataSetChanged();
    }

    public Family getFamily(int position) {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        return position >= 0 && position < families.size() ? families.get(position) : null;
    }

    /**
     * @param currentFamily the family shown now (checked; the selected position when unknown)
     * @param hasMessage    whether another family has unread messages (the family icon shows that dot already)
     */
    public void show(Family currentFamily, boolean hasMessage) {
        // A null family clears the id, so isCurrent falls back to the selected position.
        currentFamilyId = currentFamily == null ? null : currentFamily.getFamilyId();
        // Redraws so the check mark follows the new current family.
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    public void dismiss() {
        // Only a showing dialog is dismissed, so calling this while the dialog is hidden does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isCurrent(int position) {
        // An id match takes priority when an id is known. Example: with families X, Y and Y's id
        // current, row 1 is checked whatever selectedPosition holds.
        if (currentFamilyId != null) {
            return currentFamilyId.equals(families.get(position).getFamilyId());
        }
        return position == selectedPosition;
    }

    private class FamilyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return families.size();
        }

        @Override
        public Object getItem(int position) {
            return families.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; otherwise a row is built in
            // code, since there is no row layout.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            // Converts 14 dp to pixels for the screen's density, for example 28 px at density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            Family family = families.get(position);
            // The current family gets a check-mark prefix; the others show just the name.
            view.setText((isCurrent(position) ? "\u2713 " : "") + family.getFamilyName());
            view.setTextColor(Color.BLACK);
            // The Family is tagged on the row so the listener can read it from the view it
            // receives.
            view.setTag(R.id.tag_family, family);
            return view;
        }
    }
}
