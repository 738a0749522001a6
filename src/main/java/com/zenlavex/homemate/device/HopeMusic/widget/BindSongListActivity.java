/*
 * Lets the user pick songs from a music server's paged catalogue and returns the choice as an
 * Action result. On create it reads the device and an optional existing action from the intent,
 * registers itself as listener on the shared MusicContext and starts a server login. Login success
 * and page results come back as listener callbacks, which are posted through mHandler so
 * onStateChange can append rows and update the counters. Scrolling to the last row or tapping the
 * footer asks for the next page while localTotalSize is below remoteTotalSize. The selection lives
 * in two parallel lists, positionList of id strings and selectedList of Song objects, and a back
 * press turns these into the action's name and pulse data.
 */
package com.zenlavex.homemate.device.HopeMusic.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.HopeMusic.Bean.DeviceSongBean;
import com.zenlavex.homemate.device.HopeMusic.MusicContext;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.util.HopeMusicUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.pulltorefresh.ErrorMaskView;
import com.zenlavex.homemate.view.custom.pulltorefresh.OnUpDownListener;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindSongListActivity extends BaseActivity implements MusicContext.ILoadSongListener, MusicContext.IServerStatusListener {

    /**
     * Values for GET_SONG_STATE; onStateChange appends received songs and advances pageIndex only
     * when the state is LOAD.
     */
    private static final int FRESH = 0;
    private static final int LOAD = 1;

    /**
     * Number of songs requested per page.
     */
    private static int pageSize = 20;

    private PullRefreshView lv_song;

    private NavigationBar navigationBar;
    private Device device;
    private Action action;

    private SongAdapter adapter;

    private RelativeLayout rl_music;

    private MusicContext mMusicContext;

    /**
     * remoteTotalSize is the total reported by the server, and localTotalSize counts the songs
     * received so far, staying -1 until the first response. pageIndex is the 1-based page to
     * request next. Before any response, -1 < 0 lets a load through.
     */
    private int remoteTotalSize = 0;
    private int localTotalSize = -1;
    private int pageIndex = 1;
    /**
     * Set to LOAD before every page request.
     */
    private int GET_SONG_STATE = -1;
    /**
     * True while a page request is waiting for its response.
     */
    private volatile boolean isLoadingSong = false;

    /**
     * Switches the list footer between "has more" and "no more" states.
     */
    private PullListMaskController mViewController;

    /**
     * 已选中的列表
     */
    private List<Song> selectedList = new ArrayList<>();
    /**
     * 已选歌曲的id
     */
    private List<String> positionList = new ArrayList<>();

    /**
     * Message codes handled by mHandler.
     */
    private static final int REFRESH_WHAT = 1;
    private static final int TOAST_WHAT = 2;
    private static final int LOAD_SONG_WAHT = 3;
    private static final int SHOW_PROGRESS_BAR = 4;

    /**
     * Runs listener results on the thread that created the activity, so views are only touched
     * there whatever thread the MusicContext callbacks use.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_WHAT:
                    Object object = msg.obj;
                    if (object instanceof DeviceSongBean) {
                        onStateChange((DeviceSongBean) object);
                    }
                    break;
                case TOAST_WHAT:
                    Object toastObject = msg.obj;
                    // Clearing the flag after an error lets the next scroll or footer tap retry
                    // the same page.
                    isLoadingSong = false;
                    if (toastObject != null && toastObject instanceof String) {
                        ToastUtil.showToast((String) toastObject);
                    }
                    break;
                case LOAD_SONG_WAHT:
                    // On the first login pageIndex is still 1, so this fetches the first page.
                    loadSongFromHopeServer(pageIndex, pageSize);
                    break;
                case SHOW_PROGRESS_BAR:
                    navigationBar.showLoadProgressBar();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_song_list);

        this.device = (Device) getIntent().getSerializableExtra("device");

        mMusicContext = MusicContext.getInstance();
        mMusicContext.setOnloadSongListener(this);
        mMusicContext.setServerStatusListener(this);
        // MusicContext is a shared instance whose listeners are replaced here, which is why
        // onDestroy sets them back to null.
        mMusicContext.setDevice(device);

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        rl_music = (RelativeLayout) findViewById(R.id.rl_music);
        lv_song = (PullRefreshView) findViewById(R.id.song_list);
        ErrorMaskView maskView = (ErrorMaskView) findViewById(R.id.maskView);
        mViewController = new PullListMaskController(lv_song, maskView);
        action = (Action) getIntent().getSerializableExtra("action");

        // When the caller passes an existing action, its stored ids are preselected before any
        // song is loaded.
        if (action != null) {
            getSelectedList(action);
        }

        adapter = new SongAdapter(this);
        lv_song.setAdapter(adapter);

        lv_song.setOnUpDownListener(new OnUpDownListener() {
            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {
                // More is requested only when the last row is visible. Example: with a server
                // total of 45, after two pages localTotalSize is 40 < 45, so page 3 is requested;
                // after it, 45 >= 45 shows the toast instead.
                if (lv_song.getLastVisiblePosition() == lv_song.getCount() - 1) {
                    // 最后一个Item
                    if ((localTotalSize < remoteTotalSize)) {
                        GET_SONG_STATE = LOAD;
                        loadSongFromHopeServer(pageIndex, pageSize);
                    } else {
                        ToastUtil.showToastResId(R.string.no_more_songs);
                    }
                }

            }
        });

        mViewController.setOnLoadMoreListener(new PullRefreshView.OnClickFootViewListener() {
            @Override
            public void onClickFootView() {
                if (localTotalSize >= remoteTotalSize) {
                    ToastUtil.showToastResId(R.string.no_more_songs);
                    return;
                } else {
                    //加载更多
                    GET_SONG_STATE = LOAD;
                    loadSongFromHopeServer(pageIndex, pageSize);
                }
            }
        });

        // Pages are requested only after loginCheckSuccess, so without a network nothing loads
        // until the activity is reopened.
        if (NetUtils.isNetworkAvailable(this)) {
            mMusicContext.loginHopeServer();
        } else {
            ToastUtil.showToastResId(R.string.net_not_connect);
        }
    }

    /**
     * 从服务器获取歌曲
     */
    private void loadSongFromHopeServer(int currentPage, int pageSize) {
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtil.showToastResId(R.string.net_not_connect);
            return;
        }
        // Drops overlapping requests. The flag is cleared by onStateChange, by the TOAST_WHAT
        // branch and by netError.
        if (isLoadingSong) {
            return;
        }
        isLoadingSong = true;
        GET_SONG_STATE = LOAD;

        mHandler.sendEmptyMessage(SHOW_PROGRESS_BAR);

        // The response arrives through onDeviceStateChange or onLoadSongError.
        mMusicContext.getSong(currentPage, pageSize);
    }

    /**
     * 获取已选择的列表,positionList存放已选歌曲的id，selectedList存放已选列表的歌曲
     */
    private void getSelectedList(Action action) {
        // The pulse data is either a bare JSON array of ids or, when the text contains "playList",
        // an object whose playList value is read as a string and parsed again as an array.
        // Example: "[12,7]" gives positionList ["12","7"] and selectedList [null,null]; getView
        // later replaces each null with its Song when that row is shown. A non-numeric entry makes
        // getInt throw, and the lists keep the entries read before it.
        if (action != null) {
            String pluseData = action.getPluseData();
            if (!StringUtil.isEmpty(pluseData)) {
                try {
                    JSONArray jsonArray;
                    if (!pluseData.contains("playList")) {
                        jsonArray = new JSONArray(pluseData);
                    } else {
                        JSONObject jsonObject = new JSONObject(pluseData);
                        String playList = jsonObject.getString("playList");
                        jsonArray = new JSONArray(playList);
                    }
                    if (jsonArray != null) {
                        positionList.clear();
                        selectedList.clear();
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            selectedList.add(null);
                            positionList.add(jsonArray.getInt(i) + "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
    }

    /**
     * 处理服务器返回的歌曲列表
     */
    public void onStateChange(DeviceSongBean deviceSongBean) {

        // The flag is cleared before the early returns, so a finished activity or a null bean
        // still unblocks loading.
        isLoadingSong = false;
        if (isFinishingOrDestroyed()) {
            return;
        }

        navigationBar.cancelLoadProgressBar();

        if (adapter == null || deviceSongBean == null) {
            return;
        }
        ArrayList<Song> musicList = null;
        // Moving from -1 to 0 marks that a first response has arrived.
        if (localTotalSize == -1) {
            localTotalSize = 0;
        }
        remoteTotalSize = deviceSongBean.getTotal();
        if (deviceSongBean.getMusicList() != null) {

            musicList = deviceSongBean.getMusicList();
        }

        // pageIndex advances only when a list came back, so a response without a list repeats the
        // same page next time.
        if (GET_SONG_STATE == LOAD && musicList != null) {
            pageIndex++;
            adapter.loadMoreList(musicList);
        }

        // Example: with a total of 45 and pages of 20, 20 and 5, the count reaches 45 and the
        // footer switches to LIST_NO_MORE.
        localTotalSize = localTotalSize + (musicList != null ? musicList.size() : 0);
        if (localTotalSize >= remoteTotalSize) {
            mViewController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
        } else {
            mViewController.showViewStatus(PullListMaskController.ListViewState.LIST_NORMAL_HAS_MORE);
        }

    }

    @Override
    public void onBarLeftClick(View view) {

        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Always returns RESULT_OK, even with nothing selected, creating a new Action if none was
        // passed in.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (action == null) {
            action = new Action();

        }
        action.setCommand("hope order play");
        action.setActionName(getActionName());
        action.setName(getActionName());
        /** 封装好发送到智能设备的列表的json格式*/
        String playList2StringForSent = HopeMusicUtil.songIdsToString(selectedList);
        action.setPluseData(playList2StringForSent);

        bundle.putSerializable("action", action);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * 当前选中的歌曲名用于设置action的actionName
     */
    private String getActionName() {

        // Joins the selected song names with commas, skipping null entries and using an empty
        // string for a null name. Example: two songs named A and B give "A,B".
        StringBuilder builder = new StringBuilder();
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            Song song = selectedList.get(i);
            if (song != null) {
                if (i == size - 1) {
                    builder.append(song.getHopeMusicName() != null ? song.getHopeMusicName() : "");
                } else {
                    builder.append((song.getHopeMusicName() != null ? song.getHopeMusicName() : "") + ",");
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void onDeviceStateChange(DeviceSongBean deviceSongBean) {
        // A local copy is taken because onDestroy sets mHandler to null; callbacks after that
        // return early.
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(REFRESH_WHAT);
        message.obj = deviceSongBean;
        handler.sendMessage(message);
    }

    @Override
    public void onLoadSongError(String desc) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(TOAST_WHAT);
        message.obj = desc;
        handler.sendMessage(message);
    }

    @Override
    public void loginCheckSuccess(long token) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(LOAD_SONG_WAHT);
        handler.sendMessage(message);
    }

    @Override
    public void deviceNoExist(String deviceId) {
        // Unlike the other callbacks, this one shows its toast and finishes directly rather than
        // through mHandler.
        ToastUtil.showToast(mContext.getResources().getString(R.string.device_no_bind));
        finish();
    }

    @Override
    public void netError() {
        // Only releases the loading guard, so a later scroll or footer tap can request again.
        isLoadingSong = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the shared MusicContext so it no longer calls back into this activity,
        // then drops pending messages so none reach destroyed views.
        if (mMusicContext != null) {
            mMusicContext.setOnloadSongListener(null);
            mMusicContext.setServerStatusListener(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    /**
     * Holds the songs received so far in page order; the list only grows through loadMoreList.
     */
    private class SongAdapter extends BaseAdapter {

        private List<Song> songList = new ArrayList<>();
        private LayoutInflater mInflater;

        public SongAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int count = songList != null ? songList.size() : 0;
            // Each count query also hides the music area while the list is empty.
            rl_music.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            return count;
        }

        public void loadMoreList(ArrayList<Song> musicList) {
            if (musicList != null) {
                songList.addAll(musicList);
                notifyDataSetChanged();
            }
        }

        @Override
        public Object getItem(int position) {
            return songList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_song, null);
                viewHolder = new ViewHolder();
                viewHolder.root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
                viewHolder.songName = (TextView) convertView.findViewById(R.id.song_name_tv);
                viewHolder.singer_name_tv = (TextView) convertView.findViewById(R.id.singer_name_tv);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.checkbox);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.songName.setText(songList.get(position).getHopeMusicName());
            viewHolder.singer_name_tv.setText(songList.get(position).getHopeAuthorName());
            Song song = songList.get(position);
            String currentPosition = song.getHopeMusicId() + "";
            //checkitemcheck和checkitemuncheck皮肤换色(状态)
            boolean isChecked = positionList.contains(currentPosition);
            Drawable imgChecked = ThemeManager.getInstance().tint(getResources().getDrawable(R.drawable.checkitemcheck));
            Drawable imgUnChecked = getResources().getDrawable(R.drawable.checkitemuncheck);
            viewHolder.imageView.setImageDrawable(isChecked ? imgChecked : imgUnChecked);

            /**
             * 检测初始化进入当前列表需要选中的歌曲
             */
            if (isChecked) {
                // Puts this Song into selectedList at the same index as its id in positionList,
                // replacing the null placeholder or another object for the same id. Example: with
                // positionList ["12","7"], binding the row for id 7 sets selectedList[1] to that
                // Song.
                int index = positionList.indexOf(currentPosition);
                if (!selectedList.contains(song)) {
                    selectedList.remove(index);
                    selectedList.add(index, song);
                }
            } else {
                if (selectedList != null) {
                    // Removes by equality, so an unchecked song drops out of the selection when
                    // its row is bound.
                    selectedList.remove(song);
                }
            }

            viewHolder.root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle direction is read from positionList at click time, not from the
                    // image shown.
                    boolean isSelect = !positionList.contains(songList.get(position).getHopeMusicId() + "");
                    check(viewHolder.imageView, isSelect, position);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout root_layout;
            private TextView songName;
            private TextView singer_name_tv;
            private ImageView imageView;
        }

        /**
         * Keeps the two lists in step: selecting appends the id and the Song, and deselecting
         * removes the first matching id and the first equal Song. The image is swapped directly
         * because no data-set change is signalled.
         */
        private void check(ImageView imageView, boolean isSelected, int position) {
            try {
                if (isSelected) {
                    positionList.add(songList.get(position).getHopeMusicId() + "");
                    selectedList.add(songList.get(position));
                    imageView.setImageDrawable(ThemeManager.getInstance().tint(getResources().getDrawable(R.drawable.checkitemcheck)));
                } else {
                    positionList.remove(songList.get(position).getHopeMusicId() + "");
                    selectedList.remove(songList.get(position));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkitemuncheck));
                }
            } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            }
        }
    }
}
