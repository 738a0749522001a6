/*
 * Lets the user rename the open, stop and close keys of the device passed in the intent, then
 * saves the names. The three DeviceIr rows are read from the local DAO. If any is missing,
 * LoadTableManager reloads the family's deviceIr table once, and onLoadResult rebuilds the page on
 * success or closes it otherwise. initViews builds one editor per row, and each editor writes its
 * text straight into its DeviceIr, so the shared deviceIrs list holds the names as typed. The
 * title bar's right button is disabled while any name is empty; pressing it hands the list to a
 * CustomKeySaver, whose callback closes the page on result 0.
 */
package com.zenlavex.homemate.device.bind;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.model.CustomKeySaver;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.custom.LineView;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class EditCustomBoxKeyActivity extends BaseActivity implements LoadTableManager.LoadTableListener {
    private NavigationBar navigationBar;
    private Device device;
    private LinearLayout keyContainer;
    /**
     * Holds the open, stop and close keys in that order, or nothing while a reload is pending; the
     * editors and the saver work on these same objects.
     */
    private List<DeviceIr> deviceIrs;
    /**
     * Created on the first save and reused for later saves.
     */
    private CustomKeySaver keySaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_custom_box_key);
        device = (Device) getIntent().getSerializableExtra("device");
        // Without a device there is nothing to edit, so the page closes at once.
        if (device == null) {
            DebugLog.getPageLogger().error("the device is null");
            finish();
        } else {
            // The title bar is needed while loading to disable saving when a key name is empty
            navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
            // The first pass uses false so that a missing row triggers one table reload. If a
            // reload is pending the list is empty, and initViews builds no rows until onLoadResult
            // runs it again.
            loadDeviceIrs(false);
            initViews();
        }
    }

    /**
     * 加载本地DeviceIr数据
     */
    private void loadDeviceIrs(boolean reReaded) {
        deviceIrs = new ArrayList<>();
        DeviceIr openKey = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(),
                "open");
        DeviceIr stopKey = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(), "stop");
        DeviceIr closeKey = DeviceIrDao.getInstance().queryByDeviceAndCommand(device.getDeviceId(),
                "close");
        // All three commands are required; if even one is missing, the row set counts as
        // incomplete.
        if (openKey != null && stopKey != null && closeKey != null) {
            deviceIrs.add(openKey);
            deviceIrs.add(stopKey);
            deviceIrs.add(closeKey);

            // Only disables here; the button is enabled again from the text listener once every
            // name is filled.
            if (hasEmptyKeyName()) {
                navigationBar.getRightTextView().setEnabled(false);
                navigationBar.setRightTextColor(ContextCompat.getColor(getApplicationContext(), R.color
                        .edit_text_unable));
            }
        } else if (!reReaded) {
            DebugLog.getPageLogger().verbose("本地表中有数据为空，重新去读表同步数据");
            // The listener is registered before the load starts so the result reaches
            // onLoadResult; onDestroy removes it.
            LoadTableManager.getInstance(mAppContext).addLoadListener(this);
            LoadTableManager.getInstance(mAppContext).loadTable(LoadParam.getLoadFamilySingleTableParam
                    (mAppContext, familyId, "deviceIr"));
        } else {
            // A second read that still lacks a key shows error code 1 and closes the page, which
            // stops the reload from looping.
            DebugLog.getPageLogger().error("重新读表仍为空，关掉该页面");
            ToastUtil.showErrorCode(1);
            finish();
        }
    }

    private void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);

        keyContainer = (LinearLayout) findViewById(R.id.ll_custom_key);
        // initViews runs again after a reload, and clearing first keeps the rows from being added
        // twice.
        keyContainer.removeAllViews();
        int size = 0;
        if (deviceIrs != null) {
            size = deviceIrs.size();
        }
        for (int i = 0; i < size; i++) {
            final DeviceIr deviceIr = deviceIrs.get(i);
            EditTextWithCompound editTextWithCompound = new EditTextWithCompound(this);
            // The rows share one id and keep no view state: each build takes the names from deviceIrs.
            editTextWithCompound.setId(R.id.et_key_name);
            editTextWithCompound.setSaveEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.list_item_height));
            editTextWithCompound.setLayoutParams(params);
            editTextWithCompound.setGravity(Gravity.CENTER_VERTICAL);
            editTextWithCompound.setPaddingLeft((int) getResources().getDimension(R.dimen.padding_x4));
            editTextWithCompound.setPaddingRight((int) getResources().getDimension(R.dimen.padding_x4));
            editTextWithCompound.setTextSize(16);
            editTextWithCompound.hideDeleteDrawable(true);
            editTextWithCompound.setRightfulBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color
                    .white));
            editTextWithCompound.setNeedRestrict(false);
            // Key names are capped at 16 characters.
            editTextWithCompound.setMaxLength(16);
            editTextWithCompound.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

            if (deviceIr != null) {
                editTextWithCompound.setText(deviceIr.getKeyName());
                // Puts the cursor after the existing name.
                editTextWithCompound.setSelection(editTextWithCompound.getText().length());
                editTextWithCompound.setTag(deviceIr);
            }
            editTextWithCompound.setOnTextChangeListener(new EditTextWithCompound.OnTextChangeListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (deviceIr != null) {
                        // Writes into the DeviceIr held in deviceIrs, so saving sends the edited
                        // names without reading the views back.
                        deviceIr.setKeyName(s.toString());
                    }
                    // Checks every row after each edit: clearing any name disables saving, and
                    // filling the last empty one enables it in the font color from AppSettingUtil.
                    if (hasEmptyKeyName()) {
                        navigationBar.getRightTextView().setEnabled(false);
                        navigationBar.setRightTextColor(ContextCompat.getColor(getApplicationContext(), R.color
                                .edit_text_unable));
                    } else {
                        navigationBar.getRightTextView().setEnabled(true);
                        String rightColor = AppSettingUtil.getFontColor();
                        navigationBar.setRightTextColor(Color.parseColor(rightColor));
                    }
                }
            });
            keyContainer.addView(editTextWithCompound);

            // Separators go only between rows; with three keys the container holds row, line, row,
            // line, row, which is five children.
            if (i != size - 1) {
                LineView lineView = new LineView(this);
                keyContainer.addView(lineView);
            }
        }
    }

    /**
     * 判断DeviceIr的名字有无空的，有一个为true
     */
    private boolean hasEmptyKeyName() {
        // A null or empty list counts as having an empty name, so saving stays disabled when there
        // are no keys.
        if (!CollectionUtil.isEmpty(deviceIrs)) {
            for (int i = 0; i < deviceIrs.size(); i++) {
                if (TextUtils.isEmpty(deviceIrs.get(i).getKeyName())) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBarRightClick(View v) {
        super.onBarRightClick(v);
        // The dialog shown here is dismissed in onSaveResult, whatever the result.
        showDialog();
        initKeySaver();
        keySaver.save(userName, device.getUid(), deviceIrs);
    }

    private void initKeySaver() {
        if (keySaver == null) {
            keySaver = new CustomKeySaver(mContext) {
                @Override
                public void onSaveResult(String target, long sessionId, int result) {
                    EditCustomBoxKeyActivity.this.dismissDialog();
                    // Result 0 means success and closes the page; any other value is shown as an
                    // error code, and the page stays open so the user can retry.
                    if (result == 0) {
                        EditCustomBoxKeyActivity.this.finish();
                    } else {
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
        }
    }

    @Override
    public void onLoadResult(LoadTarget loadTarget, boolean result, int failReason) {
        // Results for other tables are ignored while waiting for the deviceIr table.
        if (loadTarget != null && !"deviceIr".equals(loadTarget.tableName)) {
            return;
        }
        // Rebuilds only if the page is alive, the result is true and there is no fail reason. For
        // example, result false with failReason 0 closes the page without a toast.
        if (!isFinishingOrDestroyed() && failReason == 0 && result && loadTarget != null) {
            DebugLog.getTableLoadLogger().info(loadTarget.tableName + "读表完成");
            // Passing true makes a still-missing key close the page instead of starting another
            // reload.
            loadDeviceIrs(true);
            initViews();
        } else {
            if (failReason != 0) {
                ToastUtil.showErrorCode(failReason);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener added when the keys are read again is removed here, so load results stop
        // arriving after destruction.
        LoadTableManager.getInstance(mAppContext).removeLoadListener(this);
    }
}
