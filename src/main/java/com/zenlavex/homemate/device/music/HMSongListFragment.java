/*
 * Song list page of the music screen: it loads the device's songs page by page through
 * SongListLoader, shows the current song in a header with a circular progress bar, and reflects
 * play and pause state in the list. Device callbacks passed on by HMMusicActivity and progress
 * ticks from the SongTimerManager singleton are turned into messages on messageHandler, which
 * applies them to the adapter and the progress bar on the thread that created the fragment.
 * Picking a song sends playSong and sets pendingShowPlayPage, and the next successful command
 * result opens the play page. On resume and when unhidden, the page restores its state from cached
 * device property values. loadType decides whether a loaded page replaces the list or is appended
 * to it.
 */
package com.zenlavex.homemate.device.music;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DevicePropertyStatusDao;
import com.zenlavex.homemate.device.HopeMusic.ImageBlurManager;
import com.zenlavex.homemate.device.HopeMusic.SongAdapter;
import com.zenlavex.homemate.device.HopeMusic.SongTimerManager;
import com.zenlavex.homemate.device.HopeMusic.listener.OnSelectedSongListener;
import com.zenlavex.homemate.device.HopeMusic.util.GsonUtils;
import com.zenlavex.homemate.device.HopeMusic.widget.CircleImageView;
import com.zenlavex.homemate.device.HopeMusic.widget.CircleProgressBar;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.pulltorefresh.ErrorMaskView;
import com.zenlavex.homemate.view.custom.pulltorefresh.OnUpDownListener;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class HMSongListFragment extends BaseMusicFragment implements View.OnClickListener, SongTimerManager.OnPlayProgress, OnSelectedSongListener, CircleProgressBar.StateChangeListener, MusicCallbacks.SongListCallback {
    private PullRefreshView songListView;
    private TextView singerNameView;
    private TextView songTitleView;
    private CircleImageView songImageView;
    private CircleProgressBar progressBar;
    private RelativeLayout headerLayout;
    private SongAdapter songAdapter;
    private CurrentSongValue currentSongValue;
    private Song currentSong;
    private TextView titleView;
    private TextView subTitleView;
    private PullListMaskController maskController;
    private SongListLoader songListPresenter;
    /**
     * Total number of songs reported by the last load.
     */
    private int totalCount = 0;
    /**
     * -1 until the first load arrives, then the number of songs put into the adapter since the
     * last refresh.
     */
    private int loadedCount = -1;
    /**
     * 0 means the next loaded page replaces the list and 1 means it is appended; with -1, before
     * onResume first runs, a loaded page is only counted and not shown.
     */
    private int loadType = -1;
    /**
     * Set when a song is picked and cleared when message 8 opens the play page.
     */
    private boolean pendingShowPlayPage;
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 开始播放
                    songAdapter.setPaly();
                    progressBar.setChecked(true);
                    break;
                case 3:
                    // 暂停播放
                    SongTimerManager.getInstance().pausePlay();
                    songAdapter.setPause();
                    progressBar.setChecked(false);
                    break;
                case 5:
                    // 显示播放时间
                    long progress = (long) msg.obj;
                    DebugLog.getTraceLogger().info("progress=" + progress);
                    progressBar.setProgress(progress);
                    break;
                case 6:
                    // 播放完成
                    songAdapter.setPlayIndex(-1);
                    progressBar.finsh();
                    break;
                // Elapsed time reported by SongTimerManager through playProgress.
                case 7:
                    long elapsedTime = (long) msg.obj;
                    progressBar.setProgress(elapsedTime);
                    break;
                // Sent after a successful command; opens the play page only when a picked song is
                // waiting for it.
                case 8:
                    if (pendingShowPlayPage) {
                        pendingShowPlayPage = false;
                        openPlayPage();
                    }
                    break;
                case 9:
                    ToastUtil.showToast(getActivity().getString(R.string.device_offline));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_music_list, null);
        headerLayout = rootView.findViewById(R.id.heard);
        // When the status bar can be tinted, the header is padded by the status bar height so its
        // content sits below the bar.
        if (StatusBarHelper.supportsStatusBarTint()) {
            int statusBarHeight = PhoneInfo.getStatusBarHeight(getActivity());
            headerLayout.setPadding(0, statusBarHeight, 0, 0);
        }

        singerNameView = rootView.findViewById(R.id.singer_name);
        songTitleView = rootView.findViewById(R.id.song_title);
        progressBar = rootView.findViewById(R.id.progressBar);
        // An app-wide font colour, when set, replaces the progress bar's bound colour.
        String fontColor = AppSettingUtil.getFontColor();
        if (!TextUtils.isEmpty(fontColor)) {
            progressBar.setBound_color(Color.parseColor(fontColor));
        }
        songImageView = rootView.findViewById(R.id.song_img);
        progressBar.setStateChangeListener(this);
        songListView = rootView.findViewById(R.id.song_list);
        ErrorMaskView errorView = rootView.findViewById(R.id.maskView);
        maskController = new PullListMaskController(songListView, errorView);
        // The adapter starts empty and is filled by onSongsLoaded.
        songAdapter = new SongAdapter(getActivity(), new ArrayList<>());
        songAdapter.setOnSongChangeListener(this);
        songListView.setAdapter(songAdapter);
        rootView.findViewById(R.id.play_rl).setOnClickListener(this);

        ViewGroup header = rootView.findViewById(R.id.heard);
        header.findViewById(R.id.head_right_ibtn).setBackgroundResource(R.drawable.btn_navbar_setting_black);

        rootView.findViewById(R.id.back).setOnClickListener(this);
        header.findViewById(R.id.head_right_ibtn).setOnClickListener(this);
        titleView = rootView.findViewById(R.id.title);
        subTitleView = rootView.findViewById(R.id.sub_title);
        // The settings button is shown only to a family admin; INVISIBLE keeps its space in the
        // header.
        header.findViewById(R.id.head_right_ibtn).setVisibility(FamilyManager.isCurrentFamilyAdmin() ? View.VISIBLE : View.INVISIBLE);

        setupListeners();
        setData(getArguments());

        // The scroll and refresh listeners set up earlier read songListPresenter only when they
        // fire, so creating it afterwards is in time for them.
        songListPresenter = new SongListLoader(mAppContext, device, this);
        songListPresenter.refreshSongs(2);

        return rootView;
    }

    private void setupListeners() {
        // This page becomes the timer singleton's progress receiver; onDestroyView removes it and
        // onHiddenChanged sets it again.
        SongTimerManager.getInstance().initPlay();
        SongTimerManager.getInstance().setOnPlayProgress(this);

        songListView.setOnUpDownListener(new OnUpDownListener() {
            @Override
            public void onScrollUp() {
                // Asks for the next page once the last row is visible and the loader has not
                // reached the end.
                if (songListView.getLastVisiblePosition() == songListView.getCount() - 1 && !songListPresenter.hasReachedEnd()) {
                    loadType = 1;
                    // The page number assumes 20 songs per page: 40 loaded songs give 40 / 20 + 1
                    // = 3.
                    int nextPage = songAdapter.getCount() / 20 + 1;
                    songListPresenter.loadMoreSongs(nextPage, 2);
                }
            }

            @Override
            public void onScrollDown() {
            }
        });

        maskController.setOnLoadMoreListener(new PullRefreshView.OnClickFootViewListener() {
            @Override
            public void onClickFootView() {
                if (!songListPresenter.hasReachedEnd()) {
                    loadType = 1;
                    int nextPage = songAdapter.getCount() / 20 + 1;
                    songListPresenter.loadMoreSongs(nextPage, 2);
                }
            }
        });

        maskController.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh result replaces the whole list.
                loadType = 0;
                songListPresenter.refreshSongs(2);
                DebugLog.getCommAlt().debug("Do nothing");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaching the timer callback and dropping queued messages keeps late ticks or results
        // from touching views that no longer exist.
        SongTimerManager.getInstance().setOnPlayProgress(null);
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void setTitles(String songs, String unit) {
        titleView.setText(songs);
        subTitleView.setText(unit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on, a loaded page replaces the list unless a load-more has set the type to 1.
        loadType = 0;
        updateStatusBar();
        syncPlayerState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateStatusBar();
            // Takes back the timer singleton's progress callback and reapplies cached state when
            // the page is shown again.
            SongTimerManager.getInstance().setOnPlayProgress(this);
            syncPlayerState();
        }
    }

    public void updateStatusBar() {
        int statusColor = getActivity().getResources().getColor(R.color.tran);
        StatusBarHelper.setStatusBarColor(getActivity(), statusColor, true);
        if (headerLayout != null && StatusBarHelper.supportsStatusBarTint()) {
            StatusBarHelper.setStatusBarDarkIcon(getActivity(), true);
        }
    }

    /**
     * Restores the UI from cached device properties. A non-numeric value is skipped and the rest
     * are still applied. A volume of 0 is reported as mute.
     */
    private void syncPlayerState() {
        List<String> properties = new ArrayList<>();
        properties.add("music_current_song");
        properties.add("music_play_status");
        properties.add("music_play_mode");
        properties.add("music_audio_effect");
        properties.add("volume");
        // Reads the cached values of the five properties for this device's uid; properties with no
        // cached value are simply not applied.
        List<DevicePropertyStatus> statusList = DevicePropertyStatusDao.getInstance().findByUidAndProperties(device.getUid(), properties);
        if (CollectionUtil.isNotEmpty(statusList)) {
            for (DevicePropertyStatus status : statusList) {
                try {
                switch (status.getProperty()) {
                    case "music_current_song":
                        String songValue = status.getValue();
                        if (songValue != null) {
                            // Remove quotes if present
                            if (songValue.startsWith("\"") && songValue.endsWith("\"")) {
                                songValue = songValue.substring(1, songValue.length() - 1);
                            }
                            // A value that parses to null leaves the header unchanged.
                            currentSongValue = GsonUtils.parseJson(songValue, CurrentSongValue.class);
                            if (currentSongValue != null) {
                                onCurrentSongChanged(currentSongValue.getSong(), currentSongValue.getPosition());
                            }
                        }
                        break;
                    case "music_play_status":
                        int playStatus = Integer.parseInt(status.getValue());
                        onPlayStatusChanged(playStatus);
                        break;
                    case "music_play_mode":
                        int playMode = Integer.parseInt(status.getValue());
                        onPlayModeChanged(playMode);
                        break;
                    case "music_audio_effect":
                        int audioEffect = Integer.parseInt(status.getValue());
                        onAudioEffectChanged(audioEffect);
                        break;
                    case "volume":
                        int volume = Integer.parseInt(status.getValue());
                        onVolumeChanged(volume == 0, volume);
                        break;
                }
                } catch (NumberFormatException e) {
                    DebugLog.getCommAlt().info("Invalid property value." + status);
                }
            }
        }
    }

    /**
     * Worked case: total 45, 20 songs loaded and a load-more page of 20 give loadedCount 40, below
     * 45, so the list shows that more exist; a further page of 5 brings it to 45 and the footer
     * switches to no more.
     */
    private void onSongsLoaded(int totalSongCount, List<Song> songs) {
        // A null song list or a missing adapter leaves all counters and views unchanged.
        if (songAdapter == null || songs == null) return;

        if (loadedCount == -1) {
            loadedCount = 0;
        }
        totalCount = totalSongCount;

        if (loadType == 0) {
            // A refresh restarts the count, so only the new page is counted.
            loadedCount = 0;
            songAdapter.freshSongList(songs);
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_COMPLETE);
        } else if (loadType == 1) {
            songAdapter.loadMoreList(songs);
        }
        loadedCount += (songs != null ? songs.size() : 0);

        // The title is updated only while the fragment reports itself visible.
        if (isFragmentVisible()) {
            setTitles(getResources().getString(R.string.my_songs), totalSongCount + getResources().getString(R.string.songs));
        }

        DebugLog.getTraceLogger().info("localTotalSize=" + loadedCount);
        if (loadedCount >= totalCount) {
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_COMPLETE);
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
        } else {
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NORMAL_HAS_MORE);
        }
    }

    @Override
    public void stateChange(boolean isCheck) {
        DebugLog.getCommAlt().debug("isCheck:" + isCheck);
        HMMusicActivity musicActivity = getMusicActivity();
        if (musicActivity != null) {
            if (isCheck) {
                if (currentSong != null)
                    musicActivity.loadSong(currentSong);
            } else {
                musicActivity.pausePlayback();
            }
        }
    }

    @Override
    public void onSelectedSong(Song song, boolean isFavorite, boolean isPlaying) {
        // A pick is acted on only when ClickUtil.isFastClick(500) is false; the pending flag is
        // set before the command so that the command's result can open the play page.
        if (!ClickUtil.isFastClick(500)) {
            pendingShowPlayPage = true;
            getMusicActivity().playSong(song, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                handleBack();
                break;
            case R.id.head_right_ibtn:
                getMusicActivity().openDeviceSettings();
                break;
            case R.id.play_rl:
                // Tapping the header area opens the play page without sending a command.
                openPlayPage();
                break;
        }
    }

    private void openPlayPage() {
        ((HMMusicActivity) getActivity()).showPlayPage();
    }

    @Override
    public void onCommandResult(int errorCode) {
        // A non-zero code shows the player as paused and displays the error.
        if (errorCode != 0) {
            sendPauseMessage();
            ToastUtil.showErrorCode(errorCode);
        } else {
            // Both messages go through the same handler in order, so the play state is shown
            // before the play page opens.
            Message message = messageHandler.obtainMessage(2);
            messageHandler.sendMessage(message);
            // A picked song plays: its play page opens.
            messageHandler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onPlayStatusChanged(int isPlaying) {
        songAdapter.setMusicStatus(isPlaying);
        // 1 means playing; any other value shows the player as paused.
        if (isPlaying == 1) {
            Message message = messageHandler.obtainMessage(2);
            messageHandler.sendMessage(message);
        } else {
            sendPauseMessage();
        }
    }

    private void sendPauseMessage() {
        Message message = messageHandler.obtainMessage(3);
        messageHandler.sendMessage(message);
    }

    @Override
    public void onCurrentSongChanged(Song song, int elapsedTime) {
        currentSong = song;
        singerNameView.setText(song.getSinger());
        songTitleView.setText(song.getName());
        progressBar.setMax(song.getDuration());
        songAdapter.selectSong(song);
        ImageBlurManager.downloadFile(songImageView, song.getImgPath());
        SongTimerManager.getInstance().setMaxAndCurrentProgress(song.getDuration(), elapsedTime);
        SongTimerManager.getInstance().reStart();

        // A current song that is missing from a non-empty list means the list is out of date, so
        // the player is shown paused and the list is reloaded to replace it; an empty list skips
        // this check.
        ArrayList<Song> songList = songAdapter.getSongList();
        if (CollectionUtil.isNotEmpty(songList)) {
            if (!containsSong(songList, song)) {
                loadType = 0;
                onPlayStatusChanged(0);
                songListPresenter.refreshSongs(2);
            }
        }
    }

    /**
     * Matches songs by songId, so another instance of the same song counts as present.
     */
    private boolean containsSong(List<Song> songList, Song song) {
        if (CollectionUtil.isNotEmpty(songList) && song != null) {
            for (Song s : songList) {
                if (s.getSongId().equals(song.getSongId())) return true;
            }
        }
        return false;
    }

    @Override
    public void onRefreshSongList(int total, List<Song> songs) {
        onSongsLoaded(total, songs);
    }

    @Override
    public void onLoadMoreSongs(int total, List<Song> songs) {
        onSongsLoaded(total, songs);
    }

    @Override
    public void onLoadSongsFail(int errorCode, boolean isRefresh) {
        ToastUtil.showErrorCode(errorCode);
        // A failed refresh ends the refresh indicator; a failed load-more keeps the "has more"
        // footer so another page can still be requested by tapping it.
        if (isRefresh) {
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_COMPLETE);
        } else {
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NORMAL_HAS_MORE);
        }
    }

    @Override
    public void playProgress(long progress) {
        Message message = messageHandler.obtainMessage(7);
        message.obj = progress;
        messageHandler.sendMessage(message);
    }

    @Override
    public void playFinish() {
        Message message = messageHandler.obtainMessage(6);
        messageHandler.sendMessage(message);
    }

    @Override
    public void handleBack() {
        HMMusicActivity activity = getMusicActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
