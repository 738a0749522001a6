/*
 * Shows the current user's stored messages for the family, filtered by a chosen category, and
 * keeps them in step with the server. onCreate wires the category grid and may preselect a
 * category from a push payload in the launching intent. onResume reloads from the local
 * MessageManager, marks everything read, cancels notifications and asks UserMessageModel for the
 * next page; its callback onResultReturn reloads the list again. The chosen category lives both in
 * selectedType and in a selection flag on each CommonMessageType constant, so those flags outlast
 * the activity until onDestroy resets them.
 */
package com.zenlavex.homemate.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.dao.MessageManager;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.HomeViewRefreshEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.UserMessageModel;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.popup.SelectMenu;
import com.zenlavex.homemate.view.popup.SelectMenuPopup;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面
 */
public class MessageActivity extends BaseActivity implements
        EventDataListener {

    private static final String tag;

    static {
        tag = MessageActivity.class.getSimpleName();
    }

    private NavigationBar navigationBar;

    /**
     * 获取网络数据
     */
    private UserMessageModel dataRequester;

    private ListView messageListView;
    /**
     * 消息列表适配器
     */
    private CommonMessageAdapter messageAdapter;
    /**
     * 消息数据
     */
    private List<MessageCommon> messages = new ArrayList<MessageCommon>();

    private String userId;

    /**
     * 数据库操作对象
     */
    private MessageManager messageManager;

    /**
     * 通知栏接受processor
     */
    private PushNotificationManager pushManager;

    private View emptyView = null;

    private MessageTypeAdapter messageTypeAdapter;

    private MessageTypeAdapter.OnMessageTypeClickListener typeSelectListener;

    private GridView messageTypeGrid;

    /**
     * Starts on the all-messages category; handleIntent and the type listener replace it, and its
     * flag on the enum constant must stay in step with this field.
     */
    private CommonMessageType selectedType = CommonMessageType.MESSAGE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        navigationBar = (NavigationBar) findViewById(R.id.navigationGreenBar);
        pushManager = PushNotificationManager.getInstance(mAppContext);
        // Inflated without a parent; loadMessages attaches it to the list's parent only when the
        // query returns no messages.
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_message_view, null);
        messageListView = (ListView) findViewById(R.id.messagesListView);
        messageTypeGrid = (GridView) findViewById(R.id.gv_message_type);
        initTypeSelectListener();
        messageTypeAdapter = new MessageTypeAdapter(mContext, typeSelectListener);
        messageTypeGrid.setAdapter(messageTypeAdapter);
        // Passing false only moves the category selection; loading waits for onResume, where
        // messageManager and userId first get their values.
        handleIntent(getIntent(), false);
        dataRequester = new UserMessageModel(mAppContext);
        dataRequester.setEventDataListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: loadMessages assigns messageManager and userId, which requestMessageSync
        // then uses.
        loadMessages(selectedType.getMessageTypeIndex());
        requestMessageSync();
        // Static flag raised while this screen is in the foreground and lowered again in onPause.
        PushNotificationManager.suppressNotifications = true;
        requestMessagePage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    /**
     * Reads an InfoPushMsg from the "infoPushMsg" extra and maps its info type to a category
     * index. When that differs from the current category, only the old constant's flag is cleared
     * before the new one is flagged and the grid redrawn. With isFormIntent true, messages are
     * also marked read and reloaded at once.
     */
    private void handleIntent(Intent intent, boolean isFormIntent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            InfoPushMsg infoPushMsg = (InfoPushMsg) bundle.getSerializable("infoPushMsg");
            if (null != infoPushMsg) {
                int infoType = MessageTypeMapper.toMessageTypeIndex(infoPushMsg.getInfoType());
                if (infoType != selectedType.getMessageTypeIndex()) {
                    selectedType.setMessageTypeSelect(false);
                    selectedType = CommonMessageType.valueOf(infoType);
                    selectedType.setMessageTypeSelect(true);
                    messageTypeAdapter.notifyDataSetChanged();
                }
                if (isFormIntent) {
                    requestMessageSync();
                    loadMessages(selectedType.getMessageTypeIndex());
                }
            }
        }
    }

    /**
     * Clears the notifications held by PushNotificationManager and marks all of this user's family
     * messages read; it relies on loadMessages having set messageManager and userId.
     */
    private void requestMessageSync() {
        pushManager.cancelAllNotifications();
        messageManager.markAllRead(userId, familyId);
    }


    /**
     * Queries local messages for the current user and family, limited to the info types
     * MessageTypeMapper gives for the category index. The first call builds the adapter with
     * selectedType; later calls pass the new list to the existing adapter through addMessages.
     */
    private void loadMessages(int type) {
        DebugLog.getMessageLog().info("cmd refresh MessageActivity ");
        userId = UserPrefs.getCurrentUserId(mAppContext);
        DebugLog.getComm().debug("userId:" + userId + " familyId:" + familyId);
        messageManager = MessageManager.getInstance();
        messages = messageManager.queryMessages(userId, familyId, MessageTypeMapper.toInfoTypes(type));
        DebugLog.getComm().debug("messages:" + messages);
        if (messageAdapter == null) {
            messageAdapter = new CommonMessageAdapter(mContext, messages, selectedType);
            messageListView.setAdapter(messageAdapter);
        } else {
            messageAdapter.addMessages(messages, false, false);
        }
        // On an empty or null result the empty view is removed before being added, because addView
        // rejects a view that already has a parent and removeView does nothing when it is not
        // attached; a non-empty result detaches it again.
        if (messages == null || messages.size() == 0) {
            ((ViewGroup) messageListView.getParent()).removeView(emptyView);
            ((ViewGroup) messageListView.getParent()).addView(emptyView);
            messageListView.setEmptyView(emptyView);
        } else {
            if (emptyView != null) {
                ((ViewGroup) messageListView.getParent()).removeView(emptyView);
            }
        }
        // isResumed comes from BaseActivity; reloads while the screen is visible also mark the new
        // messages read.
        if (isResumed) {
            requestMessageSync();
        }
    }

    /**
     * 从服务器分页请求消息
     */
    private void requestMessagePage() {
        navigationBar.showLoadProgressBar();
        // Any query still running is cancelled before a new one is issued.
        dataRequester.stopQuery();
        // Paging key is the sequence of the last local message, or -1 when the list is null or
        // empty. With three local messages whose last has sequence 57, the request passes 57 with
        // a page size of 20.
        int sequence = -1;
        if (CollectionUtil.isNotEmpty(messages)) {
            sequence = messages.get(messages.size() - 1).getSequence();
        }
        String deviceId = String.valueOf(-1);
        dataRequester.queryMessage(familyId, deviceId, "messageCommon", -1, sequence, 20);
    }


    @Override
    public void onBarLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        StatService.trackCustomKVEvent(mAppContext, getString(R.string.MTAClick_AllMessage_Back), null);
        // MainActivity is started explicitly when ActivityStack reports it not running, so going
        // back lands on the main screen.
        if (!ActivityStack.getInstance().isActivityRunning(MainActivity.class.getName())) {
            startActivity(new Intent(this, MainActivity.class));
        }
        startMainActivity();
        MessageActivity.this.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onRefresh(ViewEvent viewEvent) {
        loadMessages(selectedType.getMessageTypeIndex());
    }

    @Override
    public void onBarRightClick(View view) {
        super.onBarRightClick(view);
        showMorePopup();
    }

    /**
     * 弹出更多POPUPWINDOW
     */
    public void showMorePopup() {
        // Menu position 0 opens MessageSettingActivity; any other position asks for confirmation
        // before clearing.
        SelectMenuPopup selectPopup = new SelectMenuPopup(mAppContext);
        selectPopup.addAction(new SelectMenu(getString(R.string.message_setting)));
        selectPopup.addAction(new SelectMenu(getString(R.string.message_clear)));
        selectPopup.setItemOnClickListener(new SelectMenuPopup.PopupWindowOnItemClickListener() {
            @Override
            public void onItemClick(SelectMenu item, int position) {
                if (position == 0) {
                    Intent intent = new Intent(mAppContext, MessageSettingActivity.class);
                    MessageActivity.this.startActivity(intent);
                } else {
                    final CustomizeDialog dialog = new CustomizeDialog(MessageActivity.this);
                    dialog.showTwoBtnCustomDialog(getString(R.string.message_clear_confirm), getString(R.string.message_clear),
                            new OnBtnClickL[]{null, new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    messageManager.clearMessages(userId, familyId);
                                    finish();
                                }
                            }});
                }
            }
        });

        selectPopup.show(navigationBar.getRightImageView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushNotificationManager.suppressNotifications = false;
    }


    @Override
    protected void onDestroy() {
        // The type flags are reset because they live on the shared enum constants and would
        // otherwise carry this screen's last selection into the next instance.
        pushManager.cancelAllNotifications();
        super.onDestroy();
        resetTypeSelection();
        if (dataRequester != null) {
            dataRequester.stopQuery();
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // Called when the page query finishes: stops the spinner started in requestMessagePage,
        // rebuilds the list from the local store and marks everything read.
        navigationBar.cancelLoadProgressBar(true);
        loadMessages(selectedType.getMessageTypeIndex());
        requestMessageSync();
    }

    /**
     * 读取对应的数据
     */
    public void onEventMainThread(HomeViewRefreshEvent event) {
        if (event != null) {
            DebugLog.getMessageLog().info(event);
            // Only change type 3 triggers a reload; other HomeViewRefreshEvent types are logged
            // and ignored.
            if (event.getChangeType() == 3) {
                loadMessages(selectedType.getMessageTypeIndex());
                requestMessageSync();
            }
        }
    }

    private void initTypeSelectListener() {
        typeSelectListener = new MessageTypeAdapter.OnMessageTypeClickListener() {
            @Override
            public void onMessageTypeClick(CommonMessageType messageType) {
                // Tapping the category already flagged only logs. Otherwise every constant's flag
                // is cleared before the tapped one is set, so exactly one is flagged; then the
                // list is reloaded and scrolled to the top.
                if (messageType.isMessageTypeSelect()) {
                    DebugLog.getMessageLog().info("select the same common message type");
                } else {
                    DebugLog.getMessageLog().info("select common message type = " + messageType.getMessageTypeIndex());
                    CommonMessageType[] types = CommonMessageType.values();
                    for (CommonMessageType type : types) {
                        type.setMessageTypeSelect(false);
                    }
                    messageType.setMessageTypeSelect(true);
                    messageTypeAdapter.notifyDataSetChanged();
                    selectedType = messageType;
                    loadMessages(selectedType.getMessageTypeIndex());
                    messageListView.setSelection(0);
                }
            }
        };

    }

    /**
     * Restores the flags a new activity expects: only the first declared constant is flagged as
     * selected.
     */
    private void resetTypeSelection() {
        DebugLog.getMessageLog().info("reset CommonMessageType Enum data");
        CommonMessageType[] types = CommonMessageType.values();
        for (CommonMessageType type : types) {
            type.setMessageTypeSelect(false);
        }
        CommonMessageType.values()[0].setMessageTypeSelect(true);
    }

}
