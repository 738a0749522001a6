/*
 * Holds a remote's KKIr keys for a RecyclerView in which they are dragged into order, each drawn
 * as a centred TextView showing its name. The list is kept by reference, not copied, so moving
 * items within it reorders the tiles. getSequenceData then renumbers the keys from their positions
 * and builds the rows to upload.
 */
package com.zenlavex.homemate.device.infrared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.homemate.bo.KKIr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The learned keys of a remote as tiles to drag into order. getSequenceData gives the order to
 * upload: one row per key with its kkIrId and sequence (its position, from 1).
 */
public class KKIrSortAdapter extends RecyclerView.Adapter<KKIrSortAdapter.KeyHolder> {
    private final Context context;
    private List<KKIr> kkIrs;

    public KKIrSortAdapter(Context context, List<KKIr> kkIrs) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and updateSequence never see null.
        this.kkIrs = kkIrs == null ? new ArrayList<KKIr>() : kkIrs;
    }

    public void setData(List<KKIr> kkIrs) {
        this.kkIrs = kkIrs == null ? new ArrayList<KKIr>() : kkIrs;
        notifyDataSetChanged();
    }

    /**
     * Numbers the keys in the order shown.
     */
    public void updateSequence() {
        // Sequences start at 1: three keys shown as B, A, C get B=1, A=2, C=3, overwriting any
        // earlier sequence on each KKIr.
        for (int i = 0; i < kkIrs.size(); i++) {
            kkIrs.get(i).setSequence(i + 1);
        }
    }

    public ArrayList<HashMap<String, String>> getSequenceData() {
        // The keys are renumbered first, so the rows match the order on screen even if the caller
        // never called updateSequence.
        updateSequence();
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        for (KKIr kkIr : kkIrs) {
            HashMap<String, String> row = new HashMap<>();
            row.put("kkIrId", kkIr.getKkIrId());
            row.put("sequence", String.valueOf(kkIr.getSequence()));
            data.add(row);
        }
        return data;
    }

    @Override
    public KeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // 16 dp of padding converted to pixels: on a density-2 screen this is 32 px, and the cast
        // drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new KeyHolder(view);
    }

    @Override
    public void onBindViewHolder(KeyHolder holder, int position) {
        ((TextView) holder.itemView).setText(kkIrs.get(position).getfName());
    }

    @Override
    public int getItemCount() {
        return kkIrs.size();
    }

    static class KeyHolder extends RecyclerView.ViewHolder {
        KeyHolder(View itemView) {
            super(itemView);
        }
    }
}
