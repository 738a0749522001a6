/*
 * Shows the songs of the device passed in the "device" extra page by page and lets the user tick
 * songs, then returns them as a "song control" action. SongListLoader fetches pages and calls back
 * onLoadMoreSongs or onLoadSongsFail. These post messages to mHandler, whose LOAD case passes the
 * page to onStateChange to append it and advance pageIndex. Ticks are kept in selectedList, which
 * is pre-filled from an incoming "action" extra and matched to rows by song id. onBackPressed
 * writes selectedList into the action's pluseData and sets it as the RESULT_OK result.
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

import com.alibaba.fastjson.JSON;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.util.json.JsonConverter;
import com.zenlavex.homemate.common.util.LogHolder;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.device.music.MusicCallbacks;
import com.zenlavex.homemate.device.music.SongListLoader;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.CollectionUtil;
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

/**
 * 歌曲列表
 * 有自己的一套逻辑
 */
public class BindHMSongListActivity extends BaseActivity implements MusicCallbacks.SongListCallback {
    private NavigationBar navigationBar;
    private PullRefreshView lv_song;
    private SongAdapter adapter;
    private static int pageSize = 20;
    private RelativeLayout rl_music;
    private Device device;
    /**
     * Incoming action from the "action" extra, or null; onBackPressed reuses it, or creates one,
     * as the result.
     */
    private Action action;
    /**
     * 处理监听
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, the
        // main thread, so view updates from loader callbacks run here on the UI thread.
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                // arg1 is the server's total song count and obj is the page, both set by
                // onLoadMoreSongs.
                case LOAD:
                    int totalCount = paramMessage.arg1;
                    ArrayList<Song> pageSongs = (ArrayList<Song>) paramMessage.obj;
                    onStateChange(totalCount, pageSongs);
                    break;
                case TOAST_WHAT:
                    Object o = paramMessage.obj;
                    if (o != null && o instanceof String) {
                        ToastUtil.showToast((String) o);
                    }
                    break;
                // Posted from onCreate; it reads the current pageIndex, so the first load asks for
                // page 1.
                case LOAD_SONG_WAHT:
                    loadSongFromHopeServer(pageIndex, pageSize);
                    break;
                case SHOW_PROGRESS_BAR:
                    navigationBar.showLoadProgressBar();
                    break;
            }
        }
    };
    /**
     * Drives the footer of lv_song; onStateChange switches it between has-more and no-more.
     */
    private PullListMaskController mViewController;
    private static final int REFRESH_WHAT = 1;
    private static final int TOAST_WHAT = 2;

    private static final int LOAD_SONG_WAHT = 3;
    private static final int SHOW_PROGRESS_BAR = 4;


