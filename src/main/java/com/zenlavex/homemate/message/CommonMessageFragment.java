/*
 * Shows one category of user messages in a pull-to-refresh list: first rows from the local message
 * store, then pages of 20 from the server. A caller builds the fragment through newInstance with
 * the category. onCreate reads the family and user ids and sets up three loaders. onCreateView
 * builds the adapter from local data and then wires pull-down and footer clicks. Each loader
 * reports to its own listener, which updates the adapter and the list state. A sequence number
 * saved after the host activity reports a clear hides older messages from first-page, load-more
 * and local fallback results.
 */
package com.zenlavex.homemate.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.MessageManager;
import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.QueryUserMessageEvent;
import com.zenlavex.homemate.model.UserMessageModel;
import com.zenlavex.homemate.model.family.FamilyCache;
import com.zenlavex.homemate.model.message.UserMessageManager;
import com.zenlavex.homemate.model.push.PushNotificationManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.pulltorefresh.ErrorMaskView;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController.ListViewState;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 通信消息(全部、安全报警、系统消息、低电量、设备状态、定时提醒)
 */
public class CommonMessageFragment extends Fragment implements EventDataListener {

    /**
     * Bundle key under which newInstance stores the category and onCreate reads it back.
     */
    private final static String KEY_MESSAGE_TYPE = "key_common_message_type";
    /**
     * 消息内容布局
     */
    private RelativeLayout contentLayout;

    /**
     * 中间的内容
     */
    private PullRefreshView messageListView;

    /**
     * 错误数据内容
     */
    private PullListMaskController listMaskController;

    /**
     * Created in loadLocalMessages; stays null when messageManager is null, which is why the
     * listeners check it before adding rows.
     */
    private CommonMessageAdapter adapter;

    private MessageManager messageManager;

    /**
     * Category shown; index -1 means all categories, which changes both the sequence field the
     * filter compares and which pushed messages trigger a refresh.
     */
    private CommonMessageType messageType;

    /**
     * 当前用户(家庭)的id
     */
    private String familyId;

    /**
     * Holds the current user id from UserPrefs, passed as the user argument to the message store
     * queries and to markAllRead.
     */
    private String homeId;

    /**
     * Preference key per family, user and category, e.g. family "f1", user "u1" and the alarm type
     * give "f1_u1_1".
     */
    private String cacheKey;

