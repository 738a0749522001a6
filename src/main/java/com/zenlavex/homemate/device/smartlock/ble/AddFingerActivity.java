/*
 * Registers one fingerprint for a lock user, with the user, finger position and valid count taken
 * from the intent. Push reports from PropertyReportManager drive the steps. Status 0 sends
 * FingerAddRequest, 48 and 49 move the progress image, 37 shows a toast, and 1 deletes the finger
 * property and shows a failure dialog. After a successful add, the finished flag blocks back and
 * the finish button leads to member settings. The report listener is registered in onCreate and
 * removed in onDestroy, and also earlier on failure.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.BleCancelRequest;
import com.zenlavex.homemate.ble.FingerDeleter;
import com.zenlavex.homemate.ble.PropertyReportManager;
import com.zenlavex.homemate.ble.frame.DoorUserBindUtils;
import com.zenlavex.homemate.ble.listener.AddFingerReportListener;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.lock.response.AddFingerReport;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.model.DeviceParamSetter;
import com.zenlavex.homemate.model.lock.finger.FingerAddRequest;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.ButtonTextStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

public class AddFingerActivity extends BaseBleConnectActivity implements View.OnClickListener, AddFingerReportListener {
    private Button finishButton;
    /**
     * Set only after a successful add; once true, back does nothing.
     */
    private boolean finished;
    /**
     * Position 3 selects the emergency finger titles; it also selects the stored fingerprint field
     * and its label.
     */
    private int fingerPos;
    /**
     * Lock user id, used for the DAO lookup, the cancel and the delete.
     */
    private int authorizedId;
    private int validFingerNbr;
    private TextView tipsTextView;
    private NavigationBar navigationBar2;
    private ImageView fingerImage;
    private FingerAddRequest fingerAddRequest;
    private FingerDeleter fingerDeleter;
    /**
     * Five progress stages, indexed by the current valid count and capped at the last one.
     */
    private int[] fingerImages = {R.drawable.pic_t1_fingerprint_0, R.drawable.pic_t1_fingerprint_1, R.drawable.pic_t1_fingerprint_2,
            R.drawable.pic_t1_fingerprint_3, R.drawable.pic_t1_fingerprint_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger);
        // Each intent extra defaults to 0 when absent.
        authorizedId = getIntent().getIntExtra("authorizedId", 0);
        fingerPos = getIntent().getIntExtra("ble_finger_pos", 0);
        validFingerNbr = getIntent().getIntExtra("ble_finger_valid_nbr", 0);
        // Registered before any report can arrive; onReport is the callback, and onDestroy removes
        // it.
        PropertyReportManager.getInstance().registerPropertyReportListener(this);
        ensureBleScanner();
    }

    @Override
    public void onReport(AddFingerReport report) {
        if (report != null) {
            int status = report.getStatus();
            switch (status) {
                case 0: //保存指纹信息（开始录入）
                    startAddFinger(report);
                    break;
                case 1: //指纹录入失败
                    DebugLog.getLockLog().debug("指纹录入失败");
                    // Stops further reports first, then deletes any partly stored finger and shows
                    // the failure dialog, which closes the screen.
                    PropertyReportManager.getInstance().unregisterPropertyReportListener(this);
                    initConnectHelper();
                    showFailDialog(getString(R.string.dialog_content_ble_lock_finger_fail));
                    break;
                case 37://指纹已存在
                    ToastUtil.showToast(getString(R.string.dialog_content_ble_lock_finger_exist));
                    break;
                case 48: //当前指纹录入成功
                    DebugLog.getLockLog().debug("当前指纹录入成功" + report.getCur_valid_nbr());
                    // Both 48 and 49 show the lock's current valid count; only the logged text
                    // differs.
                    updateFingerImage(report.getCur_valid_nbr(), status);
                    break;
                case 49: //当前指纹录入失败
                    DebugLog.getLockLog().debug("当前指纹录入失败" + report.getCur_valid_nbr());
                    updateFingerImage(report.getCur_valid_nbr(), status);
                    break;
            }
        }
    }

    private void ensureBleScanner() {
        fingerImage = (ImageView) findViewById(R.id.iv_add_finger);
        navigationBar2 = (NavigationBar) findViewById(R.id.navigationBar);
        // fontColor is an inherited field; when it is empty, the bar keeps its default text color.
        if (!StringUtil.isEmpty(fontColor)) {
            navigationBar2.setLeftTextColor(Color.parseColor(fontColor));
        }
        finishButton = (Button) findViewById(R.id.btnFinish);
        tipsTextView = (TextView) findViewById(R.id.tv_add_finger_tips);
        finishButton.setOnClickListener(this);
        // Position 3 selects the emergency title, and the tip text is the same in both cases.
        if (3 == fingerPos) {
            tipsTextView.setText(getString(R.string.ble_lock_add_common_finger_tips));
            navigationBar2.setCenterTitleText(getString(R.string.title_add_emergency_finger));
        } else {
            tipsTextView.setText(getString(R.string.ble_lock_add_common_finger_tips));
            navigationBar2.setCenterTitleText(getString(R.string.title_add_common_finger));
        }
    }

    @Override
    protected void onBleReady() {
        super.onBleReady();
        // Calls the inherited showDialog once the base class reports BLE ready.
        showDialog();
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Before success, back closes the tips page, cancels the lock request for this user and
        // closes this screen. After success, back is ignored, so only the finish button leaves.
        if (!finished) {
            ActivityStack.getInstance().finishActivityByName(AddFingerTipsActivity.class.getName());
            BleCancelRequest.cancel(authorizedId);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                // Passes the device and a fresh DoorUserBind read from the DAO, so member settings
                // get the record as it is now stored.
                Intent intent = new Intent();
                intent.putExtra("device", device);
                intent.putExtra("ble_door_user", DoorUserBindDao.getInstance().getDoorUserBind(device.getExtAddr(), authorizedId));
                ActivityJumper.jump(this, BleLockMemberSetActivity.class, intent);
                finish();
                break;
        }
    }

    private void initConnectHelper() {
        // Deletes this position's fingerprint field for the user. On a delete the stored T1 user
        // update time takes the returned time; a property delete is only logged.
        fingerDeleter = new FingerDeleter();
        fingerDeleter.setListener(new FingerDeleter.DeleteListener() {
            @Override
            public void onDeleted(int errorCode, long updateTime) {
                DeviceParamSetter.updateT1UserUpdateTime(device.getExtAddr(), updateTime);
                DebugLog.getLockLog().debug("the delete result is:" + errorCode);
            }

            @Override
            public void onPropertyDeleted(int errorCode, String propertyField, long updateTime) {
                DebugLog.getLockLog().debug("the delete property result is:" + errorCode);
            }
        });
        fingerDeleter.deleteFinger(authorizedId, DoorUserBindUtils.getFingerprintField(fingerPos));
    }

    private void startAddFinger(AddFingerReport report) {
        // The report timestamp is used as the update time, and it is 0 when no report is given.
        long updateTime = 0;
        if (report != null) {
            updateTime = report.getTimestamp();
        }
        final DoorUserBind doorUserBind = DoorUserBindDao.getInstance().getDoorUserBind(device.getExtAddr(), authorizedId);
        // The field name and title both come from fingerPos, so they match the position shown in
        // the title.
        String property = DoorUserBindUtils.getFingerprintField(fingerPos);
        String propertyValue = LockLabelHelper.getFingerTitle(fingerPos);
        fingerAddRequest = new FingerAddRequest();

        final long finalUpdateTime = updateTime;
        fingerAddRequest.setListener(new FingerAddRequest.AddResultListener() {
            @Override
            public void onAddResult(int errorCode) {
                if (errorCode == 0) {
                    if (3 == fingerPos) {
                        tipsTextView.setText(getString(R.string.ble_lock_add_emergency_finger_success));
                    } else {
                        tipsTextView.setText(getString(R.string.ble_lock_add_common_finger_success));
                    }
                    // The stored update time changes only after the lock accepts the add.
                    DeviceParamSetter.updateT1UserUpdateTime(doorUserBind.getExtAddr(), finalUpdateTime);
                    updateFingerImage(0, 0);
                    // Hides and disables the cancel text so the only way forward is the finish
                    // button.
                    navigationBar2.getLeftTextView().setVisibility(View.GONE);
                    navigationBar2.getLeftTextView().setClickable(false);
                    finished = true;
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    // On failure, the finger property is deleted before the dialog closes the
                    // screen.
                    initConnectHelper();
                    showFailDialog(getString(R.string.dialog_content_ble_lock_finger_fail));
                }
            }
        });
        fingerAddRequest.addFinger(doorUserBind, property, propertyValue, updateTime);
    }

    private void updateFingerImage(int validNbr, int status) {
        // Status 0 shows the last stage. Otherwise the count is capped: a count of 2 shows index
        // 2, and 7 shows index 4.
        if (status == 0) {
            fingerImage.setImageResource(fingerImages[fingerImages.length - 1]);
        } else {
            int max = fingerImages.length - 1;
            int position = validNbr > max ? max : validNbr;
            fingerImage.setImageResource(fingerImages[position]);
        }
    }

    @Override
    protected void onDestroy() {
        PropertyReportManager.getInstance().unregisterPropertyReportListener(this);
        super.onDestroy();
    }

    /**
     * Reuses one inherited dialog, dismisses whatever it showed and makes it non-cancelable, so
     * the button, which closes the screen, is the only way out.
     */
    private void showFailDialog(String message) {
        if (dialog == null) {
            dialog = new CustomizeDialog(this);
        }
        dialog.dismiss();
        dialog.setCancelable(false);
        dialog.showSingleBtnDialog(message, ButtonTextStyle.CONFIRM_BTN, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                finish();
            }
        });
    }
}
