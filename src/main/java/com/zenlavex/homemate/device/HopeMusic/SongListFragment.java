/*
 * Shows the player's songs and the current song's state, and turns taps into player commands.
 * Pages of songs are requested through MusicContext's shared instance: the first page on sign-in
 * and later pages when the list is scrolled up. Each page arrives in onDeviceStateChange, where
 * the refreshing and loadingMore flags decide whether it replaces or extends the adapter's list.
 * Status, play, pause and progress callbacks update the header's ring button and the adapter's
 * playing marker. Commands go out only through the OnCmdSendListener the host sets, and navigation
 * goes through the hosting MusicActivity.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.HopeMusic.Bean.DeviceSongBean;
import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;
import com.zenlavex.homemate.device.HopeMusic.Bean.MusicStatus;
import com.zenlavex.homemate.device.HopeMusic.listener.OnCmdSendListener;
import com.zenlavex.homemate.device.HopeMusic.listener.OnSelectedSongListener;
import com.zenlavex.homemate.device.HopeMusic.widget.CircleImageView;
import com.zenlavex.homemate.device.HopeMusic.widget.CircleProgressBar;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.pulltorefresh.OnUpDownListener;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullRefreshView;

import java.util.ArrayList;

/**
 * The background-music player's songs, page by page, under a header with the song playing. A tap
 * plays a song and opens the play page; the header's button plays or pauses.
 */