    /**
     * Separate loaders let a first-page, refresh and load-more request be stopped independently;
     * each request stops only its own loader before querying.
     */
    private UserMessageModel firstPageLoader;
    private UserMessageModel refreshLoader;
    private UserMessageModel loadMoreLoader;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; without them getArguments returns null and this
        // line throws.
        messageType = (CommonMessageType) getArguments().getSerializable(KEY_MESSAGE_TYPE);
        familyId = FamilyCache.getCurrentFamilyId();
        homeId = UserPrefs.getCurrentUserId(getContext());
        messageManager = MessageManager.getInstance();
        firstPageLoader = new UserMessageModel(getContext());
        refreshLoader = new UserMessageModel(getContext());
        loadMoreLoader = new UserMessageModel(getContext());
        firstPageLoader.setEventDataListener(firstLoadListener);
        refreshLoader.setEventDataListener(refreshListener);
        loadMoreLoader.setEventDataListener(loadMoreListener);
        // Registered on the app-wide manager through the global context; onDestroy removes the
        // same listener.
        UserMessageManager.getInstance(ViHomeProApp.getGlobalContext()).addListener(messageChangeListener);
    }

    public static CommonMessageFragment newInstance(CommonMessageType messageType) {
        CommonMessageFragment fragment = new CommonMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MESSAGE_TYPE, messageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_common_message, container, false);
        // Views must exist before initData, because loadLocalMessages sets the adapter on the list
        // and toggles contentLayout.
        initViews(view);
        initData();
        initListeners();
        return view;
    }


    private void initViews(View view) {
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_message_content);
        messageListView = (PullRefreshView) view.findViewById(R.id.lv_message_content);
        ErrorMaskView errorMaskView = (ErrorMaskView) view.findViewById(R.id.maskView);
        listMaskController = new PullListMaskController(messageListView, errorMaskView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the page becomes visible; offline it only shows a toast and leaves the
        // locally loaded rows as they are.
        checkNetworkAndRefresh();
        // Cancelled after the refresh check, so opening the list clears every notification the
        // push manager shows.
        PushNotificationManager.getInstance(getContext()).cancelAllNotifications();
    }

    private void checkNetworkAndRefresh() {
        if (!NetUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getString(R.string.network_canot_work));
        } else {
            listMaskController.showViewStatus(ListViewState.LIST_REFRESHING_AND_REFRESH);
        }
    }

    private void initData() {
        // Built before the sequence lookup below; -1 when nothing was saved, which turns
        // filterNewMessages into a pass-through.
        cacheKey = familyId + "_" + homeId + "_" + messageType.getMessageTypeIndex();
        //获取原来缓存的最大序列
        maxSequence = SharedPrefs.getIntOrDefault(cacheKey, -1);
        DebugLog.getMessageLog().info("消息类型=" + messageType.getMessageTypeIndex() + "；清空前，缓存的最大序号=" + maxSequence);
        // Loads local rows now so the list has content before any server reply.
        loadLocalMessages();
    }

    private void initListeners() {
        messageListView.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onPullRefresh();
            }
        });

        messageListView.setOnClickFootViewListener(new PullRefreshView.OnClickFootViewListener() {

            @Override
            public void onClickFootView() {
                loadMore();
            }

        });
    }

    public void scrollToTop() {
        if (messageListView != null) {
            messageListView.setSelection(0);
        }
    }


    /**
     * Set only by a successful first-page reply; until then every pull repeats the first-page
     * request instead of asking for newer messages.
     */
    private boolean hasLoaded = false;

    private void onPullRefresh() {
        if (NetUtils.isNetworkAvailable(getContext())) {
            if (hasLoaded) {
                requestLatest();
            } else {
                requestFirstPage();
            }
        } else {
            // Without a network the pull ends at once in the failed state and no request is made.
            listMaskController.showViewStatus(ListViewState.LIST_REFRESH_FAIL);
        }
    }

    private void requestFirstPage() {
        DebugLog.getMessageLog().info("首次请求消息，消息类型为：" + messageType.getMessageTypeIndex());
        firstPageLoader.stopQuery();
        int maxSequence = this.maxSequence;
        // Asks for up to 20 messages with -1 as the fourth argument and the cleared sequence as
        // the fifth, the reverse of loadMore, which passes the oldest shown sequence and -1.
        firstPageLoader.queryMessage(familyId, String.valueOf(messageType.getMessageTypeIndex()),
                "messageCommon", -1, maxSequence, 20);
    }

    private void requestLatest() {
        DebugLog.getMessageLog().info("下拉刷新，请求最新消息，消息类型为：" + messageType.getMessageTypeIndex());
        refreshLoader.stopQuery();
        // Uses the newest sequence the adapter holds; -1, as when nothing is shown, falls back to
        // the cleared sequence.
        int sequence = adapter.getMaxSequence();
        if (sequence == -1) {
            sequence = maxSequence;
        }
        refreshLoader.queryMessage(familyId, String.valueOf(messageType.getMessageTypeIndex()),
                "messageCommon", -1, sequence, 20);
    }

    private void loadMore() {
        DebugLog.getMessageLog().info("上拉加载更多消息，消息类型为：" + messageType.getMessageTypeIndex());
        loadMoreLoader.stopQuery();
        // Pages backwards from the oldest sequence currently in the adapter.
        int minSequence = adapter.getMinSequence();
        loadMoreLoader.queryMessage(familyId, String.valueOf(messageType.getMessageTypeIndex()),
                "messageCommon", minSequence, -1, 20);
    }


    @Override
    public void onResultReturn(BaseEvent event) {

    }


    EventDataListener firstLoadListener = new EventDataListener() {
        @Override
        public void onResultReturn(BaseEvent event) {
            // A null event or any nonzero result counts as failure; the error code is toasted only
            // when an event exists.
            if (event == null || event.getResult() != 0) {
                DebugLog.getMessageLog().warn("首次获取最新消息失败,消息类型为：" + messageType.getMessageTypeIndex());
                //提示错误
                if (event != null) {
                    ToastUtil.showErrorCode(event.getResult());
                }
                listMaskController.showViewStatus(ListViewState.LIST_REFRESH_FAIL);
            } else {//获取成功
                // Marked loaded even when the filtered page is empty, so later pulls go through
                // requestLatest.
                hasLoaded = true;
                listMaskController.showViewStatus(ListViewState.LIST_REFRESH_COMPLETE);

                DebugLog.getMessageLog().info("首次获取最新消息成功,消息类型为：" + messageType.getMessageTypeIndex());
                QueryUserMessageEvent queryUserMessageEvent = (QueryUserMessageEvent) event;
                List<MessageCommon> tempList = queryUserMessageEvent.getMessageCommonList();
                //移除已经展示的消息
                List<MessageCommon> validList = filterNewMessages(tempList);
                // An empty filtered page leaves the rows as they were, in the refresh-complete
                // state.
                if (validList != null && validList.size() > 0) {
                    if (adapter != null) {
                        // Cleared first so messageList mirrors only this page, not the local rows
                        // loaded earlier.
                        messageList.clear();//移除掉之前的数据
                        messageList.addAll(validList);
                        adapter.addMessages(validList, false, true);
                        //标记服务器返回的消息已读
                        messageManager.markAllRead(homeId, familyId);
                    }
                    DebugLog.getMessageLog().info("初始加载消息列表，消息类型为：" + messageType.getMessageTypeIndex() + "列表大小为：" + validList.size());
                    // A full page of 20 or more is taken as a sign that older messages may remain.
                    if (validList.size() >= 20) {
                        listMaskController.showViewStatus(ListViewState.LIST_NORMAL_HAS_MORE);
                    } else {
                        listMaskController.showViewStatus(ListViewState.LIST_NO_MORE);
                    }
                }
            }
            // Runs after success and failure alike, so an empty adapter hides the content layout
            // either way.
            updateContentVisibility();
        }
    };

    //清空消息时缓存的最大消息序号，-1表示没有缓存
    private int maxSequence = -1;
    /**
     * Rows from the local store; replaced in loadLocalMessages and again by the first-page result.
     */
    private List<MessageCommon> messageList = new ArrayList<>();
    EventDataListener refreshListener = new EventDataListener() {
        @Override
        public void onResultReturn(BaseEvent event) {
            // The refreshing state ends first, whatever the result.
            listMaskController.showViewStatus(ListViewState.LIST_REFRESH_COMPLETE);
            if (event != null && event.getResult() == 0) {
                DebugLog.getMessageLog().info("下拉刷新最新消息成功，消息类型为：" + messageType.getMessageTypeIndex());
                QueryUserMessageEvent queryUserMessageEvent = (QueryUserMessageEvent) event;
                List<MessageCommon> tempList = queryUserMessageEvent.getMessageCommonList();
                if (tempList != null && tempList.size() > 0) {
                    if (adapter != null) {
                        // Newer messages are added without filterNewMessages; nothing is added for
                        // a null or empty list.
                        adapter.addMessages(tempList, true, false);
                        messageManager.markAllRead(homeId, familyId);
                    }
                }
                // Compares the adapter's total row count, not the size of this reply, against one
                // page of 20.
                if (adapter != null && adapter.getCount() < 20) {
                    listMaskController.showViewStatus(ListViewState.LIST_NO_MORE);
                }
            } else {
                // Failures only log and toast the code; the rows already shown stay.
                DebugLog.getMessageLog().warn("下拉刷新最新消息失败，消息类型为：" + messageType.getMessageTypeIndex());
                if (event != null) {
                    ToastUtil.showErrorCode(event.getResult());
                }
            }
        }

    };


    /**
     * @Description 上拉加载更多
     */
    EventDataListener loadMoreListener = new EventDataListener() {
        @Override
        public void onResultReturn(BaseEvent event) {
            // On success, older messages are filtered and appended; fewer than 20 valid rows,
            // including none, ends paging.
            if (event != null && event.getResult() == 0) {
                DebugLog.getMessageLog().info("上拉加载更多消息成功，消息类型为：" + messageType.getMessageTypeIndex());
                QueryUserMessageEvent queryUserMessageEvent = (QueryUserMessageEvent) event;
                List<MessageCommon> tempList = queryUserMessageEvent.getMessageCommonList();
                List<MessageCommon> validList = filterNewMessages(tempList);

                if (validList != null && validList.size() > 0) {/**@Description 有上拉更新的数据*/
                    DebugLog.getMessageLog().info("上拉加载更多获取到的远程数据大小为：" + validList.size());
                    if (adapter != null) {
                        adapter.addMessages(validList, false, false);
                    }
                    if (validList.size() < 20) {
                        listMaskController.showViewStatus(ListViewState.LIST_NO_MORE);
                    } else {
                        listMaskController.showViewStatus(ListViewState.LIST_NORMAL_HAS_MORE);
                    }
                } else {
                    listMaskController.showViewStatus(ListViewState.LIST_NO_MORE);
                }
            } else {//标记失败
                DebugLog.getMessageLog().warn("上拉加载更多失败,消息类型为：" + messageType.getMessageTypeIndex());

                //读取本地数据库的数据，根据结果更新列表状态
                int minSequence = adapter.getMinSequence();
                List<MessageCommon> localList = filterNewMessages(messageManager.queryOlderMessages(homeId,
                        familyId, minSequence, messageType.getMessageTypeIndex(), 20));
                if (CollectionUtil.isNotEmpty(localList)) {
                    adapter.addMessages(localList, false, false);
                    if (localList.size() >= 20) {
                        listMaskController.showViewStatus(ListViewState.LIST_NORMAL_HAS_MORE);
                    } else {
                        listMaskController.showViewStatus(ListViewState.LIST_NO_MORE);
                    }
                } else {
                    if (event != null) {
                        ToastUtil.showErrorCode(event.getResult());
                    }
                    listMaskController.showViewStatus(ListViewState.LIST_NO_MORE);
                }
            }
        }


    };

    private void loadLocalMessages() {
        if (messageManager != null) {
            // Reads the saved sequence with getInt rather than getIntOrDefault, and queries up to
            // 20 local rows newer than it, so after a clear only later rows return.
            int maxSequence = SharedPrefs.getInt(cacheKey);
            messageList = messageManager.queryNewerMessages(homeId, familyId, maxSequence, messageType.getMessageTypeIndex(), 20);
            DebugLog.getMessageLog().info("messageCommonList size = " + messageList.size());
            // The adapter is built around messageList and replaced only here; later loads add to
            // it through addMessages.
            adapter = new CommonMessageAdapter(getContext(), messageList, messageType);
            messageListView.setAdapter(adapter);
            updateContentVisibility();
            //标记消息已读
            messageManager.markAllRead(homeId, familyId);
        }
    }

    /**
     * Hides contentLayout when there is no adapter or it has no rows.
     */
    private void updateContentVisibility() {
        if (adapter != null && adapter.getCount() > 0) {
            contentLayout.setVisibility(View.VISIBLE);//展示消息
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only messages above the cleared sequence; e.g. with maxSequence 100, a message at 100
     * is dropped and one at 101 kept.
     */
    private List<MessageCommon> filterNewMessages(List<MessageCommon> tempList) {
        if (maxSequence != -1) {
            List<MessageCommon> messageCommonList = new ArrayList<>();
            if (CollectionUtil.isNotEmpty(tempList)) {
                for (MessageCommon messageCommon : tempList) {
                    // Single categories, index above -1, compare classifiedSequence; the
                    // all-categories view compares the global sequence.
                    if (messageType.getMessageTypeIndex() > CommonMessageType.MESSAGE_ALL.getMessageTypeIndex()) {
                        if (messageCommon.getClassifiedSequence() > maxSequence) {
                            messageCommonList.add(messageCommon);
                        }
                    } else {
                        if (messageCommon.getSequence() > maxSequence) {
                            messageCommonList.add(messageCommon);
                        }
                    }
                }
            }
            tempList = messageCommonList;
        }
        // When nothing was cleared the input comes back unchanged, null included; otherwise the
        // result is a new list, empty for null or empty input.
        return tempList;
    }

    private UserMessageManager.UserMessageListener messageChangeListener = new UserMessageManager.UserMessageListener() {
        @Override
        public void onSuccess(List<MessageSecurity> messageSecurities, List<MessageCommon> messageCommons) {
            DebugLog.getCallbackLog().info("receive messageCommon callback:" + messageCommons);
            // Ignores callbacks without common messages, or when the category is not yet known.
            if (CollectionUtil.isEmpty(messageCommons) || messageType == null) {
                return;
            }
            //如果是UI上显示的消息需要刷新
            if (messageType.getMessageTypeIndex() != -1) {
                for (int index = 0; index < messageCommons.size(); index++) {
                    // Refreshes only when a pushed message has this category's index; break
                    // ensures a single request even if several match.
                    if (messageCommons.get(index).getType() == messageType.getMessageTypeIndex()) {
                        DebugLog.getCallbackLog().info("refresh local data");
                        requestLatest();
                        break;
                    }
                }
            } else {
                // The all-categories view refreshes on any pushed common message.
                DebugLog.getCallbackLog().info("refresh local data");
                requestLatest();
            }
        }

        // Push failures leave the list unchanged.
        @Override
        public void onFailure(int result) {
        }
    };

    /**
     * 清空消息后保存当前最大的消息序号
     */
    public void saveMaxSequence() {
        // Treated as not cleared when the host is not a CommonMessageActivity, so nothing is saved
        // for other hosts.
        boolean isCleared;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CommonMessageActivity) {
            CommonMessageActivity commonMessageActivity = (CommonMessageActivity) activity;
            isCleared = commonMessageActivity.isCleared();
        } else {
            isCleared = false;
        }
        if (isCleared) {
            if (adapter != null) {
                int maxSequence = adapter.getMaxSequence();
                DebugLog.getMessageLog().info("保存清空时最大的消息序号 = " + maxSequence);
                // A newest sequence of 0 or below, as with an empty adapter, keeps the previously
                // saved value.
                if (maxSequence > 0) {
                    SharedPrefs.saveInt(cacheKey,
                            adapter.getMaxSequence());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the cleared sequence while the adapter still exists, then stops each loader's
        // pending query and removes the push listener added in onCreate.
        EventBus.getDefault().unregister(this);
        saveMaxSequence();
        if (firstPageLoader != null) {
            firstPageLoader.stopQuery();
        }
        if (refreshLoader != null) {
            refreshLoader.stopQuery();
        }
        if (loadMoreLoader != null) {
            loadMoreLoader.stopQuery();
        }
        UserMessageManager.getInstance(ViHomeProApp.getGlobalContext()).removeListener(messageChangeListener);

    }
}
