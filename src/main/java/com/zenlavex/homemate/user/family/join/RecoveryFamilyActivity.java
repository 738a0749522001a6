/*
 * Lists the families passed in by name. Tapping one sends a recovery request for it with the user
 * ID inherited from BaseActivity, showing the dialog until the result arrives. On success,
 * FamilySwitch logs in to that family, makes it current and opens MainActivity, finishing this
 * screen. On failure, the error code is shown and the list stays open. The families list and the
 * adapter's names are kept in the same order, so a tapped position indexes both.
 */
package com.zenlavex.homemate.user.family.join;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.family.RecoveryFamilyModel;
import com.zenlavex.homemate.user.family.add.FamilyAddActivity;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The deleted families that can be recovered ("family_list_key"); tapping one recovers it.
 */
public class RecoveryFamilyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * This is the activity's own copy of the extra's list, in the same order as the names shown.
     */
    private List<Family> families = new ArrayList<>();
    private RecoveryFamilyModel recoveryFamilyModel;
    /**
     * It is set on each tap and read when a result arrives, so it always holds the most recently
     * tapped family.
     */
    private String recoveringFamilyId;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_family);
        // The cast is unchecked. A missing extra leaves the list empty, and the screen shows no
        // rows.
        List<Family> list = (List<Family>) getIntent().getSerializableExtra("family_list_key");
        if (list != null) {
            families.addAll(list);
        }
        // The names are built in the same order as families, so position 2 in the list view is
        // families.get(2).
        List<String> names = new ArrayList<>();
        for (Family family : families) {
            names.add(family.getFamilyName());
        }
        ListView listView = (ListView) findViewById(R.id.lv_recovery_family);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (recoveryFamilyModel == null) {
            recoveryFamilyModel = new RecoveryFamilyModel() {
                @Override
                public void onRecoveryResult(BaseEvent event) {
                    dismissDialog();
                    if (event.isSuccess()) {
                        FamilyAddActivity.FamilySwitch.showFamily(RecoveryFamilyActivity.this, recoveringFamilyId);
                    } else {
                        ToastUtil.showErrorCode(event.getResult());
                    }
                }
            };
        }
        // The ID is stored before the request is sent so the callback can read it when the result
        // comes back.
        recoveringFamilyId = families.get(position).getFamilyId();
        showDialogNow();
        recoveryFamilyModel.requestRecovery(userId, recoveringFamilyId);
    }
}
