/*
 * Lets the user pick, for a scene linkage condition, which family members' terminals it applies
 * to, and returns the chosen conditions to the caller. onCreate passes the pre-selected conditions
 * from the intent to a FamilyMemberLinkage presenter and asks it for members. The presenter
 * answers through the ViewCallback methods, which fill a FamilyMemberAdapter list. Tapping a
 * member calls the presenter, and onUserTerminalResult shows that member's terminals in a
 * multi-select popup whose confirm button passes the choice back. onLinkageConditionsSelected then
 * packs the final conditions into the result intent and finishes.
 */
package com.zenlavex.homemate.scenelinkage.familyMember;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.karumi.dexter.MultiplePermissionsReport;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.item.HMItem;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.model.user.TerminalInfo;
import com.zenlavex.homemate.model.user.UserTerminal;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.user.family.position.FamilyMapActivity;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NumberSpeller;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.dialog.DialogConfig;
import com.zenlavex.homemate.view.popup.ListPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联动条件选择家庭成员列表
 */
public class LinkageFamilyMemberListActivity extends BaseActivity implements FamilyMemberCallbacks.ViewCallback {

    private NavigationBar navigationBar;
    private RecyclerView recyclerView;
    private TextView positionText;

    private FamilyMemberLinkage presenter;
    private FamilyMemberAdapter adapter;
    /**
     * Created once, on first need, by initTerminalPopup and reused for every member.
     */
    private ListPopup terminalPopup;
    /**
     * Read from the intent's IntelligentSceneConditionType extra in onCreate; -1 is both the
     * initial value and the default when the extra is missing.
     */
    private int conditionType = -1;
    /**
     * Set by onUserTerminalResult and read later by the popup's confirm button and the no-terminal
     * dialog.
     */
    private FamilyMember selectedMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_family_member_list);

        navigationBar = (NavigationBar) findViewById(R.id.bar);
        // The right bar button is enabled by onMembersLoaded only when user terminals exist;
        // pressing it asks the presenter to sync the conditions.
        navigationBar.setBarRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.getCommAlt().debug("Click "+ v);
                presenter.syncLinkageConditions();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_family_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        positionText = (TextView) findViewById(R.id.tv_family_position);
        // The activity itself is the click listener, and onClick routes each click by view id.
        positionText.setOnClickListener(this);

        Intent intent = getIntent();
        conditionType = intent.getIntExtra("IntelligentSceneConditionType", -1);
        // Unchecked cast: the caller must store a List of LinkageCondition under this key, and a
        // missing extra yields null.
        List<LinkageCondition> preSelectedConditions = (List<LinkageCondition>) intent
                .getSerializableExtra("linkageConditions");

        presenter = new FamilyMemberLinkage(mAppContext, this, conditionType);
        presenter.loadLinkageConditions(preSelectedConditions);
        // onMembersLoadResult cancels this progress bar.
        navigationBar.showLoadProgressBar();
        presenter.queryFamilyMembers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from FamilyMapActivity opened by the position
        // text, so the presenter is asked for the address again.
        presenter.refreshAddress();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        DebugLog.getCommAlt().debug("Click "+ v);
        // tv_delete belongs to the adapter's delete row, which exists only when onMembersLoaded
        // was given hasChange.
        if (v.getId() == R.id.tv_delete) {
            presenter.clearTerminals();
            presenter.syncLinkageConditions();
        } else if (v.getId() == R.id.item_title_describe_check) {
            FamilyMember familyUser = (FamilyMember) v.getTag(R.id.tag_familyUser);

            final List<TerminalInfo> userTerminalList = (List<TerminalInfo>) v.getTag(R.id.tag_user_termianls);
            DebugLog.getCommAlt().debug("User click " + v);
            DebugLog.getCommAlt().debug("familyUsers:" + familyUser + ",userTerminalList:" + userTerminalList);

            // onUserTerminalResult cancels this progress bar.
            navigationBar.showLoadProgressBar();
            // 请求当前用户下的终端
            presenter.unbindFamilyMember(familyUser);
        } else if(v.getId() == R.id.tv_family_position){
            // The map does not open here; it opens from onPermissionsChecked once the request
            // reports back.
            mHMPermissionRequester.requestLocationPermission();
        }
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report, boolean immediate) {
        super.onPermissionsChecked(report, immediate);
        // A single granted permission is enough to open the map; a null report, or one with
        // nothing granted, does nothing.
        if(report != null && CollectionUtil.isNotEmpty(report.getGrantedPermissionResponses())){
            openFamilyMap();
        }
    }

    private void openFamilyMap(){
        // familyId is inherited. When no Family is found, the map starts without the family extra.
        Family family = FamilyDao.getInstance().findById(familyId);
        Intent intentt = new Intent(this, FamilyMapActivity.class);
        intentt.putExtra("activityName", getClass().getSimpleName());
        if (family != null) {
            intentt.putExtra("family", family);
        }
        startActivity(intentt);
    }

    @Override
    public void onMembersLoadResult(int result, List<FamilyMember> members) {
        // Callbacks can arrive after the activity has begun finishing, so view updates are skipped
        // and only a warning is logged.
        if (isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().warn(this + " isFinishingOrDestroyed");
        } else {
            navigationBar.cancelLoadProgressBar();
            // Any non-zero result is shown as an error code toast.
            if (result != 0) {
                ToastUtil.showErrorCode(result);
            }
        }
    }

    @Override
    public void onMembersLoaded(List<FamilyMember> familyMembers,
                                List<UserTerminal> userTerminals,
                                boolean hasChange) {
        if (isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().warn(this + " isFinishingOrDestroyed");
        } else {
            // The right button, which starts the sync, is enabled and themed only when at least
            // one user terminal exists.
            boolean isTerminalExist = CollectionUtil.isNotEmpty(userTerminals);
            navigationBar.setRightTextColor(isTerminalExist ? ThemeManager.getInstance().getThemeColor() : getResources().getColor(R.color.edit_text_unable));
            navigationBar.setRightTextViewEnable(isTerminalExist);
            // Working on a copy keeps the placeholder out of the list the presenter passed in.
            List<FamilyMember> adapterFamilyMembers = new ArrayList<>();
            adapterFamilyMembers.addAll(familyMembers);

            // hasChange appends a placeholder that the adapter draws as the delete row, so three
            // members become four rows.
            if (hasChange) {
                adapterFamilyMembers.add(newPlaceholderMember());
            }
            DebugLog.getCommAlt().debug("familyUsers:" + adapterFamilyMembers);
            DebugLog.getCommAlt().debug("userTerminals:" + userTerminals);

            // 设置数据
            if (adapter == null) {
                // The first load builds the adapter and attaches it; later loads only swap its
                // data.
                adapter = new FamilyMemberAdapter(mAppContext, adapterFamilyMembers, userTerminals, this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.updateData(adapterFamilyMembers, userTerminals);
            }
        }
    }

    /**
     * Only the family user id is set, to an empty string, which is what getItemViewType treats as
     * the delete row.
     */
    private FamilyMember newPlaceholderMember() {
        FamilyMember placeholder = new FamilyMember();
        placeholder.setFamilyUserId("");
        return placeholder;
    }

    @Override
    public void showFamilyPosition(String position) {
        if(!isFinishingOrDestroyed()){
            // Skipped while finishing. The text is the localized label, a colon and the position
            // string.
            positionText.setText(getString(R.string.family_position) + ": " + position);
        }
    }

    @Override
    public void onUserTerminalResult(UserTerminal userTerminal, int result) {
        if (isFinishingOrDestroyed()) {
            DebugLog.getCommAlt().warn(this + " isFinishingOrDestroyed");
        } else {
            navigationBar.cancelLoadProgressBar();
            // Any popup still open for an earlier member is closed before the new result is
            // handled.
            if (terminalPopup != null) {
                terminalPopup.dismiss();
            }
            if (result == 0) {
                // The adapter must already exist here. The member is found by the result's user id
                // and kept for the confirm button.
                selectedMember = adapter.findMemberByUserId(userTerminal.getUserId());
                List<TerminalInfo> terminalInfos = userTerminal.getTerminalInfos();
                if (CollectionUtil.isNotEmpty(terminalInfos)) {
                    initTerminalPopup();
                    presenter.ignoreTerminalInfos(terminalInfos);
                    // 判断是否选中
                    List<HMItem> allItems = toHMItems(terminalInfos);
                    // Previously chosen terminals come from the presenter's terminal store, not
                    // from the fresh result.
                    List<TerminalInfo> userTerminalInfos = getTerminalInfosOfUser(userTerminal);
                    List<HMItem> allSelectedItems = new ArrayList<>();
                    List<HMItem> allUnselectedItems = new ArrayList<>();
                    boolean noExistUserTerminals = CollectionUtil.isEmpty(userTerminalInfos);

                    // Each terminal is marked selected when its identifier matches a stored one,
                    // and selected items are listed first. For terminals A, B and C with C stored,
                    // the popup shows C checked, then A and B.
                    for (HMItem item : allItems) {
                        boolean isSelectedItem = false;

                        if (!noExistUserTerminals) {
                            for (TerminalInfo info : userTerminalInfos) {
                                if (NumberSpeller.isEqualNullSafe(item.getId(), info.getIdentifier())) {
                                    isSelectedItem = true;
                                    break;
                                }
                            }
                        }

                        item.setSelected(isSelectedItem);
                        if (isSelectedItem) {
                            allSelectedItems.add(item);
                        } else {
                            allUnselectedItems.add(item);
                        }
                    }
                    List<HMItem> targetHMItems = new ArrayList<>();
                    targetHMItems.addAll(allSelectedItems);
                    targetHMItems.addAll(allUnselectedItems);
                    // 弹出用户选择列表
                    terminalPopup.showListPopup(targetHMItems);
                    // The tag keeps the member's user id with the popup.
                    terminalPopup.setTag(userTerminal.getUserId());
                } else {
                    // 用户终端为空
                    String name = FamilyMember.getHomeMateFamilyMemberName(selectedMember);
                    // With no terminals there is nothing to pick, so a one-button dialog naming
                    // the member is shown instead of the popup.
                    String content = String.format(getString(R.string.no_user_terminal_tip), name);
                    new CustomizeDialog(mContext).showSingleKnowBtnDialog(content);
                }
            } else {
                // A failed result clears the member chosen by any earlier result.
                selectedMember = null;
                ToastUtil.showErrorCode(result);
            }
        }
    }

    /**
     * Builds the popup only once. It is multi-select, not cancelable, stays open after each
     * selection so several terminals can be checked, has two buttons, and uses setMaxItemCount(5).
     */
    private void initTerminalPopup() {
        if (terminalPopup == null) {
            terminalPopup = new ListPopup(this);
            terminalPopup.setTitle(getString(R.string.linkage_user_terminal_list_dialog_title));
            terminalPopup.setDialogConfig(new DialogConfig()
                    .setButtonNumber(2)
                    .setCancelable(false)
                    .setDismissAfterSelect(false)
                    .setMultiSelection(true))
                    .setMaxItemCount(5);
            // 设置底部提示按钮
            terminalPopup.setLeftButtonText(getString(R.string.cancel))
                    .setLeftButtonTextColor(getResources().getColor(R.color.font_common_black_4a4a4a))
                    .setLeftButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel clears the checked items and closes without calling the
                            // presenter.
                            terminalPopup.clearSelectedItems();
                            terminalPopup.dismiss();
                        }
                    });
            String fontColor = AppSettingUtil.getFontColor();
            // The confirm button is set up only when the app setting supplies a font color, which
            // Color.parseColor turns into the button's text color.
            if (!TextUtils.isEmpty(fontColor)) {
                terminalPopup.setRightButtonText(getString(R.string.confirm))
                        .setRightButtonTextColor(Color.parseColor(fontColor))
                        .setRightButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                terminalPopup.dismiss();

                                // After the dismiss, the checked items are read and converted back
                                // to TerminalInfo for the member chosen in onUserTerminalResult.
                                List<HMItem> selectedItems = terminalPopup.getSelectedItems();
                                DebugLog.getCommAlt().debug("selectedItems:" + selectedItems);
                                List<TerminalInfo> terminalInfos = toTerminalInfos(selectedItems);

                                presenter.updateMemberTerminals(selectedMember, terminalInfos);
                            }
                        });
            }
        }
    }

    /**
     * TerminalInfo转{@link HMItem}
     */
    private List<HMItem> toHMItems(List<TerminalInfo> terminalInfos) {
        // Null entries are skipped. Each item keeps the TerminalInfo itself as its object, its
        // identifier as id and its phone name as title, so toTerminalInfos can recover the same
        // object.
        List<HMItem> items = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(terminalInfos)) {
            for (TerminalInfo info : terminalInfos) {
                if (info != null) {
                    HMItem item = new HMItem();
                    item.setObject(info);
                    item.setId(info.getIdentifier());
                    item.setTitle(info.getPhoneName());
                    items.add(item);
                }
            }
        }
        return items;
    }

    private List<TerminalInfo> getTerminalInfosOfUser(UserTerminal userTerminal) {
        // Copies the terminal infos of the first stored entry that matches the user id; the result
        // is empty when none matches or the store is empty.
        List<TerminalInfo> userTerminalInfos = new ArrayList<>();
        // 找出用户已经选择的终端
        String userId = userTerminal.getUserId();
        List<UserTerminal> userTerminals
                = presenter.getTerminalStore().getUserTerminals();
        if (CollectionUtil.isNotEmpty(userTerminals)) {
            for (UserTerminal terminal : userTerminals) {
                if (NumberSpeller.isEqualNullSafe(userId, terminal.getUserId())) {
                    List<TerminalInfo> infos = terminal.getTerminalInfos();
                    if (CollectionUtil.isNotEmpty(infos)) {
                        userTerminalInfos.addAll(infos);
                    }
                    break;
                }
            }
        }
        return userTerminalInfos;
    }

    /**
     * {@link HMItem}转TerminalInfo
     */
    private List<TerminalInfo> toTerminalInfos(List<HMItem> hmItems) {
        List<TerminalInfo> terminalInfos = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(hmItems)) {
            for (HMItem item : hmItems) {
                if (item != null) {
                    TerminalInfo info = null;
                    Object object = item.getObject();
                    // Items that carry a TerminalInfo return that same object; any other item is
                    // rebuilt from its id and title.
                    if (object != null && object instanceof TerminalInfo) {
                        info = (TerminalInfo) object;
                    } else {
                        info = new TerminalInfo();
                        info.setIdentifier(item.getId());
                        info.setPhoneName(item.getTitle());
                    }
                    terminalInfos.add(info);
                }
            }
        }
        return terminalInfos;
    }

    @Override
    public void onLinkageConditionsSelected(List<LinkageCondition> linkageConditions) {
        // Each condition is converted to JSON and parsed back into a JSONObject. A condition that
        // fails is logged and left out, so the array can be shorter than the list.
        JSONArray jsonArray = new JSONArray();
        for (LinkageCondition linkageCondition : linkageConditions) {
            try {
                String json = JsonConverter.getInstance().toJson(linkageCondition);
                jsonArray.put(new JSONObject(json));
                DebugLog.getCommAlt().debug(linkageCondition);
            } catch (Exception e) {
                DebugLog.getCommAlt().errorTrace(e);
            }

        }
        // The result carries the array under jsonData as a JSON string, alongside the original
        // list as a Serializable extra; RESULT_OK is set and the screen closes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jsonData", jsonArray);
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
        DebugLog.getCommAlt().debug("Select linkageConditions↑");
        Intent intent = new Intent();
        intent.putExtra("jsonData", jsonObject.toString());
        intent.putExtra("linkageConditions", (Serializable) linkageConditions);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate created the presenter.
        if (presenter != null) {
            presenter.stopRequests();
        }
    }
}