public class SongListFragment extends BaseFragment implements View.OnClickListener, OnSelectedSongListener,
        CircleProgressBar.StateChangeListener {
    /**
     * Songs per requested page; also used to work out the next page number from the rows already
     * shown.
     */
    private static final int PAGE_SIZE = 20;
    private OnCmdSendListener onCmdSendListener;
    private PullRefreshView songListView;
    private SongAdapter songAdapter;
    private TextView singerNameView;
    private TextView songTitleView;
    private TextView titleView;
    private TextView subTitleView;
    private CircleProgressBar progressBar;
    private CircleImageView songImageView;
    /**
     * Song count the player last reported; scrolling asks for more only while the list holds fewer
     * rows than this.
     */
    private int total;
    /**
     * The page asked for is the first: it replaces the list.
     */
    private boolean refreshing;
    /**
     * A later page has been asked for and its reply has not come yet.
     */
    private boolean loadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_music_list, container, false);
        singerNameView = (TextView) rootView.findViewById(R.id.singer_name);
        songTitleView = (TextView) rootView.findViewById(R.id.song_title);
        titleView = (TextView) rootView.findViewById(R.id.title);
        subTitleView = (TextView) rootView.findViewById(R.id.sub_title);
        songImageView = (CircleImageView) rootView.findViewById(R.id.song_img);
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setStateChangeListener(this);
        songListView = (PullRefreshView) rootView.findViewById(R.id.song_list);
        // The adapter starts empty; rows arrive only through onDeviceStateChange.
        songAdapter = new SongAdapter(getActivity(), new ArrayList<Song>());
        songAdapter.setOnSongChangeListener(this);
        songListView.setAdapter(songAdapter);
        songListView.setOnUpDownListener(new OnUpDownListener() {
            @Override
            public void onScrollUp() {
                // Guarded so only one page is pending at a time and none is asked for once every
                // song is shown. The next page number comes from the rows shown: with 40 rows, 40
                // / 20 + 1 asks for page 3.
                if (!loadingMore && songAdapter.getCount() < total) {
                    loadingMore = true;
                    MusicContext.getInstance().getSong(songAdapter.getCount() / PAGE_SIZE + 1, PAGE_SIZE);
                }
            }

            @Override
            public void onScrollDown() {
            }
        });
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.head_right_ibtn).setOnClickListener(this);
        rootView.findViewById(R.id.play_rl).setOnClickListener(this);
        return rootView;
    }

    public void setOnCmdSendListener(OnCmdSendListener onCmdSendListener) {
        this.onCmdSendListener = onCmdSendListener;
    }

    /**
     * Commands are dropped while no listener has been set.
     */
    private void sendCmd(HopeCmd hopeCmd) {
        if (onCmdSendListener != null) {
            onCmdSendListener.sendCmd(hopeCmd);
        }
    }

    public void refreshStatusBar() {
        StatusBarHelper.setStatusBarColor(getActivity(), getResources().getColor(R.color.tran), true);
    }

    public void refreshMusicStatus() {
        MusicContext.getInstance().queryMusicStatus();
    }

    /**
     * Signed in and the player is the account's: its first page of songs.
     */
    @Override
    public void onLoginSuccess() {
        refreshing = true;
        MusicContext.getInstance().getSong(1, PAGE_SIZE);
    }

    /**
     * A page of songs: the first replaces the list, later ones are added.
     */
    public void onDeviceStateChange(DeviceSongBean songBean) {
        // Cleared before the checks below, so an empty or late reply never blocks the next scroll
        // request.
        loadingMore = false;
        // A reply with no list, or one arriving while the fragment is detached, changes nothing;
        // getString below needs the fragment attached.
        if (songBean == null || songBean.getMusicList() == null || !isAdded()) {
            return;
        }
        total = songBean.getTotal();
        // The first reply after onLoginSuccess replaces the list and clears the flag; every other
        // reply appends.
        if (refreshing) {
            refreshing = false;
            songAdapter.freshSongList(songBean.getMusicList());
        } else {
            songAdapter.loadMoreList(songBean.getMusicList());
        }
        titleView.setText(getString(R.string.my_songs));
        subTitleView.setText(total + getString(R.string.songs));
    }

    public void onLoadSongError() {
        loadingMore = false;
        ToastUtil.showToastResId(R.string.network_canot_work);
    }

    @Override
    public void musicStatus(MusicStatus musicStatus) {
        songTitleView.setText(musicStatus.getMusName());
        singerNameView.setText(musicStatus.getMusAut());
        // The song's length from the status becomes the ring's maximum, so later progress values
        // fill the ring in proportion.
        progressBar.setMax(musicStatus.getMusTime());
        ImageBlurManager.downloadFile(songImageView, musicStatus.getMusImg());
    }

    @Override
    public void play(int id) {
        // The adapter is given a Song that carries only the player's id for the song now playing.
        Song song = new Song();
        song.setHopeMusicId(id);
        songAdapter.selectSong(song);
    }

    @Override
    public void start() {
        // Keeps the header button and the list's playing marker in step; no command is sent from
        // here.
        progressBar.setChecked(true);
        songAdapter.setPaly();
    }

    @Override
    public void pause() {
        progressBar.setChecked(false);
        songAdapter.setPause();
    }

    @Override
    public void progress(long position) {
        progressBar.setProgress(position);
    }

    @Override
    public void playProgress(long progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void netError() {
        // Only the display switches to paused; nothing is sent to the player.
        pause();
    }

    @Override
    public void offline() {
        pause();
        ToastUtil.showToastResId(R.string.device_offline);
    }

    @Override
    public void onSelectedSong(Song song, boolean isFavorite, boolean isPlaying) {
        // playex plays the tapped song by its player id, then the play page is shown.
        sendCmd(new HopeCmd("playex", song.getHopeMusicId()));
        ((MusicActivity) getActivity()).goToPlayFragment();
    }

    @Override
    public void stateChange(boolean isCheck) {
        // The ring button has already flipped its own state, so checked means the user asked to
        // play.
        sendCmd(new HopeCmd(isCheck ? "play" : "pause"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;
            case R.id.head_right_ibtn:
                ((MusicActivity) getActivity()).goToSetDeviceActivity();
                break;
            case R.id.play_rl:
                ((MusicActivity) getActivity()).goToPlayFragment();
                break;
        }
    }

    @Override
    public void onBack() {
        // Leaving the list closes the hosting activity.
        getActivity().finish();
    }

    /**
     * A page that came while the play page was shown did not reach this list, so it may be asked
     * for again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadingMore = false;
    }
}
