/*
 * Lists a device's cloud-recorded alarm messages in groups and fills in thumbnails as they arrive.
 * onViewCreated builds the views, reads the family's access token, creates a CloudVideoLoader and
 * requests the first page. The loader answers through onMsgListLoaded or onLoadFailed; during the
 * initial load it keeps requesting while the state is LIST_NORMAL_HAS_MORE, each time moving
 * lastLoadTime to just before the last message. A DanaleLoadImageReceiver registered for the
 * thumbnail broadcast gets this fragment as its CloudRecordThumbListener, and showThumbForMsg
 * draws a thumbnail only when its row is on screen. Tapping a group opens
 * DanaleDateCloudVideoActivity for that date.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.momentum.video.device.engine.task.obtainCloudRecordPicture.ObtainCloudRecordPictureTaskManager;
import com.momentum.video.util.FileUtils;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.camera.danale.DanaleSharePreference;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.danale.secondstage.CloudRecordThumbListener;
import com.zenlavex.homemate.device.danale.secondstage.CloudVideoListCallback;
import com.zenlavex.homemate.device.danale.secondstage.CloudVideoLoader;
import com.zenlavex.homemate.device.danale.secondstage.DanaleDateCloudVideoActivity;
import com.zenlavex.homemate.device.danale.secondstage.PushMsgAdapter;
import com.zenlavex.homemate.device.danale.timeview.DanaleLoadImageReceiver;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.progress.SwipeRefreshLayout;
import com.zenlavex.homemate.view.custom.pulltorefresh.ErrorMaskView;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullRefreshView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 云安防视频推送列表页面
 *
 */
public class DanaleCloudSecurityVideoListFragment extends DanaleBaseFragment implements PushMsgClickListener, CloudVideoListCallback, CloudRecordThumbListener {

    private static final String TAG = DanaleCloudSecurityVideoListFragment.class.getSimpleName();

    /**
     * 数据加载进度条
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 推送消息列表
     */
    private PullRefreshView pullRefreshView;
    /**
     * 推送消息列表适配器
     */
    private PushMsgAdapter pushMsgAdapter;
    /**
     * 数据加载控制类
     */
    private PullListMaskController maskController;

    private CloudVideoLoader cloudVideoLoader;
    /**
     * 大拿云视频访问Token
     */
    private String accessToken;
    /**
     * 上次获取告警时间
     */
    private long lastLoadTime;
    /**
     * Group key to messages, in insertion order. Each result from the loader replaces this map,
     * and showThumbForMsg identifies a group by the first message in its list.
     */
    private LinkedHashMap<String, List<FormatPushMsg>> pushMsgMap = new LinkedHashMap<>();
    /**
     * 接收视频预览图更新广播
     * 用来显示预览图
     */
    private DanaleLoadImageReceiver thumbReceiver;
    /**
     * 当前预览图在适配器pushMsgMap中的position
     */
    private int matchedIndex;
    /**
     * 第一个可见项的在适配器的位置
     */
    private int firstVisibleItem;
    /**
     * 可见项的个数
     */
    private int visibleItemCount;
    /**
     * Set in onStop and never reset, so every resume after the first stop pushes the current map
     * into the adapter again.
     */
    private boolean isStopped = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.getCommAlt().info("---DanaleCloudSecurityVideoListFragment onCreateView()----");
        return inflater.inflate(R.layout.activity_danale_cloud_security_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.getCommAlt().info("---DanaleCloudSecurityVideoListFragment onViewCreated()----");
        initViews(view);
        initData();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.getCommAlt().info("---DanaleCloudSecurityVideoListFragment onResume()----" + "pushMsgMap.size()=" + pushMsgMap.size());
        if (isStopped && pushMsgAdapter != null) {
            pushMsgAdapter.updateData(pushMsgMap);
        }
    }

    private void initViews(View view) {
        pullRefreshView = (PullRefreshView) view.findViewById(R.id.prv_pushmsg_list);
        pullRefreshView.getHeadView().setRefresh_delay_time(100);
        pullRefreshView.getHeadView().setVisibility(View.GONE);
        ErrorMaskView maskView = (ErrorMaskView) view.findViewById(R.id.maskView);
        maskController = new PullListMaskController(pullRefreshView, maskView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_progress);
        // showProgress replaces this color scheme each time it runs.
        swipeRefreshLayout.setColorScheme(R.color.process_color1,
                R.color.process_color2, R.color.process_color3,
                R.color.process_color4);
    }

