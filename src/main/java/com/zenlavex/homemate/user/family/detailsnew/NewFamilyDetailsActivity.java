/*
 * Details screen for one family passed in "family_key". It offers renaming, a new icon, QR code,
 * rooms, members, a map position, and delete or leave. updateView works out the user's role, and
 * that role controls what is shown and which actions run. A DataLoader load for the family starts
 * at creation and starts again when LoadNotifier reports a type 0 change for it. A delete or leave
 * can be followed by a re-login into another family and a jump to MainActivity. Rename and photo
 * results return through onActivityResult with request codes 10 and 17 to 19.
 */
package com.zenlavex.homemate.user.family.detailsnew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnBtnClickL;
import com.karumi.dexter.MultiplePermissionsReport;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.HMAddress;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.load.LoadNotifier;
import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.LoadManager;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.core.load.loader.LoadListener;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.data.FeatureConfig;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.family.QueryFamilyEvent;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.family.QueryFamilyModel;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.roomfloor.manager.RoomManagerActivity;
import com.zenlavex.homemate.user.family.FamilyQrCodeActivity;
import com.zenlavex.homemate.user.family.add.FamilyAddActivity;
import com.zenlavex.homemate.user.family.details.modify.FamilyNameModifyActivity;
import com.zenlavex.homemate.user.family.join.FamilyJoinActivity;
import com.zenlavex.homemate.user.family.join.RecoveryFamilyActivity;
import com.zenlavex.homemate.user.family.join.exist.FamilyJoinExistActivity;
import com.zenlavex.homemate.user.family.member.FamilyMemberActivity;
import com.zenlavex.homemate.user.family.position.FamilyMapActivity;
import com.zenlavex.homemate.user.photo.PhotoSelector;
import com.zenlavex.homemate.user.photo.PhotoCallback.CropListener;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.ButtonTextStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.dialog.ImageDialog;
import com.zenlavex.homemate.view.popup.SelectMenu;
import com.zenlavex.homemate.view.popup.SelectMenuPopup;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewFamilyDetailsActivity extends BaseActivity implements View.OnClickListener,
        LoadListener, LoadNotifier.Listener, LoginCallback, CropListener, FamilyDetailsContract.Callback {
    private NavigationBar navigationBar;
    private TextView familyNameText;
    private ImageView familyNameArrow;
    private LinearLayout familyNameLayout;
    private ImageView familyIcon;
    private ImageView iconArrow;
    private LinearLayout familyIconLayout;
    private LinearLayout qrCodeLayout;
    private LinearLayout roomManagerLayout;
    private TextView authorityText;
    private LinearLayout memberAllLayout;
    private RelativeLayout memberLayout;
    private Button deleteButton;
    private LinearLayout deleteLayout;
    private LoginParam loginParam;
    private LoginManager loginPresenter;
    private SelectMenuPopup selectMenuPopup;
    private List<Family> familyList;
    private PhotoSelector iconPresenter;
    /**
     * Created in updateView; it runs delete, leave and icon upload, reports through the
     * FamilyDetailsContract callbacks, and is released in onDestroy.
     */
    private QrCodeGenerator presenter;
    //区分管理员，还是房子成员
    private int userType = -1;
    /**
     * Set from the intent, then replaced in onResume by the FamilyDao copy with the same id when
     * one exists.
     */
    private Family family;

    /**
     * 家庭定位显示隐藏
     */
    private LinearLayout positionLayout;
    /**
     * 位置文本
     */
    private TextView positionText;
    /**
     * 地址的箭头
     */
    private ImageView positionArrow;
    /**
     * Family to log into after quitting the current one; also passed to MainActivity as
     * "switchFamily".
     */
    private String pendingFamilyId;
    /**
     * Latest recoverable-family query; its requests are stopped in onDestroy.
     */
    private QueryFamilyModel queryCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_new_info);
        family = (Family) getIntent().getSerializableExtra("family_key");
        DebugLog.getCommAlt().debug(family);
        // Nothing else is set up on this path, so later code that uses views or presenter is not
        // reached.
        if (family == null) {
            finish();
        } else {
            // Registering lets onLoadStateChanged start a new load for this family after the first
            // one has ended.
            LoadNotifier.getInstance(mAppContext).addListener(this);
            startFamilyLoad();
            initViews();
            // Must follow initViews because it writes to the views, and must come before the role
            // check below because it sets userType; until then userType is -1 and canManageFamily
            // is false.
            updateView();
            // The arrow follows the user's role in the shown family.
            if (this.canManageFamily()) {
                positionArrow.setVisibility(View.VISIBLE);
            } else {
                positionArrow.setVisibility(View.GONE);
            }
            //是否显示 定位
            positionLayout.setVisibility(FeatureConfig.isFamilyPositionEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 拥有权限可以管理家庭
     */
    private boolean canManageFamily() {
        // This checks the role in the family shown here, as set by updateView.
        return userType == 0 || userType == 2;
    }

    /**
     * Looks up the views and makes the name, position, icon, QR code, room, member and delete rows
     * clickable; position text and arrow are only looked up.
     */
    private void initViews() {
        navigationBar = findViewById(R.id.bar);
        familyNameText = findViewById(R.id.info_family_name);
        familyNameArrow = findViewById(R.id.info_family_name_arrow);
        familyNameLayout = findViewById(R.id.info_family_name_layout);
        familyNameLayout.setOnClickListener(this);

        /**
         * 家庭定位
         */
        positionLayout = findViewById(R.id.ll_family_position);
        positionLayout.setOnClickListener(this);

        familyIcon = findViewById(R.id.info_family_icon);
        iconArrow = findViewById(R.id.iv_arrow_icon);
        familyIconLayout = findViewById(R.id.info_family_icon_layout);
        familyIconLayout.setOnClickListener(this);

        qrCodeLayout = findViewById(R.id.info_family_qrcode_layout);
        qrCodeLayout.setOnClickListener(this);
        roomManagerLayout = findViewById(R.id.room_manager_layout);
        roomManagerLayout.setOnClickListener(this);

        authorityText = findViewById(R.id.info_family_authority);
        memberAllLayout = findViewById(R.id.info_member_all_layout);
        memberLayout = findViewById(R.id.info_member_layout);
        memberLayout.setOnClickListener(this);

        deleteButton = findViewById(R.id.info_family_delete);
        deleteLayout = findViewById(R.id.info_delete_layout);
        deleteButton.setOnClickListener(this);
        /**
         * 文本
         */
        positionText = findViewById(R.id.tv_family_position);

        /**
         * 地址的箭头
         */
        positionArrow = findViewById(R.id.iv_family_position_arrow);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after the map screen, and shows the stored position as
        // "city district". A null part becomes empty, so city "Shenzhen" with district null shows
        // "Shenzhen ". An empty position or one that fails to parse leaves the text as it was.
        if (family != null) {
            Family family = FamilyDao.getInstance().findById(this.family.getFamilyId());
            if (family != null) {
                this.family = family;
                String position = this.family.getPosition();
                if (!TextUtils.isEmpty(position)) {
                    HMAddress hmAddress = JsonConverter.getInstance().fromJson(position, HMAddress.class);
                    if (hmAddress != null) {
                        String city = hmAddress.getCity();
                        String district = hmAddress.getDistrict();
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(StringUtil.nullToEmpty(city)).append(" ").append(StringUtil.nullToEmpty(district));
                        positionText.setText(buffer.toString());
                    }
                }
            }

        }
    }

    @Override
    public void onBarRightClick(View v) {
        super.onBarRightClick(v);
        showMoreMenu();
    }


    public void showMoreMenu() {
        // Builds a new popup on each tap with two fixed items, create at index 0 and join at index
        // 1. queryRecoverableFamilies may add a recovery item later at index 2, which reaches the
        // final branch and opens recovery only when familyList is non-empty.
        selectMenuPopup = new SelectMenuPopup(mAppContext);
        SelectMenu createMenu = new SelectMenu(getString(R.string.create_new_family));
        selectMenuPopup.addAction(createMenu);
        SelectMenu joinMenu = new SelectMenu(getString(R.string.join_exist_family));
        selectMenuPopup.addAction(joinMenu);
        selectMenuPopup.setItemOnClickListener(new SelectMenuPopup.PopupWindowOnItemClickListener() {
            @Override
            public void onItemClick(SelectMenu selectMenu, int position) {
                if (position == 0) {
                    Intent intent = new Intent(NewFamilyDetailsActivity.this, FamilyAddActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(NewFamilyDetailsActivity.this, FamilyJoinExistActivity.class);
                    startActivity(intent);
                } else {
                    if (familyList != null && familyList.size() > 0) {
                        Intent intent = new Intent(NewFamilyDetailsActivity.this, RecoveryFamilyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("family_list_key", (ArrayList<Family>) familyList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

            }
        });
        if (!selectMenuPopup.isShowing()) {
            // The query starts before the popup shows, so its result adds the recovery item to the
            // popup that is already open.
            queryRecoverableFamilies();
        }
        selectMenuPopup.show(navigationBar.getRightImageView());

    }

    /**
     * Role rule: the creator gets type 2 whatever the stored value is, and any other user gets the
     * family's stored userType. Types 0 and 2 count as admins and see name and icon arrows, the
     * full member row and room manager. Only type 2 gets a delete button; other admins and members
     * get exit. For example, a creator whose stored type is 1 still gets 2 and sees delete.
     */
    public void updateView() {
        // A new QrCodeGenerator replaces the previous one on each call.
        presenter = new QrCodeGenerator(this);
        familyNameText.setText(family.getFamilyName());
        String uid = UserPrefs.getCurrentUserId(mAppContext);
        // With no signed-in user the screen closes, but onCreate still runs the lines after this
        // call.
        if (StringUtil.isEmpty(uid)) {
            DebugLog.getMainLog().info("Userid is null");
            finish();
            return;
        }

        if (uid.equals(family.getCreator())) {
            userType = 2;
        } else {
            userType = family.getUserType();
        }

        if (userType == 0 || userType == 2) {
            familyNameArrow.setVisibility(View.VISIBLE);
            authorityText.setText(getResources().getString(R.string.lock_type_admin));
            memberAllLayout.setVisibility(View.VISIBLE);
            memberLayout.setVisibility(View.VISIBLE);
            iconArrow.setVisibility(View.VISIBLE);

            deleteLayout.setVisibility(View.VISIBLE);
            roomManagerLayout.setVisibility(View.VISIBLE);
            if (userType == 2)
                deleteButton.setText(getResources().getString(R.string.family_delete));
            else
                deleteButton.setText(getResources().getString(R.string.family_exit));
        } else {
            familyNameArrow.setVisibility(View.GONE);
            authorityText.setText(getResources().getString(R.string.family_member));
            memberAllLayout.setVisibility(View.GONE);
            memberLayout.setVisibility(View.VISIBLE);
            iconArrow.setVisibility(View.GONE);

            deleteLayout.setVisibility(View.VISIBLE);
            deleteButton.setText(getResources().getString(R.string.family_exit));
            roomManagerLayout.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().display(family.getPic(), familyIcon, R.drawable.icon_house_big);
    }

    @Override
    public void onClick(View view) {
        DebugLog.getCommAlt().debug(view);
        switch (view.getId()) {
            // Only admins can rename; the new name returns under request code 10.
            case R.id.info_family_name_layout:
                if (this.canManageFamily()) {
                    Intent intent = new Intent(this, FamilyNameModifyActivity.class);
                    intent.putExtra("family_key", family);
                    startActivityForResult(intent, 10);
                }
                break;
            case R.id.info_family_icon_layout:
                if (this.canManageFamily()) {
                    // PhotoSelector is created on first use. Its gallery and crop results come
                    // back under request codes 17 to 19, which onActivityResult forwards to it,
                    // and the cropped file then arrives in onCropped.
                    if (iconPresenter == null) {
                        iconPresenter = new PhotoSelector();
                        iconPresenter.init(this, this, null);
                    }
                    iconPresenter.openGallery();
                }
                break;
            case R.id.info_family_qrcode_layout:
                Intent intent = new Intent(this, FamilyQrCodeActivity.class);
                if (family != null) {
                    intent.putExtra("family_key", family);
                }
                startActivity(intent);
                break;
            case R.id.room_manager_layout:
                Intent roomIntent = new Intent(this, RoomManagerActivity.class);
                if (family != null) {
                    roomIntent.putExtra("family_id_key", family.getFamilyId());
                }
                startActivity(roomIntent);
                break;
            case R.id.info_member_layout:
                // The member screen gets the family's stored userType, not the userType computed
                // here, so for a creator the two can differ.
                String familyId = family.getFamilyId();
                if (StringUtil.isEmpty(familyId)) {
                    DebugLog.getMainLog().error("FamilyID is Null ~");
                    return;
                }
                Intent memberIntent = new Intent(this, FamilyMemberActivity.class);
                memberIntent.putExtra("family_id_key", familyId);
                memberIntent.putExtra("family_creator_id_key", family.getCreator());
                memberIntent.putExtra("family_usertype", family.getUserType());
                startActivity(memberIntent);
                break;
            case R.id.info_family_delete:
                // Only the creator deletes; every other role, admins included, leaves.
                if (userType == 2)
                    confirmDelete(family.getFamilyId());
                else
                    confirmLeave(family.getFamilyId());
                break;
            //家庭定位
            case R.id.ll_family_position:
                // Only an admin of the shown family can open the map.
                if (canManageFamily()) {
                    //已提示过则直接申请权限，否则先显示提示
                    if (FamilyMobileCache.isMobileCached(family.getFamilyId())) {
                        // The first tap shows the explanation dialog, and later taps go straight
                        // to the permission request, whose result arrives in onPermissionsChecked.
                        // This case falls through into default, which only breaks.
                        mHMPermissionRequester.requestLocationPermission();
                    } else {
                        showPositionDialog();
                    }
                }
            default:
                break;
        }
    }

    /**
     * 显示定位家庭的Dialog
     */
    private void showPositionDialog() {
        // Sets the flag before asking for permission, so a later tap skips the dialog even if
        // permission is denied; dismiss runs inside a try so an exception there does not stop the
        // permission request.
        final ImageDialog dialog = ImageDialog.newInstance(null,
                R.drawable.pic_automation,
                getString(R.string.family_position_dialog_desc),
                getString(R.string.know));
        dialog.show(getFragmentManager(), null);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FamilyMobileCache.markMobileCache(family.getFamilyId());
                mHMPermissionRequester.requestLocationPermission();
            }
        });
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report, boolean fromSystemSetting) {
        super.onPermissionsChecked(report, fromSystemSetting);
        // Opens the map only when the report lists at least one granted permission, passing the
        // current family under "family".
        if (null != report && CollectionUtil.isNotEmpty(report.getGrantedPermissionResponses())) {
            Intent intent = new Intent();
            intent.putExtra("family", family);
            ActivityStack.startActivityWithSource(this, FamilyMapActivity.class, intent);
        }
    }

    @Override
    public void onCropped(Bitmap bitmap, File file) {
        if (family != null) {
            uploadIcon(file, family.getFamilyId());
        } else {
            DebugLog.getCommAlt().error("detailsFamily is null.");
        }
    }

    @Override
    public void onCropFailed() {

    }

    public void confirmDelete(final String familyId) {
        final CustomizeDialog dialog = new CustomizeDialog(this);
        // Only the second button has a handler; the first does nothing. Confirming shows progress,
        // which stays up until onFamilyQuitSuccess or onFamilyQuitFailure.
        dialog.showTwoBtnCustomDialog(getString(R.string.family_delete_tips), ButtonTextStyle.DELETE_BTN,
                new OnBtnClickL[]{null, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        showProgress(true);
                        presenter.deleteFamily(familyId);
                    }
                }});
    }

    public void confirmLeave(final String familyId) {
        final CustomizeDialog dialog = new CustomizeDialog(this);
        dialog.showTwoBtnCustomDialog(getString(R.string.family_leave_tips), ButtonTextStyle.EXIT_BTN,
                new OnBtnClickL[]{null, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        showProgress(true);
                        presenter.leaveFamily(familyId);
                    }
                }});
    }

    @Override
    public void onFamilyQuitSuccess(int reason) {
        if (reason == 1)
            showToast(getString(R.string.family_delete_success));
        else if (reason == 2)
            showToast(getString(R.string.family_leave_success));
        // Loads the current user's families from FamilyDao. With none left, the current family id
        // is cleared, other activities are popped and FamilyJoinActivity opens. If some remain and
        // the removed family was current, the first one in the list is logged into and progress
        // stays up until onLoginResult. Otherwise the screen just closes.
        List<com.zenlavex.homemate.bo.Family> families = FamilyDao.getInstance().findByUserId(UserPrefs.getCurrentUserId(mContext));
        if (families == null || families.size() == 0) {
            showProgress(false);
            FamilyManager.setCurrentFamilyId("");
            ActivityStack.getInstance().popOtherActivities(this);
            Intent intent = new Intent(this, FamilyJoinActivity.class);
            startActivity(intent);
            finish();
        } else {
            Family defaultFamily = null;
            String familyId = "";
            if (family.getFamilyId().equals(FamilyManager.getCurrentFamilyId())) {
                defaultFamily = families.get(0);
                if (defaultFamily != null) {
                    familyId = defaultFamily.getFamilyId();
                    loginToFamily(familyId);
                    return;
                }
            }
            showProgress(false);
            finish();
        }
    }

    /**
     * Logs in again with the last user name and its stored MD5 password, aimed at the given
     * family. This activity listens for the result, and onLoginResult removes the listener.
     */
    public void loginToFamily(String familyId) {
        pendingFamilyId = familyId;
        loginPresenter = LoginManager.getInstance(mContext);
        String lastUsername = UserPrefs.getLastLoginUserName(mContext);
        loginParam = LoginParam.getLoginServerParam(lastUsername, UserPrefs.getMd5Password(mContext, lastUsername), "");
        loginParam.familyId = pendingFamilyId;
        loginPresenter.addLoginListener(this);
        loginPresenter.login(loginParam);
    }

    @Override
    public void onFamilyQuitFailure(int reason) {
        showProgress(false);
        if (reason == 1)
            showToast(getString(R.string.family_delete_failure));
        else if (reason == 2)
            showToast(getString(R.string.family_leave_failure));
    }

    @Override
    public void onIconUpdated(String icon) {
        showProgress(false);
        refreshIcon(icon);
        FamilyDao.getInstance().updatePic(icon, family.getFamilyId());
    }

    @Override
    public void onIconFailed(int reason) {
        showProgress(false);
        ToastUtil.showErrorCode(reason);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            showDialogNow();
        } else {
            dismissDialog();
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtil.showToast(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Photo codes go to PhotoSelector; if it is null the result is only logged.
                case 18:
                case 17:
                case 19:
                    if (iconPresenter != null) {
                        iconPresenter.onActivityResult(requestCode, resultCode, data);
                    } else {
                        DebugLog.getCommAlt().error("mSelectPhotoPresenter is null");
                    }
                    break;
                case 10:
                    // Reads the name sent back by FamilyNameModifyActivity; an empty value leaves
                    // both the in-memory family and the label unchanged.
                    String modifyNick = data.getStringExtra("modify_nick");
                    if (!StringUtil.isEmpty(modifyNick)) {
                        if (family != null) {
                            family.setFamilyName(modifyNick);
                        }
                        familyNameText.setText(modifyNick);
                    }
                    break;
            }
        }
    }

    private void uploadIcon(File file, String familyId) {
        // Without a network only a short toast is shown, and no progress dialog has been opened.
        if (!NetUtils.isNetworkAvailable(mAppContext)) {
            ToastUtil.showToastResIdWithDuration(R.string.network_canot_work, Toast.LENGTH_SHORT);
            return;
        }
        // A null file or empty id closes any progress dialog and shows the rename failure toast,
        // the same text used for a failed rename.
        if (file != null && !StringUtil.isEmpty(familyId)) {
            showDialog(null, getString(R.string.user_pic_changing));
            presenter.uploadIcon(familyId, file);
        } else {
            showProgress(false);
            showToast(getResources().getString(R.string.family_modify_fail));
        }
    }

    private void refreshIcon(String icon) {
        ImageLoader.getInstance().display(icon, familyIcon,
                R.drawable.icon_house_big);
    }

    @Override
    protected void onDestroy() {
        // Cancels this family's load, releases the presenter, stops the recoverable-family query
        // and removes both load listeners; the last two steps also run when family is null.
        super.onDestroy();
        if (family != null) {
            LoadManager.getInstance().cancel(family.getFamilyId());
        }
        if (presenter != null) {
            presenter.release();
        }
        BaseRequest.stopRequests(queryCallback);
        stopFamilyLoad();
        LoadNotifier.getInstance(mAppContext).removeListener(this);
    }

    @Override
    public void onLoadFinished(List<String> list, int loadType) {
        stopFamilyLoad();
    }

    @Override
    public void onLoadStateChanged(LoadTarget loadTarget) {
        // Reacts only to type 0 changes for the family on this screen.
        if (loadTarget != null && loadTarget.loadType == 0 &&
                family != null && family.getFamilyId().equals(loadTarget.familyId)) {
            startFamilyLoad();
        }
    }

    /**
     * Registers as a listener before loading so the finish callback is not missed; the load uses
     * the current user id and this family's id.
     */
    private void startFamilyLoad() {
        DataLoader dataLoader = DataLoader.getInstance(mAppContext);
        dataLoader.addListener(this);
        LoadParam loadParam = LoadParam.getLoadServerParam(mContext, UserPrefs.getCurrentUserId(mAppContext), family.getFamilyId());
        dataLoader.load(loadParam);
    }

    public void stopFamilyLoad() {
        DataLoader.getInstance(mAppContext).removeListener(this);
    }

    @Override
    public void onLoginResult(int result) {
        if (loginPresenter != null) {
            loginPresenter.removeLoginListener(this);
            if (result == 0) {
                if (!StringUtil.isEmpty(pendingFamilyId)) {
                    FamilyManager.setCurrentFamilyId(pendingFamilyId);
                }

                EventBus.getDefault().post(new HomeViewRefreshEvent(2));

                navigateToMain();
            } else {
                finishOnSwitchFailed();
            }
        }
    }

    /**
     * Clears the other activities so MainActivity becomes the only screen besides this one, then
     * finishes this one.
     */
    public void navigateToMain() {
        showProgress(false);
        ActivityStack.getInstance().popOtherActivities(this);
        Intent intent = new Intent(this, MainActivity.class);
        // Tells MainActivity which family it was opened for by a family switch.
        intent.putExtra("switchFamily", pendingFamilyId);
        startActivity(intent);
        finish();
    }

    public void finishOnSwitchFailed() {
        showProgress(false);
        finish();
    }

    private void queryRecoverableFamilies() {
        String uid = UserPrefs.getCurrentUserId(mAppContext);
        // Each call makes a new query object. A non-empty result stores the list for the recovery
        // item and adds that item to the open popup; an empty or null result only logs.
        queryCallback = new QueryFamilyModel() {
            @Override
            public void onSpecifiedFamilyResult(BaseEvent event) {
                stopProcessResult();
                if (event != null) {
                    QueryFamilyEvent queryFamilyEvent = (QueryFamilyEvent) event;
                    List<com.zenlavex.homemate.bo.Family> families = queryFamilyEvent.getFamilyList();
                    if (families != null && families.size() > 0) {
                        familyList = families;
                        DebugLog.getFamilyLog().info("存在已删除的有设备且无帐号绑定的家庭");
                        SelectMenu recoveryFamily = new SelectMenu(getString(R.string.recovery_family));
                        selectMenuPopup.addAction(recoveryFamily);
                        selectMenuPopup.notifyData();
                    } else {
                        DebugLog.getFamilyLog().info("没有已删除的有设备且无帐号绑定的家庭");
                    }
                }
            }

            @Override
            public void onFamilyResult(BaseEvent event) {

            }
        };
        // Queries the current user with type 1; only onSpecifiedFamilyResult acts on the reply.
        queryCallback.queryFamily(uid, 1);
    }
}
