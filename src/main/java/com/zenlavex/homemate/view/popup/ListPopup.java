/*
 * Turns a list of HMItems into an AlertDialog whose rows show their titles and whose checks mirror
 * the items' selected flags. Choices made in the dialog are written straight back to those items,
 * which getSelectedItems then reads. DialogConfig picks single or multiple choice, cancelability,
 * closing on a choice and how many buttons appear. Button handlers are attached after the dialog
 * shows: a tap runs the caller's listener, and a button without one closes the dialog.
 */
package com.zenlavex.homemate.view.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.zenlavex.homemate.common.item.HMItem;
import com.zenlavex.homemate.view.dialog.DialogConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing {@link HMItem}s to choose from (one, or several up to the maximum count), with
 * a title and up to two buttons whose listeners decide what a tap does.
 */
public class ListPopup {
    private final Activity activity;
    private String title;
    private DialogConfig config = new DialogConfig();
    /**
     * Cap on checked items in multiple choice; unlimited unless set.
     */
    private int maxItemCount = Integer.MAX_VALUE;
    private CharSequence leftText;
    private CharSequence rightText;
    /**
     * Zero keeps the button's default text colour.
     */
    private int leftColor;
    private int rightColor;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private Object tag;
    private List<HMItem> items = new ArrayList<>();
    private AlertDialog dialog;

    public ListPopup(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ListPopup setDialogConfig(DialogConfig config) {
        this.config = config;
        return this;
    }

    public ListPopup setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
        return this;
    }

    public ListPopup setLeftButtonText(CharSequence text) {
        leftText = text;
        return this;
    }

    public ListPopup setLeftButtonTextColor(int color) {
        leftColor = color;
        return this;
    }

    public ListPopup setLeftButtonClickListener(View.OnClickListener listener) {
        leftListener = listener;
        return this;
    }

    public ListPopup setRightButtonText(CharSequence text) {
        rightText = text;
        return this;
    }

    public ListPopup setRightButtonTextColor(int color) {
        rightColor = color;
        return this;
    }

    public ListPopup setRightButtonClickListener(View.OnClickListener listener) {
        rightListener = listener;
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public List<HMItem> getSelectedItems() {
        List<HMItem> selected = new ArrayList<>();
        for (HMItem item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void clearSelectedItems() {
        for (HMItem item : items) {
            item.setSelected(false);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showListPopup(List<HMItem> hmItems) {
        // The given list is kept, not copied, so choices change the caller's own items; null
        // becomes an empty list.
        items = hmItems != null ? hmItems : new ArrayList<HMItem>();
        CharSequence[] titles = new CharSequence[items.size()];
        boolean[] checked = new boolean[items.size()];
        int checkedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).getTitle();
            checked[i] = items.get(i).isSelected();
            // Single choice opens with the first selected item checked: flags false, true, true
            // check row 1; -1 checks no row.
            if (checked[i] && checkedIndex < 0) {
                checkedIndex = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setCancelable(config.isCancelable());
        if (config.isMultiSelection()) {
            builder.setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface d, int which, boolean isChecked) {
                    // A check made when the cap is reached is undone on screen and the item stays
                    // unselected: with a maximum of 2 and two selected, a third tap is reverted.
                    // Unchecking always goes through.
                    if (isChecked && getSelectedItems().size() >= maxItemCount) {
                        ((AlertDialog) d).getListView().setItemChecked(which, false);
                        return;
                    }
                    items.get(which).setSelected(isChecked);
                }
            });
        } else {
            builder.setSingleChoiceItems(titles, checkedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Exactly one item ends up selected, the tapped one.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(i == which);
                    }
                    if (config.isDismissAfterSelect()) {
                        d.dismiss();
                    }
                }
            });
        }
        // The left button needs a text and a config with at least one button; the right one needs
        // a text and at least two.
        if (config.getButtonNumber() >= 1 && leftText != null) {
            // The null listener is a placeholder; the real handling is bound in onShow.
            builder.setNegativeButton(leftText, null);
        }
        if (config.getButtonNumber() >= 2 && rightText != null) {
            builder.setPositiveButton(rightText, null);
        }
        dialog = builder.create();
        // Buttons exist only once the dialog is shown, so colours and handlers are applied here.
        // Setting the button's own OnClickListener replaces the dialog's handler, so a tap no
        // longer closes the dialog by itself.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                bindButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), leftColor, leftListener);
                bindButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), rightColor, rightListener);
            }
        });
        dialog.show();
    }

    private void bindButton(Button button, int color, final View.OnClickListener listener) {
        // A button not added to the builder comes back null and is skipped.
        if (button == null) {
            return;
        }
        if (color != 0) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    // Without a listener the tap falls back to closing the dialog.
                    dismiss();
                }
            }
        });
    }
}
