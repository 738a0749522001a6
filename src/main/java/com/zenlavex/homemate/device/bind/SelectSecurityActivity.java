/*
 * Shows the security modes for the current family and returns the tapped one under
 * "security_order" with RESULT_OK. The "security_setting_type" extra chooses the mixpad list,
 * which has four items starting with "security card", or the common list, which has three.
 * buildModelItem turns each order string into an item with its name, icon and delay, and looks up
 * the security id in SecurityDao for outside and inside security. The item passed in under
 * "security_order" is given to the adapter as the current selection.
 */
package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.SecurityModelItem;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.SecurityDao;
import com.zenlavex.homemate.smartscene.adapter.SecurityActionAdapter;
import com.zenlavex.homemate.smartscene.adapter.SecurityMixpadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：选择安防模式
 *
 */
public class SelectSecurityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView modelListView;
    private List<SecurityModelItem> items = new ArrayList<SecurityModelItem>();
    private SecurityActionAdapter modelAdapter;
    private SecurityMixpadAdapter mixpadAdapter;
    private SecurityModelItem selectedItem;
    /**
     * Overwritten in initData by the intent extra, which then has equals called on it, so the
     * extra must be supplied.
     */
    private String settingType = "security_setting_type_common";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_security);

        findViews();

        initData();
    }

    private void findViews() {
        modelListView = (ListView) findViewById(R.id.lv_security_model);
    }

    private void initData() {
        selectedItem = (SecurityModelItem) getIntent().getSerializableExtra("security_order");
        settingType = getIntent().getStringExtra("security_setting_type");

        // Only an exact match selects the mixpad list; any other value gets the common list.
        if (settingType.equals("security_setting_type_mixpad")) {
            setupMixpadList();
        } else {
            setupCommonList();
        }
        modelListView.setOnItemClickListener(this);
    }

    private void setupCommonList() {
        // Items are added in display order, so a list position maps directly to the index in
        // items.
        SecurityModelItem outsideSecurityItem = buildModelItem(familyId, "outside security", false);
        SecurityModelItem insideSecurityItem = buildModelItem(familyId, "inside security", false);
        SecurityModelItem cancelSecurityItem = buildModelItem(familyId, "cancel security", false);
        items.add(outsideSecurityItem);
        items.add(insideSecurityItem);
        items.add(cancelSecurityItem);
        modelAdapter = new SecurityActionAdapter(this, items, selectedItem);
        modelListView.setAdapter(modelAdapter);
    }

    private void setupMixpadList() {
        SecurityModelItem securityCardItem = buildModelItem(familyId, "security card", true);
        SecurityModelItem outsideSecurityItem = buildModelItem(familyId, "outside security", true);
        SecurityModelItem insideSecurityItem = buildModelItem(familyId, "inside security", true);
        SecurityModelItem cancelSecurityItem = buildModelItem(familyId, "cancel security", true);
        items.add(securityCardItem);
        items.add(outsideSecurityItem);
        items.add(insideSecurityItem);
        items.add(cancelSecurityItem);
        mixpadAdapter = new SecurityMixpadAdapter(this, items, selectedItem);
        modelListView.setAdapter(mixpadAdapter);
    }

    private SecurityModelItem buildModelItem(String familyId,
                                             String security, boolean isMixpad) {
        SecurityModelItem item = new SecurityModelItem();
        item.setFamilyId(familyId);
        item.setSecurityOrder(security);

        // "security card" has a tip text and no security id; outside security uses SecurityDao
        // record 1 and delay 600; inside uses record 0; any other string is built as disarm. The
        // getSecurity results are dereferenced directly, so those records must exist for the
        // family.
        if (security.equals("security card")) {
            item.setSecurityName(getString(R.string.main_bottom_tab_security));
            item.setSecurityModelIconRes(R.drawable.icon_security);
            item.setSecurityTips(getString(R.string.mixpad_bind_security_tips));
            item.setDelayTime(0);
        } else if (security.equals("outside security")) { // 外出布防
            item.setSecurityName(getString(R.string.outhome_security));
            item.setSecurityId(SecurityDao.getInstance()
                    .getSecurity(familyId, 1)
                    .getSecurityId());
            // Same mode gets a different icon depending on whether it is for a mixpad.
            item.setSecurityModelIconRes(isMixpad ? R.drawable.icon_security_goout : R.drawable.icon_outs);
            item.setDelayTime(600);

        } else if (security.equals("inside security")) { // 在家布防
            item.setSecurityName(getString(R.string.inhome_security));
            item.setSecurityId(SecurityDao.getInstance()
                    .getSecurity(familyId, 0)
                    .getSecurityId());
            item.setSecurityModelIconRes(isMixpad ? R.drawable.icon_security_home : R.drawable.icon_inhomes);
            item.setDelayTime(0);
        } else {// 撤防
            item.setSecurityName(getString(R.string.cancel_security));
            item.setSecurityModelIconRes(isMixpad ? R.drawable.icon_security_removal : R.drawable.icon_disarm);
            item.setDelayTime(0);
        }
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly; the adapter is updated before the activity finishes
        // with the result.
        selectedItem = items.get(position);
        if (settingType.equals("security_setting_type_mixpad")) {
            mixpadAdapter.setSelectedItem(selectedItem);
            mixpadAdapter.notifyDataSetChanged();
        } else {
            modelAdapter.setSelectedItem(selectedItem);
            modelAdapter.notifyDataSetChanged();
        }
        Intent intent = new Intent();
        intent.putExtra("security_order", selectedItem);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
