/*
 * Edits a custom notification, meaning its text of up to 80 characters and the family members who
 * receive it, and returns it as an Action with the command "custom notification". The intent
 * supplies the starting text, the selected user ids and whether an existing notification is being
 * edited. The member list is shown first from the local DAO, then refreshed from the server on
 * every onResume and stored locally. Text edits and member taps both call updateSaveEnabled, which
 * controls the right bar button that triggers saveAndFinish. buildAuthList sends only the selected
 * users when adding, but every member with a 1 or 0 flag when editing.
 */
package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.NotificationAuth;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.device.action.BaseActionActivity;
import com.zenlavex.homemate.device.bind.adapter.MemberAdapter;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.family.QueryFamilyUsersEvent;
import com.zenlavex.homemate.model.family.QueryFamilyUsersModel;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.MyListView;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:选择推送通知报警成员页面
 */
public class SelectNotificationActivity extends BaseActionActivity {
    private NavigationBar navigationBar;
    private EditText notificationText;
    private TextView textCountView;
    private MyListView memberListView;

    private MemberAdapter memberAdapter;
    /**
     * Same reference is given to MemberAdapter and to updateData; it can be null when editing with
     * no selection, and the click handler then creates it.
     */
    private List<String> selectedUserIds;//用户选择后生成的列表
    /**
     * Starts from the local DAO and is replaced by each successful server query; edit mode builds
     * one auth entry per element.
     */
    private List<FamilyMember> familyMembers;
    private String objId;
    private int authorityType;
    private QueryFamilyUsersModel familyUserQuery;

