/*
 * Lets the user pick one of their cars and a parking condition for a scene linkage, then returns
 * that choice to the caller as a JSON string. readIntentData supplies a third-party id and a phone
 * from stored accounts. loadCars fetches the car list and, only when it is non-empty, chains to
 * loadCommunities. When communities come back the list is refreshed; when none do, a dialog ends
 * the screen. A row click creates the picker through initAdapter and opens it titled with the
 * plate, and the picker's onSelect builds the result and finishes; both pending requests are
 * stopped in onDestroy.
 */
package com.zenlavex.homemate.scenelinkage.ep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.bo.ep.Car;
import com.zenlavex.homemate.bo.ep.Community;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.device.magiccube.channel.BaseListActivity;
import com.zenlavex.homemate.model.carcommunity.CarListRequest;
import com.zenlavex.homemate.model.carcommunity.CommunityListRequest;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.smartscene.manager.helper.LinkageOptionHelper;
import com.zenlavex.homemate.smartscene.manager.picker.LinkagePickerDialog;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.ButtonTextStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.custom.wheelview.WheelBo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车
 * 页面
 */
public class EPParkActivity extends BaseListActivity {

    /**
     * Kept so initViews can tell whether the no-community prompt is already up and avoid stacking
     * a second one.
     */
    private CustomizeDialog noCommunityDialog;
    /**
     * Created on the first row click by initAdapter; showLinkagePicker assumes it already exists.
     */
    private LinkagePickerDialog linkagePicker;
    /**
     * The condition passed in by the caller, used only to preselect both picker wheels.
     */
    private LinkageCondition linkageCondition;
    private List<Car> cars;
    /**
     * The car of the last clicked row; onSelect reads its plate, so it must be set before the
     * picker is shown.
     */
    private Car selectedCar;
    /**
     * Filled in place by loadCommunities and supplies the picker's right-hand wheel.
     */
    private List<Community> communities;
    /**
     * The current requests; each has stopProcessResult called before being replaced and again in
     * onDestroy.
     */
    private CarListRequest carRequest;
    private CommunityListRequest communityRequest;
    /**
     * Identity sent with both requests; loading is skipped only when both thirdId and phone are
     * empty.
     */
    private String thirdId;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses phone and thirdId as read from the accounts; if both are still empty, loadCars only
        // logs and returns without a request.
        loadCars(phone, thirdId);
    }

    @Override
    protected View createEmptyView() {
        // Shown by the list when there are no rows; inflated without a parent, so the XML root's
        // layout params are not applied.
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_ep_car_list, null, false);
    }

    @Override
    protected void readIntentData() {
        // The result uses the same extra key, but there it carries a JSON string instead of a
        // serialized object.
        linkageCondition = (LinkageCondition) getIntent().getSerializableExtra("linkage_condition");
        // 读取第三方账号，没有手机号时再读取APP登录的账号
        ThirdAccountDao thirdAccountDao = new ThirdAccountDao();
        // Looks up the current user's third-party account of type 9; its phone is preferred, and
        // the app login account's phone is used only when that one is empty.
        ThirdAccount thirdAccount = thirdAccountDao.getAccountByUserAndType(
                UserPrefs.getCurrentUserId(getApplicationContext()), 9);
        if (thirdAccount != null) {
            thirdId = thirdAccount.getThirdId();
            phone = thirdAccount.getPhone();
        }
        if (TextUtils.isEmpty(phone)) {
            Account _account = AccountDao.getInstance().findByUserId(UserPrefs.getCurrentUserId(getApplicationContext()));
            if (_account != null) {
                phone = _account.getPhone();
            }
        }
        // 声明数据来源
        final TextView tvProvideBy = new TextView(this);
        tvProvideBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_13sp));
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_x4);
        tvProvideBy.setPadding(margin, margin, margin, margin);
        tvProvideBy.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_font_color_gray_898989));
        tvProvideBy.setText(getString(R.string.data_provide_by_color));
        getListView().addFooterView(tvProvideBy);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Both lists are created here and afterwards only cleared and refilled, never reassigned;
        // the cars instance is the one handed to CarAdapter.
        cars = new ArrayList<>();
        communities = new ArrayList<>();
        return new CarAdapter(getApplicationContext(), cars, R.layout.item_ep_park);
    }

    @Override
    protected void initNavigationBar(NavigationBar mNavigationBar) {
        super.initNavigationBar(mNavigationBar);
        mNavigationBar.setCenterTitleText(getString(R.string.intelligent_conditions_ep_parking).replace("/", ""));
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rejects positions that do not index into cars, such as the footer row.
                if (position < 0 || position >= cars.size()) {
                    return;
                }
                // Must run before showLinkagePicker, which uses linkagePicker without a null
                // check.
                initAdapter();
                selectedCar = cars.get(position);
                showLinkagePicker(selectedCar.getPlate(), linkageCondition, communities);
            }
        };
    }

    /**
     * 加载车辆列表
     *
     * @param mobile 手机号
     * @param openId openid
     */
    private void loadCars(final String mobile, final String openId) {
        // Either identifier is enough; with both empty no request is sent and the progress bar is
        // never shown.
        if (StringUtil.isEmpty(mobile) && StringUtil.isEmpty(openId)) {
            DebugLog.getTrace().warn("the mobile or openid is null: mobile = " + mobile + ", openId = " + openId);
            return;
        }
        getNavigationBar().showLoadProgressBar();
        // An earlier request is told to stop processing its result before a new one replaces it.
        if (carRequest != null) {
            carRequest.stopProcessResult();
        }
        carRequest = new CarListRequest() {
            @Override
            public void onCarListResult(int resultCode, List<Car> carList) {
                super.onCarListResult(resultCode, carList);
                // Skips all UI work when the result arrives while the screen is finishing or
                // destroyed.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // A code of 0 takes the success path; any other code ends loading and is shown as
                // an error toast.
                if (resultCode == 0) {
                    cars.clear();
                    if (!CollectionUtil.isEmpty(carList)) {
                        cars.addAll(carList);
                    }
                    // 获取小区列表
                    if (!CollectionUtil.isEmpty(cars)) {
                        // The progress bar stays visible until the community result arrives, since
                        // loadCommunities cancels it on its completion paths.
                        loadCommunities(mobile, openId);
                    } else {
                        // No cars: loading stops, the empty view applies and no community request
                        // is made.
                        getNavigationBar().cancelLoadProgressBar(true);
                    }
                } else {
                    getNavigationBar().cancelLoadProgressBar(true);
                    ToastUtil.showErrorCode(resultCode);
                }
            }
        };
        carRequest.requestCarList(mobile, openId);
    }

    /**
     * 加载小区列表
     *
     * @param mobile 手机号
     * @param openId openid
     */
    private void loadCommunities(final String mobile, final String openId) {
        // Same check as in loadCars, but here it must also cancel the progress bar that loadCars
        // started.
        if (StringUtil.isEmpty(mobile) && StringUtil.isEmpty(openId)) {
            DebugLog.getTrace().warn("the mobile or openid is null: mobile = " + mobile + ", openId = " + openId);
            getNavigationBar().cancelLoadProgressBar(true);
            return;
        }
        if (communityRequest != null) {
            communityRequest.stopProcessResult();
        }
        communityRequest = new CommunityListRequest() {
            @Override
            public void onCommunityListResult(int resultCode, List<Community> _communities) {
                super.onCommunityListResult(resultCode, _communities);
                if (isFinishingOrDestroyed()) {
                    return;
                }
                // Cancelled before the code is checked, so loading ends on both success and
                // failure.
                getNavigationBar().cancelLoadProgressBar(true);
                if (resultCode == 0) {
                    communities.clear();
                    if (!CollectionUtil.isEmpty(_communities)) {
                        communities.addAll(_communities);
                    }
                    // With no community to pick, the dialog that closes the screen is shown
                    // instead of refreshing the list.
                    if (CollectionUtil.isEmpty(communities)) {
                        initViews();
                    } else {
                        refreshAdapter();
                    }
                } else {
                    ToastUtil.showErrorCode(resultCode);
                }
            }
        };
        communityRequest.requestCommunityList(mobile, openId);
    }

    /**
     * Shows a non-cancelable single-button prompt whose OK button returns RESULT_OK with an intent
     * holding no extras and finishes, so the caller gets no condition.
     */
    private void initViews() {
        // Returns early if the prompt is already on screen, so a repeated empty result does not
        // open a second dialog.
        if (noCommunityDialog != null && noCommunityDialog.isShowing()) {
            DebugLog.getTrace().debugCaller();
            return;
        }
        noCommunityDialog = new CustomizeDialog(this);
        noCommunityDialog.setCancelable(false);
        noCommunityDialog.showSingleBtnDialog(getString(R.string.dialog_content_no_community),
                true, ButtonTextStyle.OK, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        noCommunityDialog.dismiss();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * 显示联动的条件列表
     */
    private void showLinkagePicker(String carPlate, LinkageCondition linkageCondition,
                                   List<Community> communities) {
        // Both indices come from the incoming condition so the picker opens on the previously
        // chosen condition and community.
        int selectedLeftPos = LinkageOptionHelper.getSelectedConditionIndex(linkageCondition);
        int selectedRightPos = LinkageOptionHelper.getSelectedCommunityIndex(linkageCondition, communities);
        // The left wheel lists the conditions and the right wheel the communities, with the
        // computed indices preselected.
        linkagePicker.setOptions(selectedLeftPos,
                selectedRightPos,
                LinkageOptionHelper.getConditionOptions(mContext),
                LinkageOptionHelper.getCommunityOptions(communities),
                null, 5, 37);
        // The clicked car's plate becomes the picker title.
        linkagePicker.showWithTitle(carPlate);
    }

    /**
     * Builds the picker dialog only on the first call and reuses it on later clicks; no adapter is
     * touched.
     */
    private void initAdapter() {
        if (linkagePicker == null) {
            linkagePicker = new LinkagePickerDialog(mContext) {
                @Override
                public void onSelect(int selectedLeftPos, WheelBo leftBo, int selectedRightPos,
                               WheelBo rightBo, Device device, int panelPosition, int keyNum) {
                    super.onSelect(selectedLeftPos, leftBo, selectedRightPos, rightBo, device, panelPosition, keyNum);
                    DebugLog.getComm().debug("onSelect()-selectedLeftPos:" + selectedLeftPos + ",leftBo:" + leftBo
                            + ",selectedRightPos:" + selectedRightPos + ",rightBo:" + rightBo);
                    // Dismissed before finishing so the dialog is not left attached to a finishing
                    // activity.
                    dismiss();
                    Intent intent = new Intent();
                    //linkage_condition参数值为JSONObject字符串
                    try {
                        // Example: left option id A, a community with id B and name N, and plate P
                        // give {uid: B, deviceId: P, condition: A, authorizedId: N}.
                        JSONObject linkageConditionJson = new JSONObject();
                        linkageConditionJson.put("uid", rightBo.getId());
                        linkageConditionJson.put("deviceId", selectedCar.getPlate());
                        linkageConditionJson.put("condition", leftBo.getId());
                        linkageConditionJson.put("authorizedId", rightBo.getName());
                        intent.putExtra("linkage_condition", linkageConditionJson.toString());
                    } catch (JSONException e) {
                        // On a JSON failure the intent carries no condition extra, yet the result
                        // is still RESULT_OK.
                        e.printStackTrace();
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onCancelClick() {
                    super.onCancelClick();
                }
            };
        }
    }

    @Override
    public void onBarLeftClick(View view) {
        // The navigation bar's back button behaves exactly like the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both requests and clears the references; their callbacks also check
        // isFinishingOrDestroyed before touching the screen.
        if (carRequest != null) {
            carRequest.stopProcessResult();
            carRequest = null;
        }
        if (communityRequest != null) {
            communityRequest.stopProcessResult();
            communityRequest = null;
        }
    }
}