    private static final int FRESH = 0;
    private static final int LOAD = 1;
    /**
     * -1 means no reply has arrived yet; onStateChange turns it into 0 on the first reply, then
     * adds each page's size and compares the sum with the server total.
     */
    private int localTotalSize = -1;
    /**
     * Next page to request; starts at 1 and onStateChange increments it after each non-null page.
     */
    private int pageIndex = 1;
    /**
     * 初始状态为-1 ,刷新为 0，加载为1
     */
    private int GET_SONG_STATE = -1;
    /**
     * Requests pages and reports back through this activity's MusicCallbacks.SongListCallback
     * methods.
     */
    private SongListLoader mSongListPresenter;
    /**
     * 选中的
     */
    private ArrayList<Song> selectedList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_song_list);
        device = (Device) getIntent().getSerializableExtra("device");
        // device must be read from the intent before the loader is built, since the loader
        // receives it here.
        mSongListPresenter = new SongListLoader(this, device, this);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        rl_music = (RelativeLayout) findViewById(R.id.rl_music);
        lv_song = (PullRefreshView) findViewById(R.id.song_list);
        ErrorMaskView errorMaskView = (ErrorMaskView) findViewById(R.id.maskView);

        mViewController = new PullListMaskController(lv_song, errorMaskView);
        action = (Action) getIntent().getSerializableExtra("action");
        if (action != null) {
            // Pre-ticks songs from an existing action so the earlier choice shows; this runs
            // before the adapter is attached and draws rows.
            getSelectedList(action);
        }
        adapter = new SongAdapter(this);
        lv_song.setAdapter(adapter);
        lv_song.setOnUpDownListener(new OnUpDownListener() {
            @Override
            public void onScrollUp() {
                // Requests the next page only when the last row is visible, so scrolling up
                // mid-list loads nothing.
                if (lv_song.getLastVisiblePosition() == lv_song.getCount() - 1) {
                    GET_SONG_STATE = LOAD;
                    loadSongFromHopeServer(pageIndex, pageSize);
                }
            }

            @Override
            public void onScrollDown() {
            }
        });
        mViewController.setOnLoadMoreListener(new PullRefreshView.OnClickFootViewListener() {
            @Override
            public void onClickFootView() {
                //这里对于加载更多的区别不大
                GET_SONG_STATE = LOAD;
                loadSongFromHopeServer(pageIndex, pageSize);
            }
        });
        //初始化的时候加载音乐
        mHandler.removeMessages(LOAD_SONG_WAHT);
        // The first request goes through the handler, so it runs after onCreate returns and the
        // views above are set up; removing pending copies first prevents a queued duplicate.
        mHandler.sendEmptyMessage(LOAD_SONG_WAHT);
    }

    /**
     * 从服务器加载歌曲
     */
    private void loadSongFromHopeServer(int pageIndex, int pageSize) {
        // Without a network only a toast is shown; pageIndex is unchanged, so the next scroll or
        // footer click retries the same page.
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtil.showToastResId(R.string.net_not_connect);
        } else {
            GET_SONG_STATE = LOAD;
            mHandler.sendEmptyMessage(SHOW_PROGRESS_BAR);

            // The reply comes later through onLoadMoreSongs or onLoadSongsFail, not as a return
            // value.
            mSongListPresenter.loadMoreSongs(pageIndex, FRESH);
        }
    }

    /**
     * 添加的时候就预先回填选中
     */
    private void getSelectedList(Action action) {
        if (action != null) {
            final String pluseData = action.getPluseData();
            if (!StringUtil.isEmpty(pluseData)) {
                JSONArray jsonArray = null;
                try {
                    /**
                     * <p> pluseData数据有可能是{"song control","[]"}包含song control和没有song control两种情况</p>
                     */
                    if (!pluseData.contains("song control")) {
                        // The plain form is a JSON array of songs, the form onBackPressed writes.
                        jsonArray = new JSONArray(pluseData);
                    } else {
                        // Otherwise pluseData is an object whose "song control" value is a string
                        // holding the array, so it is parsed a second time.
                        JSONObject pluseJson = new JSONObject(pluseData);
                        String songControlStr = pluseJson.getString("song control");
                        jsonArray = new JSONArray(songControlStr);

                    }

                    if (jsonArray != null) {
                        // The list is cleared before the loop, so a JSONException part way through
                        // keeps only the songs read before it.
                        selectedList.clear();
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            //解析每首歌呢
                            Song song = JsonConverter.getInstance().fromJson(jsonObject.toString(), Song.class);
                            // Each element becomes a Song through JsonConverter; its song id is
                            // what isContainSong later matches rows against.
                            selectedList.add(song);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogHolder.getLogger().logException(e);
                }
            }
        }
    }

    /**从服务器加载歌曲之后的状態改变
     * @param totalSize
     * @param list
     */
    public void onStateChange(int totalSize, ArrayList<Song> list) {
        // A reply that arrives while the activity is closing is dropped.
        if (isFinishingOrDestroyed()) {
            return;
        }
        navigationBar.cancelLoadProgressBar();
        if (adapter == null) {
            return;
        }
        if (localTotalSize == -1) {
            localTotalSize = 0;
        }

        // The only call to the loader comes right after GET_SONG_STATE is set to LOAD, so any page
        // that arrives is appended and moves pageIndex on.
        if (GET_SONG_STATE == LOAD) {
            if (list != null) {
                pageIndex++;
                adapter.loadMoreList(list);
            }
        }
        // A null page counts as zero songs.
        localTotalSize += list != null ? list.size() : 0;
        mViewController.showViewStatus(PullListMaskController.ListViewState.LIST_NORMAL_HAS_MORE);
        // For example, a total of 45 with pages of 20, 20 and 5 gives counts of 20, 40 and 45, and
        // only the third shows no-more; a total of 0 shows no-more on the first reply.
        if (localTotalSize >= totalSize) {
            mViewController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
        } else {
            mViewController.showViewStatus(PullListMaskController.ListViewState.LIST_NORMAL_HAS_MORE);
        }


    }


    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The caller gets back this action with value1 1, value2 0, command "song control" and the
        // song names from getActionName.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (action == null) {
            action = new Action();
        }
        action.setValue1(1);
        action.setValue2(0);
        action.setCommand("song control");
        action.setActionName(getActionName());
        action.setName(getActionName());
        // The ticked songs are written as a plain JSON array, which getSelectedList parses through
        // its first branch when the screen is opened again.
        String json = JSON.toJSONString(selectedList);
        action.setPluseData(json);
        bundle.putSerializable("action", action);
        intent.putExtras(bundle);
        // Every back press or bar-left click returns RESULT_OK with an action, even when nothing
        // is ticked, in which case pluseData holds an empty array.
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * 获取所有的歌曲名
     *
     * @return
     */
    private String getActionName() {
        // Joins names with commas: A, B, C gives "A,B,C", and a null name leaves an empty slot, so
        // A, null, C gives "A,,C". A null Song is skipped, so a null entry in last place leaves a
        // trailing comma, as in "A,".
        StringBuilder sb = new StringBuilder();
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            Song song = selectedList.get(i);
            if (song != null) {
                if (i == (size - 1)) {
                    sb.append((song.getName() != null) ? song.getName() : "");
                } else {
                    sb.append((song.getName() != null) ? song.getName() : "").append(",");
                }
            }
        }
        return sb.toString();
    }


    /**
     * Holds the loaded songs in songList, page after page; tick state is not stored here but read
     * from selectedList each time a row is bound.
     */
    private class SongAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public SongAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        private List<Song> songList = new ArrayList<Song>();


        @Override
        public int getCount() {
            int cnt = 0;
            if (songList != null) {
                cnt = songList.size();
            }
            // Each time the list asks for the count, this also hides rl_music when no songs are
            // loaded and shows it otherwise.
            rl_music.setVisibility(cnt == 0 ? View.GONE : View.VISIBLE);
            return cnt;
        }

        /**
         * Appends rather than replaces, to match the page-by-page loading in onStateChange.
         */
        public void loadMoreList(ArrayList<Song> list) {
            if (list != null) {
                songList.addAll(list);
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
            ViewHolder holder = null;
            // Child views are inflated and looked up only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_song, null);

                holder = new ViewHolder();
                holder.root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
                holder.songName = (TextView) convertView.findViewById(R.id.song_name_tv);
                holder.singer_name_tv = (TextView) convertView.findViewById(R.id.singer_name_tv);
                holder.imageView = (ImageView) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.songName.setText(songList.get(position).getName());
            holder.singer_name_tv.setText(songList.get(position).getSinger());


            Song song = songList.get(position);
            // Matching by song id lets songs restored from pluseData tick their rows, even though
            // they are separate objects.
            boolean flagLike = isContainSong(selectedList, song);
            // The checked icon is tinted by the current theme; the unchecked one is used as is.
            Drawable checked = ThemeManager.getInstance().tint(getResources().getDrawable(R.drawable.checkitemcheck));
            Drawable unCheced = getResources().getDrawable(R.drawable.checkitemuncheck);
            holder.imageView.setImageDrawable(flagLike ? checked : unCheced);

            final ViewHolder viewHolder = holder;
            // The listener is set again on every bind, so a recycled row acts on its current
            // position; the click checks selectedList again instead of reusing flagLike.
            holder.root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean songExit = isContainSong(selectedList, songList.get(position));
                    check(viewHolder.imageView, !songExit, position);

                }
            });

            return convertView;
        }

        /**
         * true adds the song and shows the tinted tick; false removes the first entry with the
         * same id and shows the empty box.
         */
        private void check(ImageView iv, boolean isLove, int position) {
            try {
                if (isLove) {
                    // Duplicates are not checked here; the click handler passes true only when the
                    // id is not already in selectedList.
                    selectedList.add(this.songList.get(position));
                    iv.setImageDrawable(ThemeManager.getInstance().tint(getResources().getDrawable(R.drawable.checkitemcheck)));


                } else {
                    int selectIndex = getIndex(selectedList, this.songList.get(position));
                    if (selectIndex != -1) {
                        selectedList.remove(selectIndex);
                    }
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.checkitemuncheck));
                }
            } catch (IndexOutOfBoundsException e) {
                // position no longer in the list; ignore the click
            }
        }

        private class ViewHolder {
            private TextView songName;
            private TextView singer_name_tv;
            private ImageView imageView;
            private RelativeLayout root_layout;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // After this, loader callbacks find mHandler null and return early, so late replies
            // never reach views that are gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Refresh results are ignored; this screen only grows through onLoadMoreSongs.
     */
    @Override
    public void onRefreshSongList(int total, List<Song> list) {

    }

    public void onPlayingSongProgress(Song song, int position) {

    }

    @Override
    public void onLoadMoreSongs(int total, List<Song> list) {
        // The field is read once into a local, so the null check and the send act on the same
        // reference.
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(LOAD);
        msg.arg1 = total;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    /**
     * The response code becomes a message through ErrorMessageResolver and is shown as a toast via
     * TOAST_WHAT. isRefresh is not used and pageIndex stays the same, so the next request retries
     * the same page.
     */
    @Override
    public void onLoadSongsFail(int responseCode, boolean isRefresh) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(TOAST_WHAT);
        msg.obj = ErrorMessageResolver.getMessage(this, responseCode);
        handler.sendMessage(msg);
    }

    /**
     * 是否已存在
     *
     * @param selectedSongs
     * @param song
     * @return
     */
    private boolean isContainSong(List<Song> selectedSongs, Song song) {
        // Linear scan comparing getSongId values with equals; an empty list or a null song gives
        // false.
        if (CollectionUtil.isNotEmpty(selectedSongs) && song != null) {
            for (Song selectedSong : selectedSongs) {
                if (selectedSong.getSongId().equals(song.getSongId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取索引值
     *
     * @param selectedSongs
     * @param song
     * @return
     */
    private int getIndex(List<Song> selectedSongs, Song song) {
        // Returns the first index whose song id equals the given song's, or -1, which check treats
        // as nothing to remove.
        if (CollectionUtil.isNotEmpty(selectedSongs) && song != null) {
            int length = selectedSongs.size();
            for (int i = 0; i < length; i++) {
                Song selectedSong = selectedSongs.get(i);
                if (selectedSong.getSongId().equals(song.getSongId())) {
                    return i;
                }
            }
        }
        return -1;
    }


}