    /**
     * Read from "isAddNotification", default true; it decides the default selection in
     * loadIntentData and the shape of buildAuthList.
     */
    private boolean addMode = true;//true - 新增通知, false - 修改通知

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_notification);
        navigationBar = (NavigationBar) findViewById(R.id.nar);
        notificationText = (EditText) findViewById(R.id.et_notification_text);
        // Caps input at 80 characters, the same limit the counter in bindTextWatcher counts down
        // from.
        notificationText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(80)
        });
        textCountView = (TextView) findViewById(R.id.tv_text_count);
        memberListView = (MyListView) findViewById(R.id.lv_family_member);

        bindTextWatcher();
        loadIntentData();
        bindMemberClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the member list is fetched again each time the screen returns
        // to the front.
        queryFamilyUsers(familyId);
    }

    private void loadIntentData() {
        String notificationTextStr = getIntent().getStringExtra("notification_text_key");
        objId = getIntent().getStringExtra("objId");
        authorityType = getIntent().getIntExtra("authorityType", -1);
        notificationText.setText(notificationTextStr);
        // Moves the cursor to the end; this calls length() on the extra, so
        // "notification_text_key" must be supplied.
        notificationText.setSelection(notificationTextStr.length());
        selectedUserIds = getIntent().getStringArrayListExtra("auth_list_key");
        familyMembers = FamilyMemberDao.getInstance().findByFamilyId(familyId);
        addMode = getIntent().getBooleanExtra("isAddNotification", true);
        // Only add mode falls back to the current user; in edit mode an empty selection stays
        // empty and Save stays disabled until a member is picked.
        if (CollectionUtil.isEmpty(selectedUserIds) && addMode) {// 如果选择列表为空, 默认将当前用户加进去
            selectedUserIds = new ArrayList<>();
            selectedUserIds.add(UserPrefs.getCurrentUserId(mAppContext));
        }
        memberAdapter = new MemberAdapter(this, familyMembers, selectedUserIds);
        memberListView.setAdapter(memberAdapter);
        // Initial Save state, worked out once the text and selection are both in place.
        updateSaveEnabled(notificationText.getText().toString().length());
    }

    private void bindTextWatcher() {
        notificationText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is read from the field itself; with 5 characters the counter shows
                // "75/80", and the range check keeps it from going negative even though the filter
                // already stops input at 80.
                String textString = notificationText.getText().toString();
                int length = 0;
                if ((textString != null) && !TextUtils.isEmpty(textString)) {
                    length = textString.length();
                }
                int maxLength = 80;
                if (length <= maxLength && length >= 0) {
                    textCountView.setText((maxLength - length) + "/" + maxLength);
                }
                updateSaveEnabled(length);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindMemberClick() {
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedUserIds == null) {
                    selectedUserIds = new ArrayList<>();
                }
                String userId = ((FamilyMember) memberAdapter.getItem(position)).getUserId();
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                // The row checkbox is toggled directly and the list mirrors it; the contains check
                // keeps an id from being added twice.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    selectedUserIds.remove(userId);
                } else {
                    checkBox.setChecked(true);
                    if (!selectedUserIds.contains(userId)) {
                        selectedUserIds.add(userId);
                    }
                }
                updateSaveEnabled(notificationText.getText().toString().length());
            }
        });
    }

    private void updateSaveEnabled(int textLength) {
        // Save is enabled only with non-blank text and at least one selected member.
        if (textLength > 0 && notificationText.getText().toString().trim().length() > 0
                && CollectionUtil.isNotEmpty(selectedUserIds)) {
            navigationBar.setRightTextViewEnable(true);
        } else {
            navigationBar.setRightTextViewEnable(false);
        }
    }

    /**
     * 查询家庭用户
     *
     * @param familyId 家庭ID
     */
    private void queryFamilyUsers(String familyId) {
        // Query model is built once and reused on later resumes.
        if (familyUserQuery == null) {
            initFamilyUserCallback();
        }
        familyUserQuery.queryUsers(userId, familyId);
    }

    private void initFamilyUserCallback() {
        familyUserQuery = new QueryFamilyUsersModel() {

            @Override
            public void onQueryResult(BaseEvent event) {
                // On failure or a null event the current list is kept; on success the family's
                // local rows are deleted before the new ones are inserted, so members removed on
                // the server also disappear locally.
                if (event != null && event.isSuccess()) {
                    QueryFamilyUsersEvent usersEvent = (QueryFamilyUsersEvent) event;
                    familyMembers = usersEvent.getFamilyUsersList();
                    FamilyMemberDao.getInstance().deleteByFamilyId(SelectNotificationActivity.this.familyId);
                    FamilyMemberDao.getInstance().insertAll(familyMembers);
                    // The current selection is passed again so already-checked members stay
                    // checked after the refresh.
                    memberAdapter.updateData(familyMembers, selectedUserIds);
                }
            }
        };
    }

    @Override
    public void onBarRightClick(View view) {
        super.onBarRightClick(view);
        saveAndFinish();
    }

    @Override
    public void onBarLeftClick(View view) {
        // Back arrow hides the keyboard before cancelling; the system back key cancels without
        // doing so.
        hideKeyboard();
        finishCancelled();
    }

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void saveAndFinish() {
        String alarm = notificationText.getText().toString().trim();
        // With no action supplied, a new one is built with empty uid and device id.
        if (action == null) {
            action = new Action();
            action.setUid("");
            action.setDeviceId("");
        }
        action.setCommand("custom notification");
        // Trimmed text serves as both the action name and the name.
        action.setActionName(alarm);
        action.setName(alarm);
        action.setAuthList(buildAuthList());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("action", action);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 成员是否勾选, 反映相应成员是否有权限看到该通知
     *
     * @return FamilyMemberList
     */
    private List<NotificationAuth> buildAuthList() {
        List<NotificationAuth> familyMemberList = new ArrayList<>();

        // Add mode lists only the selected ids, in selection order, each with isAuthorized 1.
        if (addMode) { // 创建推送通知
            if (CollectionUtil.isNotEmpty(selectedUserIds)) {
                NotificationAuth notificationAuth;
                String userId;
                for (String selectedUserId : selectedUserIds) {
                    notificationAuth = new NotificationAuth();
                    userId = selectedUserId;
                    notificationAuth.setUserId(userId);
                    notificationAuth.setIsAuthorized(1);
                    familyMemberList.add(notificationAuth);
                }
            }
        } else { // 修改推送通知
            //每个成员, 要么有Auth, 要么有是否authorized
            String userId;
            NotificationAuth auth;
            // Edit mode lists every known member, with 1 if selected and 0 otherwise, so
            // deselected members are sent explicitly as unauthorized.
            for (FamilyMember member : familyMembers) {
                auth = new NotificationAuth();
                userId = member.getUserId();
                auth.setUserId(userId);
                if (selectedUserIds.contains(userId)) {
                    auth.setIsAuthorized(1);
                } else {
                    auth.setIsAuthorized(0);
                }
                familyMemberList.add(auth);
            }
        }
        return familyMemberList;
    }

    public void hideKeyboard() {
        // Keyboard is hidden only when some view has focus, since its window token is needed.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