    /**
     * 初始化列表数据并加载告警消息
     */
    private void initData() {
        DebugLog.getCommAlt().info("---DanaleCloudSecurityVideoListFragment onViewCreated()----");
        showProgress();
        String familyId = FamilyManager.getCurrentFamilyId();
        // The token is used only to build the local thumbnail file path in loadThumbnail.
        accessToken = DanaleSharePreference.getDanaleAccessTokenByFamilyId(getActivity(), familyId);
        // Without a device record only a timeout toast appears. No adapter, loader or receiver is
        // created, and the progress shown above stays on.
        if (deviceInfo == null) {
            ToastUtil.showToastResId(R.string.connect_time_out);
        } else {
            pushMsgAdapter = new PushMsgAdapter(getActivity(), pushMsgMap, this, deviceInfo.getUid());
            pullRefreshView.setAdapter(pushMsgAdapter);
            // This starting time is passed to the first loadMsgList call, and onMsgListLoaded then
            // moves it back page by page.
            lastLoadTime = System.currentTimeMillis();
            cloudVideoLoader = new CloudVideoLoader(getActivity(), this, familyId, deviceInfo.getUid());
            loadAlarmMsgList("load_type_init");
            // The receiver is registered after the first load request, so thumbnails are looked up
            // in whatever map is current when the broadcast arrives.
            registerThumbReceiver();
        }
    }

