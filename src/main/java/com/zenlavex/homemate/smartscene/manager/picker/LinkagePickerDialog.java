/*
 * Drives the two-wheel popup. setOptions stores the item lists, the starting positions and the
 * caller's device, panel position and key number. showWithTitle shows the items' names, and
 * onConfirm turns the confirmed positions back into items and passes them, with the stored
 * context, to onSelect. onSelect and onCancelClick do nothing here; users of the class override
 * them to receive the choice.
 */
package com.zenlavex.homemate.smartscene.manager.picker;

import android.app.Activity;
import android.content.Context;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.view.custom.wheelview.WheelBo;
import com.zenlavex.homemate.view.popup.TwoWheelPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an automation condition on two wheels (what happens, and where or how much); confirm
 * reports both choices with the device and key the picker was set up for.
 */
public class LinkagePickerDialog extends TwoWheelPopup {
    private int leftPos;
    private int rightPos;
    private List<WheelBo> leftItems;
    private List<WheelBo> rightItems;
    private Device device;
    private int panelPosition;
    private int keyNum;

    public LinkagePickerDialog(Context context) {
        // The context must be an Activity; anything else makes this cast throw ClassCastException.
        super((Activity) context);
    }

    /**
     * Must be called before showWithTitle, which builds its name lists from these item lists.
     */
    public void setOptions(int leftPos, int rightPos, List<WheelBo> leftItems, List<WheelBo> rightItems,
                           Device device, int panelPosition, int keyNum) {
        this.leftPos = leftPos;
        this.rightPos = rightPos;
        this.leftItems = leftItems;
        this.rightItems = rightItems;
        this.device = device;
        this.panelPosition = panelPosition;
        this.keyNum = keyNum;
    }

    public void showWithTitle(String title) {
        // Only names reach the popup, while keys stay in the items and are read back in onConfirm.
        showWheels(title, names(leftItems), leftPos, names(rightItems), rightPos);
    }

    @Override
    protected void onConfirm(int leftIndex, int rightIndex) {
        // Both positions must lie inside their lists, since List.get throws for any other index.
        onSelect(leftIndex, leftItems.get(leftIndex), rightIndex, rightItems.get(rightIndex), device, panelPosition, keyNum);
    }

    public void onSelect(int selectedLeftPos, WheelBo leftBo, int selectedRightPos, WheelBo rightBo, Device device,
                         int panelPosition, int keyNum) {
    }

    public void onCancelClick() {
    }

    private static List<String> names(List<WheelBo> items) {
        List<String> names = new ArrayList<>();
        for (WheelBo item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
