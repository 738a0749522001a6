/*
 * Fragment screen for granting someone temporary unlock rights on a smart lock: it collects a
 * name, an optional phone number, a once-or-many-times mode and a validity period, then asks
 * LockAuthManager to perform the grant. LockAuthManager is created in initData and receives the
 * device, each picker choice and the final request, and it calls back through the AuthLockView
 * methods here (showLockInfo, showRecentUsers, onPhoneRecordSelected, onAuthResult). The name
 * field's hint holds the lock's default user name and acts as the fallback value. savedNames
 * records names filled in from picked contacts so they can later be told apart from names the user
 * typed. On success the screen moves to AuthInfoFragment.
 */
package com.zenlavex.homemate.device.smartlock.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.base.NewBaseFragment;
import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.lock.BleLockAuthUnLock;
import com.zenlavex.homemate.device.smartlock.auth.contract.AuthLockView;
import com.zenlavex.homemate.permission.ContactPermissionListener;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.roomfloor.widget.dialog.ActionBottomDialog;
import com.zenlavex.homemate.roomfloor.widget.dialog.ItemClickListener;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.TimeFormatUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.ViewUtil;
import com.zenlavex.homemate.view.custom.EditTextWithCompound;
import com.zenlavex.homemate.view.popup.LockTimeSelectPopup;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AuthLockFragment extends NewBaseFragment implements AuthLockView, LockTimeSelectPopup.ITimeListener {
    @BindView(R.id.ll_content)
    LinearLayout mContentLayout;//主布局
    @BindView(R.id.ll_name)
    LinearLayout mNameLayout;//姓名
    @BindView(R.id.ll_phone)
    LinearLayout mPhoneLayout;//电话
    @BindView(R.id.ll_auth_mode)
    LinearLayout mAuthModeLayou;//授权方式
    @BindView(R.id.ll_auth_validity)
    LinearLayout mAuthValidityLayout;//授权时间
    @BindView(R.id.btnAuth)
    Button mAuthBtn;//授权按钮

    @BindView(R.id.et_name)
    EditTextWithCompound mNameEditText;

    @BindView(R.id.iv_lock_userMember_icon)
    ImageView mPhoneImage;
    @BindView(R.id.tv_phone_name)
    TextView mPhoneNameTextView;
    @BindView(R.id.phoneEditText)
    EditTextWithCompound mPhoneEditText;

    @BindView(R.id.ll_sub_auth_mode)
    LinearLayout mAuthModeSubLayou;
    @BindView(R.id.tv_auth_mode)
    TextView mAuthModeTextView;
    @BindView(R.id.ll_sub_auth_validity)
    LinearLayout mAuthValiditySubLayout;
    @BindView(R.id.tv_auth_validity)
    TextView mAuthValidityTextView;

    @BindView(R.id.tv_recent_user1)
    TextView mRecentUser1;
    @BindView(R.id.tv_recent_user2)
    TextView mRecentUser2;
    @BindView(R.id.tv_recent_user3)
    TextView mRecentUser3;
    @BindView(R.id.lockTipView)
    View mRecentUserView;
    @BindView(R.id.textTip)
    TextView mPhoneTipText;

    private String[] timeOptions;
    private LockAuthManager controller;

    /**
     * Set to true whenever the contact picker returns, even when cancelled, and cleared again in
     * onStop; read from outside through isContactPicked.
     */
    private boolean contactPicked = false;
    private PermissionListener contactPermissionListener;

    /**
     * Contact names that onPhoneRecordSelected has put into the name field; a name in this set may
     * be overwritten by the next contact or reverted to the hint when the phone becomes invalid,
     * while a typed name is left alone.
     */
    private Set<String> savedNames = new HashSet<>();

    /**
     * Kept in a field so its own item listener can dismiss it; a new dialog is built each time the
     * picker opens.
     */
    private ActionBottomDialog modePicker;

    private ActionBottomDialog validityPicker;

    /**
     * Epoch milliseconds of the custom validity end; seeds the time popup and changes only when
     * onTimeReturn accepts a time.
     */
    private long validityMillis = 0;

    @Override
    protected View createContentView() {
        // Inflated without a parent, so the layout's root attributes are not applied against a
        // container; binding must happen before initData because showLockInfo may touch the bound
        // views.
        LinearLayout globalView = (LinearLayout) LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_auth_lock, null);
        ButterKnife.bind(this, globalView);
        initData();
        return globalView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The device comes from the "device" argument and is then swapped for the cached copy from
        // DeviceDao when one exists, so the controller starts with the stored state rather than
        // the serialized snapshot.
        device = (Device) getArguments().getSerializable("device");
        if (device != null) {
            Device cacheDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
            if (cacheDevice != null) {
                device = cacheDevice;
            }
        }
        if (device == null) {
            DebugLog.getCommAlt().error("device is null.");
            goBack();
        }
        DebugLog.getCommAlt().debug(device);
        String hours = getResources().getString(R.string.time_hours);
        // Option order matters: showValidityPicker maps positions 0 to 3 onto 4, 8, 24 hours and
        // the custom choice, so reordering this array breaks that mapping.
        timeOptions = new String[]{"4" + hours, "8" + hours, "24" + hours, getResources().getString(R.string.intelligent_scene_custom)};
        controller = new LockAuthManager(getBaseActivity(), device, this);
        // initTempAuth is expected to drive the showLockInfo and showRecentUsers callbacks that
        // fill the form.
        controller.initTempAuth();
        //选择通讯录联系人时权限判断
        contactPermissionListener = new ContactPermissionListener(getBaseActivity(),"", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            // The device is refreshed from the cache on every resume and handed to the controller,
            // so a change made while this screen was in the background is picked up.
            Device cacheDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
            if (cacheDevice != null) {
                device = cacheDevice;
            }
            controller.setDevice(device);
        }
    }

    @Override
    public void showLockInfo(BleLockAuthUnLock lock) {
        // lockUserName and the name field's text and hint all start as the lock's user name; the
        // hint later serves as the default when the field is emptied.
        lockUserName = lock.getUserName();
        Drawable tran = getResources().getDrawable(R.drawable.tran);
        mNameEditText.setMaxLength(32);
        mNameEditText.setBackgroundDrawable(tran);
        mNameEditText.setRightfulBackgroundDrawable(tran);
        mPhoneEditText.setBackgroundDrawable(tran);
        mPhoneEditText.setRightfulBackgroundDrawable(tran);
        // The phone field is limited to 11 characters; setType(1) is a custom widget mode whose
        // meaning is defined in EditTextWithCompound.
        mPhoneEditText.setType(1);
        mPhoneEditText.setMaxLength(11);
        mNameEditText.setOnEditFocusChangeListener(new EditTextWithCompound.OnEditFocusChangeListener() {
            @Override
            public void onEditFocusChange(View v, boolean hasFocus) {
                DebugLog.getCommAlt().debug("hasFocus:"+hasFocus);
                // Losing focus with an empty name refills it from the hint, so the field never
                // stays blank.
                if (!hasFocus) {
                    restoreNameHint();
                }
            }
        });
        mPhoneEditText.setOnTextChangeListener(new EditTextWithCompound.OnTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                String phoneNumber = editable.toString();
                // When the number stops being a valid phone, a name that was auto-filled from a
                // contact (in savedNames) is reverted to the hint; a name the user typed is kept.
                if (!StringUtil.isValidPhone(phoneNumber)) {
                    mPhoneNameTextView.setVisibility(View.GONE);
                    String userName = mNameEditText.getText().toString();
                    if (savedNames.contains(userName)) {
                        CharSequence phoneHint = mNameEditText.getHint();
                        mNameEditText.setText(phoneHint);
                        try {
                            mNameEditText.setSelection(mNameEditText.getText().toString().trim().length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mNameEditText.setText(lock.getUserName());
        mNameEditText.setHint(lock.getUserName());
        // The phone row and its tip show only in the China region; the recent-user click checks
        // this row's visibility before filling the phone.
        mPhoneLayout.setVisibility(controller.isChinaRegion() ? View.VISIBLE : View.GONE);
        mPhoneTipText.setVisibility(controller.isChinaRegion() ? View.VISIBLE : View.GONE);
        setPhoneNameVisible(false);
        // getNumber() == 1 means single-use; any other value is shown as many-times, matching the
        // values set in showAuthModePicker.
        mAuthModeTextView.setText(getString(lock.getNumber() == 1 ? R.string.auth_lock_type_once : R.string.auth_lock_type_many_times));
        // effectTime is counted in minutes here, so dividing by 60 gives hours, e.g. 1440 shows as
        // 24 followed by the hours label.
        mAuthValidityTextView.setText((lock.getEffectTime() / 60) + getString(R.string.time_hours));
        try {
            mNameEditText.setSelection(mNameEditText.getText().toString().trim().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills an empty name field with its non-empty hint and drops focus; it runs on focus loss
     * and at the start of every click so a cleared name is restored before anything reads it.
     */
    private void restoreNameHint() {
        if (TextUtils.isEmpty(mNameEditText.getText().toString())) {
            CharSequence phoneHint = mNameEditText.getHint();
            if (phoneHint != null) {
                String hint = phoneHint.toString();
                if (!TextUtils.isEmpty(hint)) {
                    mNameEditText.setText(hint);
                    mNameEditText.setSelection(hint.length());
                    mNameEditText.clearFocus();
                }
            }
        }
    }

    private void setPhoneNameVisible(boolean visible) {
        mPhoneNameTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRecentUsers(Map<String, String> recentUsers) {
        DebugLog.getCommAlt().debug("recentUsers:"+recentUsers);
        // Only the first three entries are displayed; later ones fall to the default branch. Each
        // view stores the name as text and the phone number as hint, and the click handler reads
        // them back from there.
        if (CollectionUtil.isEmpty(recentUsers)) {
            mRecentUserView.setVisibility(View.GONE);
        } else {
            mRecentUserView.setVisibility(View.VISIBLE);
            Set<Map.Entry<String, String>> entrySet = recentUsers.entrySet();
            int index = 0;
            for (Map.Entry<String, String> entry : entrySet) {
                String phoneName = entry.getKey();
                String phoneNumber = entry.getValue();
                TextView textView = null;
                switch (index) {
                    case 0:
                        textView = mRecentUser1;
                        textView.setText(phoneName);
                        textView.setHint(phoneNumber);
                        break;
                    case 1:
                        textView = mRecentUser2;
                        textView.setText(phoneName);
                        textView.setHint(phoneNumber);
                        break;
                    case 2:
                        textView = mRecentUser3;
                        textView.setText(phoneName);
                        textView.setHint(phoneNumber);
                        break;
                    default:
                        break;
                }
                index++;
            }
        }
    }

    @Override
    public void onPhoneRecordSelected(String phoneNumber, String phoneName) {
        DebugLog.getCommAlt().debug("Select phone record." +
                "phoneName:" + phoneName +
                ",phoneNumber:" + phoneNumber);
        // A valid number is accepted and its contact name shown beside it. The name field is
        // overwritten only when it is empty, was filled by an earlier contact, or still equals the
        // hint, and only when the contact has a name, so a typed name survives.
        if (StringUtil.isValidPhone(phoneNumber)) {
            if (!TextUtils.isEmpty(phoneName)) {
                savedNames.add(phoneName);
            }
            mPhoneEditText.setText(phoneNumber);
            if (TextUtils.isEmpty(phoneName)) {
                mPhoneNameTextView.setVisibility(View.GONE);
            } else {
                mPhoneNameTextView.setVisibility(View.VISIBLE);
                mPhoneNameTextView.setText(phoneName);
            }
            String userName = mNameEditText.getText().toString();
            if ((TextUtils.isEmpty(userName) ||
                    savedNames.contains(userName) ||
                    StringUtil.equalsHint(mNameEditText.getHint().toString(), userName))
                    && !TextUtils.isEmpty(phoneName)) {
                mNameEditText.setText(phoneName);
                try {
                    mNameEditText.setSelection(mNameEditText.getText().toString().trim().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An invalid number only shows a format error when it is non-empty, but the phone
            // field and name label are cleared in both cases.
            if (!TextUtils.isEmpty(phoneNumber)) {
                ToastUtil.showToastResId(R.string.user_phone_format_error1);
            }
            mPhoneEditText.setText("");
            mPhoneNameTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAuthResult(int result, AuthUnlockData authUnlockData, BaseBo baseBo) {
        // Dismisses the progress dialog shown before controller.authUnlock in onViewClicked.
        dismissDialog();
        // Result 0 opens AuthInfoFragment with the grant data and device; the user record goes
        // under "ble_door_user" when it is a DoorUserBind and under "doorUserData" otherwise. The
        // SMS tip is shown only when the grant carries a valid phone.
        if (result == 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("authUnlockData", authUnlockData);
            bundle.putSerializable("device", device);
            if (baseBo instanceof DoorUserBind) {
                bundle.putSerializable("ble_door_user", baseBo);
            } else {
                bundle.putSerializable("doorUserData", baseBo);
            }
            AuthInfoFragment fragment = new AuthInfoFragment();
            fragment.setArguments(bundle);
            startFragment(fragment);
            if (authUnlockData != null && StringUtil.isValidPhone(authUnlockData.getPhone())) {
                ToastUtil.showToastResId(R.string.lock_auth_success_sms_send_tip);
            }
        } else if (result == 367) {
            goBack();
        } else if (result == 29) {
            ToastUtil.showToast(getString(R.string.lock_add_tmp_pass_timeout));
        } else {
            ToastUtil.showErrorCode(result);
        }
    }

    /**
     * ButterKnife sends clicks from all these views to this one handler.
     */
    @OnClick({R.id.tv_recent_user1, R.id.tv_recent_user2, R.id.tv_recent_user3,
            R.id.iv_lock_userMember_icon, R.id.tv_auth_mode, R.id.ll_sub_auth_mode,
            R.id.tv_auth_validity, R.id.ll_sub_auth_validity, R.id.btnAuth, 2131297951})
    public void onViewClicked(View view) {
        DebugLog.getCommAlt().debug("Click " + view);
        // Runs before the switch so that every click, including the auth button, sees a restored
        // name rather than an empty field.
        restoreNameHint();
        switch (view.getId()) {
            case R.id.tv_auth_mode:
            case R.id.ll_sub_auth_mode:
                showAuthModePicker();
                break;
            case R.id.tv_auth_validity://授权时间
            case R.id.ll_sub_auth_validity://授权时间
                showValidityPicker();
                break;
            case R.id.iv_lock_userMember_icon:
                restoreNameHint();
                // Dexter checks READ_CONTACTS; a grant leads to onPermissionGranted, which opens
                // the contact picker.
                Dexter.withActivity(getBaseActivity())
                        .withPermission(Manifest.permission.READ_CONTACTS)
                        .withListener(contactPermissionListener)
                        .withErrorListener(new PermissionErrorListener())
                        .check();
                break;
            case R.id.btnAuth: {//授权开锁
                // If the controller reports the grant cannot proceed, the screen is closed instead
                // of sending anything.
                if (!controller.isAuthAvailable()) {
                    DebugLog.getCommAlt().warn("Counld not auth");
                    goBack();
                    return;
                }
                String phoneNumber = mPhoneEditText.getText().toString();
                // The phone is optional: an empty field skips validation, while a non-empty one is
                // stripped of spaces and must pass isValidPhone, e.g. "138 0000 0000" is checked
                // as "13800000000".
                if (!TextUtils.isEmpty(phoneNumber)) {
                    //去除空格
                    phoneNumber = phoneNumber.replaceAll(" ", "");
                    if (!StringUtil.isValidPhone(phoneNumber)) {
                        ToastUtil.showToast(getString(R.string.user_phone_format_error1));
                        return;
                    }
                }
                showDialog();
                String userName = resolveUserName();
                BleLockAuthUnLock lock = controller.prepareAuth(userName, phoneNumber);
                // isNameUnset is passed separately so the controller knows the name was derived
                // (phone or hint) rather than typed; resolveUserName leaves the field unchanged,
                // so both calls see the same text.
                controller.authUnlock(lock, isNameUnset());
                break;
            }
            case R.id.tv_recent_user1:
            case R.id.tv_recent_user2:
            case R.id.tv_recent_user3: {
                TextView recentUser = (TextView) view;
                // A hidden slot is ignored, since it may hold no recent user.
                if (recentUser.getVisibility() == View.VISIBLE) {
                    CharSequence phoneNameChar = recentUser.getText();
                    if (phoneNameChar != null) {
                        String phoneName = phoneNameChar.toString();
                        if (TextUtils.isEmpty(phoneName)) {
                            DebugLog.getCommAlt().warn("phoneNmae is empty.");
                            return;
                        }
                        mNameEditText.setText(phoneName);
                        // The phone number was stored in the view's hint by showRecentUsers, so it
                        // is read back from there and may be empty.
                        CharSequence phoneNumberChar = recentUser.getHint();
                        String phoneNumber = "";
                        if (phoneNumberChar != null) {
                            phoneNumber = phoneNumberChar.toString();
                        }
                        DebugLog.getCommAlt().debug("Select recent user." +
                                " phoneNumber:" + phoneNumber +
                                ",phoneName:" + phoneName);
                        try {
                            mNameEditText.setSelection(mNameEditText.getText().toString().trim().length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mPhoneLayout.getVisibility() == View.VISIBLE) {
                            //只有中国区域填充电话栏位
                            fillPhoneFromRecent(phoneNumber);
                        }
                        mPhoneNameTextView.setVisibility(View.GONE);
                    }
                } else {
                    DebugLog.getCommAlt().warn(recentUser + " is gone");
                }
                break;
            }
        }
    }

    /**
     * The stored number is normalized before validation; a number that still fails isValidPhone is
     * ignored and the phone field is left unchanged.
     */
    private void fillPhoneFromRecent(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = StringUtil.normalizePhone(phoneNumber);
            if (StringUtil.isValidPhone(phoneNumber)) {
                mPhoneEditText.setText(phoneNumber);
                try {
                    mPhoneEditText.setSelection(mPhoneEditText.getText().toString().trim().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        try {
            // Request code 1 ties this picker to the case 1 branch in onActivityResult; a launch
            // failure is only logged.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        }
    }

    @Override
    public void onPermissionDenied(String permission, boolean isPermanentlyDenied) {
        ToastUtil.showToastResId(R.string.security_warning_contact_no_permission);
    }

    /**
     * 选择授权方式：次数
     */
    private void showAuthModePicker() {
        // Position 0 maps to auth number 1 (single use) and position 1 to 0 (many times), the same
        // encoding showLockInfo reads.
        modePicker = new ActionBottomDialog(getBaseActivity(), new String[]{getString(R.string.auth_lock_type_once), getString(R.string.auth_lock_type_many_times)}, null);
        modePicker.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                modePicker.dismiss();
                switch (position) {
                    case 0:
                        controller.setAuthNumber(1);
                        mAuthModeTextView.setText(getString(R.string.auth_lock_type_once));
                        break;
                    case 1:
                        controller.setAuthNumber(0);
                        mAuthModeTextView.setText(getString(R.string.auth_lock_type_many_times));
                        break;
                    default:
                        break;
                }
            }
        });
        BleLockAuthUnLock lockAuth = controller.getLockAuth();
        if (lockAuth != null) {
            // Highlights the current mode in the app font colour; if the colour string cannot be
            // parsed, the dialog still opens without a highlight.
            int selected = lockAuth.getNumber() == 1 ? 0 : 1;
            try {
                int fontColor = Color.parseColor(AppSettingUtil.getFontColor());
                modePicker.setItemColor(selected, fontColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog cannot be cancelled, so the user must pick an option to close it.
        modePicker.setCancelable(false).setLayoutAnimation(null).show();
    }

    /**
     * 选择授权有效期
     */
    private void showValidityPicker() {
        validityPicker = new ActionBottomDialog(getBaseActivity(), timeOptions, null);
        validityPicker.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                validityPicker.dismiss();
                // Despite the variable name, the value is the hour count of the option, e.g.
                // position 1 gives 8, which is sent to setEffectMinutes and shown with the hours
                // label; -2 marks the custom choice.
                int minutes;
                switch (position) {
                    case 0:
                        minutes = 4;
                        break;
                    case 1:
                        minutes = 8;
                        break;
                    case 2:
                        minutes = 24;
                        break;
                    case 3:
                        //自定义时间
                        minutes = -2;
                        break;
                    default:
                        minutes = 24;
                        break;
                }
                if (minutes == -2) {
                    // The custom popup starts at now plus the current effect time, which is in
                    // minutes, e.g. 240 gives now + 14,400,000 ms. The choice comes back through
                    // onTimeReturn.
                    validityMillis = System.currentTimeMillis() + controller.getLockAuth().getEffectTime() * 60 * 1000;
                    LockTimeSelectPopup lockTimeSelectPopup = new LockTimeSelectPopup(getBaseActivity(), validityMillis);
                    lockTimeSelectPopup.setTimeListener(AuthLockFragment.this);
                    lockTimeSelectPopup.show();
                } else {
                    controller.setEffectMinutes(minutes);
                    mAuthValidityTextView.setText(minutes + getString(R.string.time_hours));
                }
            }
        });
        BleLockAuthUnLock lockAuth = controller.getLockAuth();
        if (lockAuth != null) {
            int selected;
            // Only type 2 grants are matched to a preset, using whole hours from integer division,
            // so 500 minutes counts as 8 and highlights index 1; any other value or type
            // highlights the custom option at index 3.
            if (lockAuth.getType() == 2) {
                int minutes = lockAuth.getEffectTime() / 60;
                switch (minutes){
                    case 4:
                        selected = 0;
                        break;
                    case 8:
                        selected = 1;
                        break;
                    case 24:
                        selected = 2;
                        break;
                    default:
                        selected = 3;
                        break;
                }
            } else {
                selected = 3;
            }

            try {
                int fontColor = Color.parseColor(AppSettingUtil.getFontColor());
                validityPicker.setItemColor(selected, fontColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        validityPicker.setCancelable(false).setLayoutAnimation(null).show();
    }

    /**
     * @return true:所选时间无效;false:所选时间已采用
     */
    @Override
    public boolean onTimeReturn(long time) {
        boolean valid = true;
        // A time in the past is rejected first, then one beyond the thirty-day limit; only a time
        // passing both is displayed and stored in validityMillis.
        if (controller.isTimeExpired(time)) {
            DebugLog.getCommAlt().warn("选择的时间小于等于当前时间");
            ToastUtil.showToastResId(R.string.time_earlier_than_current_time);
        } else if (controller.isOverThirtyDays(time)) {
            DebugLog.getCommAlt().warn("选择的时间超过30天");
            ToastUtil.showToastResId(R.string.toast_lock_type_many_times_limit);
        } else {
            mAuthValidityTextView.setText(formatValidity(time));
            validityMillis = time;
            valid = false;
        }
        return valid;
    }

    /**
     * 格式化授权有效期
     * @param validity 有效期，毫秒
     */
    private String formatValidity(long validity) {
        String effectTimeString;
        // Both values are truncated to whole minutes before subtracting, so a time 240 minutes
        // ahead gives 4 hours exactly.
        int effectMinute = (int)(validity / 60000) - (int) (System.currentTimeMillis() / 60000);
        int effectHour = effectMinute / 60;
        // A whole 4, 8 or 24 hours is treated as the matching preset and saved with
        // setEffectMinutes; any other span, e.g. 250 minutes, is saved as an absolute end time
        // with setValidUntil and shown as a date. Formatting therefore also updates the
        // controller.
        boolean effectMatchFaster = effectMinute % 60 == 0
                && (effectHour == 4 || effectHour == 8 || effectHour == 24);
        if (effectMatchFaster) {
            controller.setEffectMinutes(effectHour);
            effectTimeString = effectHour + getString(R.string.time_hours);
        } else {
            effectTimeString = TimeFormatUtils.formatDateTime(validity);
            controller.setValidUntil(validity);
        }
        return effectTimeString;
    }

    /**
     * 是否未设置名字
     * @return true:未设置名字;false:设置了名字
     */
    private boolean isNameUnset() {
        String userName = mNameEditText.getText().toString();
        // A name still equal to the hint (the lock's default name) counts as unset, just like an
        // empty one.
        return StringUtil.equalsHint(mNameEditText.getHint().toString(), userName)
                || TextUtils.isEmpty(userName);
    }

    private String lockUserName;
    /**
     * 解析用户姓名
     * @return 用户姓名
     */
    private String resolveUserName() {
        String userName = mNameEditText.getText().toString();
        // An unset name is replaced by the phone number without spaces when that number is valid;
        // otherwise an empty name falls back to the hint, and an unchanged default name is kept as
        // it is.
        if (isNameUnset()) {
            String phoneNumber = mPhoneEditText.getText().toString();
            if (StringUtil.isValidPhone(phoneNumber)) {
                //去除空格
                userName = phoneNumber.replaceAll(" ", "");
            }
        }
        userName = TextUtils.isEmpty(userName) ? mNameEditText.getHint().toString() : userName;
        return userName;
    }

    @Override
    public void onBarLeftClick(View view) {
        super.onBarLeftClick(view);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset here so a stale contact result does not carry over once the fragment is no longer
        // visible.
        contactPicked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any grant still running in the controller before the views are unbound, so late
        // callbacks do not reach views that are gone.
        controller.stopAuth();
        ViewUtil.unbindView(getActivity(),rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // contactPicked is set even when the picker was cancelled; only RESULT_OK data is
                // passed to controller.pickContact.
                contactPicked = true;
                if (resultCode == Activity.RESULT_OK) {
                    controller.pickContact(data);
                }
                break;
        }
    }

    public boolean isContactPicked() {
        return contactPicked;
    }


}