    private void initListeners() {
        pullRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // These positions let loadThumbnail turn an adapter index into a child view index.
                DanaleCloudSecurityVideoListFragment.this.firstVisibleItem = firstVisibleItem;
                DanaleCloudSecurityVideoListFragment.this.visibleItemCount = visibleItemCount;
            }
        });
        maskController.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The list state is marked complete at once; the progress spinner stays until
                // onMsgListLoaded arrives with isRefresh set.
                maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_COMPLETE);
                showProgress();
                // A refresh does not use lastLoadTime; only the paged loads in loadAlarmMsgList
                // do.
                cloudVideoLoader.refreshMsgList(0, deviceInfo.getUid());
            }

        });
    }

    /**
     * 获取报警信息列表
     */
    private void loadAlarmMsgList(String loadType) {
        DebugLog.getCommAlt().info("--DanaleCloudSecurityVideoListFragment getAlarmMsgList--");
        // Every call pages from the current lastLoadTime, so onMsgListLoaded must update it before
        // the next call.
        cloudVideoLoader.loadMsgList(0, deviceInfo.getUid(), lastLoadTime, loadType);
    }

    /**
     * 显示配置参数的信息加载进度条
     */
    private void showProgress() {
        // The layout is null until initViews runs, so an early call only logs an error.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setColorScheme(R.color.yellow,
                    R.color.possible_result_points, R.color.yellow_middle,
                    R.color.yellow_tip_back);
        } else {
            DebugLog.getComm().error("showProgress()-progress layout is null.");
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onMsgListLoaded(LinkedHashMap<String, List<FormatPushMsg>> msgMap, String loadType, PullListMaskController.ListViewState listViewState, boolean isRefresh) {
        // Results that arrive after detach are ignored.
        if (getActivity() == null) {
            return;
        }
        // The adapter and this field get the same map, so showThumbForMsg searches exactly what is
        // displayed.
        pushMsgAdapter.updateData(msgMap);
        this.pushMsgMap = msgMap;
        // Only refresh results hide the progress here; other loads leave it as showProgress set
        // it.
        if (isRefresh) {
            hideProgress();
        }
        // NO_MORE is the default state, and the branches below may replace it.
        maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
        // With no last message, lastLoadTime is left unchanged and no further page is requested.
        if (cloudVideoLoader == null || cloudVideoLoader.getLastMsg() == null) {
            return;
        }
        // Next page starts 1 ms before the last message, e.g. createTime 1,000,000 gives
        // lastLoadTime 999,999.
        lastLoadTime = cloudVideoLoader.getLastMsg().getCreateTime() - 1;
        // During the initial load, pages are chained until the loader stops reporting HAS_MORE; an
        // empty result shows the no_security_video text in the mask.
        if (loadType.equals("load_type_init")) {
            if (listViewState == PullListMaskController.ListViewState.LIST_NORMAL_HAS_MORE) {
                loadAlarmMsgList("load_type_init");
            } else if (listViewState == PullListMaskController.ListViewState.EMPTY_BLANK) {
                maskController.showViewStatus(PullListMaskController.ListViewState.EMPTY_BLANK, getString(R.string.no_security_video));
            }
        } else if (loadType.equals("load_type_more")) {
            // For a load-more request, the mask simply shows the state the loader reported.
            maskController.showViewStatus(listViewState);
        }
    }

    @Override
    public void onLoadFailed(String error) {
        if (getActivity() == null) {
            return;
        }
        // Both the activity's loading dialog and this fragment's progress are cleared on failure.
        hideLoading();
        ToastUtil.showToastResId(R.string.connect_time_out);
        DebugLog.getCommAlt().info("加载告警消息异常");
        hideProgress();
    }

    @Override
    public void showThumbForMsg(String msgId) {
        if (getActivity() == null || msgId == null) {
            return;
        }
        // Groups are scanned in map order, and the index of the first group whose first message id
        // matches is used as its list position. Each list must hold at least one message.
        int count = pushMsgMap.size();
        for (int i = 0; i < count; i++) {
            String key = (String) (pushMsgMap.keySet().toArray())[i];
            String theMsgId = pushMsgMap.get(key).get(0).getPushMsg().getMsgId();
            if (msgId.equals(theMsgId)) {
                matchedIndex = i;
                loadThumbnail(msgId, matchedIndex, firstVisibleItem, visibleItemCount);
                break;
            }
        }
    }

    /**
     * 显示告警消息对应的视频预览图
     *
     * @param msgId            告警消息id
     * @param matchedIndex     预览图在适配器中的index
     * @param firstVisibleItem 第一个可见项的在适配器的位置
     * @param visibleItemCount 可见项的个数
     */
    private void loadThumbnail(String msgId, int matchedIndex, int firstVisibleItem, int visibleItemCount) {
        DebugLog.getCommAlt().info("开始处理显示大拿告警视频预览图 pushMsg id=" + msgId);
        // Only visible rows: first 3 and count 5 accept indices 3 to 7.
        boolean isCurrent = matchedIndex >= firstVisibleItem && matchedIndex < firstVisibleItem + visibleItemCount;
        if (!isCurrent || getActivity() == null) {
            return;
        }
        // The thumbnail file is located by access token and message id; ImageLoader reads it from
        // there.
        String recordThumbPath = FileUtils.getRecordThumbPath(getActivity(), accessToken, msgId);
        // ListView children cover only the visible rows, so the adapter index is shifted by
        // firstVisibleItem; index 5 with firstVisibleItem 3 gives child 2.
        View itemView = pullRefreshView.getChildAt(matchedIndex - firstVisibleItem);
        if (itemView != null) {
            DebugLog.getCommAlt().info("找到大拿告警视频预览图对应的ImageView");
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_cloud_video_pic);
            if (imageView != null) {
                ImageLoader.getInstance().display("file://" + recordThumbPath, imageView);
            }
        }
    }


    @Override
    public void onPushMsgClick(Object vo) {
        // The adapter is expected to pass the group's date string as the clicked object.
        String date = (String) vo;
        Intent intent = new Intent(getActivity(), DanaleDateCloudVideoActivity.class);
        intent.putExtra("cloud_video_date_key", date);
        intent.putExtra("device", deviceInfo);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tear-down unregisters the receiver, releases the thumbnail task manager, and then
        // empties and drops the map.
        unregisterThumbReceiver();
        ObtainCloudRecordPictureTaskManager.getInstance().release();
        pushMsgMap.clear();
        pushMsgMap = null;
    }

    /**
     * 注册接收大拿视频预览图加载完成，显示图片用的广播接收器
     */
    private void registerThumbReceiver() {
        if (getActivity() != null) {
            // Removing any earlier receiver first means repeated calls never leave two receivers
            // registered.
            unregisterThumbReceiver();
            thumbReceiver = new DanaleLoadImageReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.danale.video.ACTION_UPDATE_RECORD_THUMB");
            getActivity().registerReceiver(thumbReceiver, intentFilter);
        }
    }

    /**
     * 反注册接收大拿视频预览图加载完成，显示图片用的广播接收器
     */
    private void unregisterThumbReceiver() {
        // Unregistering needs the activity; the field is nulled so a second call does nothing.
        if (getActivity() != null && thumbReceiver != null) {
            getActivity().unregisterReceiver(thumbReceiver);
            thumbReceiver = null;
        }
    }
}
