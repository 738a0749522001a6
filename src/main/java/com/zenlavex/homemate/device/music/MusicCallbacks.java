package com.zenlavex.homemate.device.music;

import com.zenlavex.homemate.model.device.music.Song;

import java.util.List;

/**
 * 音乐相关接口
 */
public interface MusicCallbacks {

    /**
     * 当前播放歌曲改变
     */
    interface SongChangeCallback {
        /**
         * 当前播放歌曲改变
         *
         * @param currentSong     歌曲信息
         * @param currentPosition 播放进度
         */
        void onCurrentSongChanged(Song currentSong, int currentPosition);
    }

    /**
     * 音乐控制相关回调
     */
    interface MusicControlCallback extends SongChangeCallback {

        /**
         * 音量改变，包括静音状态
         *
         * @param mute   是否是静音状态
         * @param volume 当前音量
         */
        void onVolumeChanged(boolean mute, int volume);

        /**
         * 播放模式改变
         *
         * @param playMode 播放模式
         */
        void onPlayModeChanged(int playMode);

        /**
         * 音源改变
         */
        void onAudioSourceChanged(int audioSource);

        /**
         * 音效改变
         */
        void onAudioEffectChanged(int audioEffect);

        /**
         * 播放状态改变，播放或者暂停
         */
        void onPlayStatusChanged(int playStatus);

        /**
         * 收到播放指令的结果
         * 如果为失败，能够通用处理
         *
         * @param result    0表示指令成功。其他表示失败。
         */
        void onCommandResult(int result);

    }


    /**
     * Results of SongListLoader requests. totalSize is the server's total count. songs holds only
     * the page just received, not the accumulated list. refresh tells a failed refresh from a
     * failed load-more.
     */
    interface SongListCallback {

        /**
         * 刷新列表
         *
         * @param totalSize 列表总数
         * @param songs     歌曲列表
         */
        void onRefreshSongList(int totalSize, List<Song> songs);

        /**
         * 加载更多
         *
         * @param totalSize 列表总数
         * @param songs     歌曲列表
         */
        void onLoadMoreSongs(int totalSize, List<Song> songs);

        /**
         * 加载歌曲失败
         */
        void onLoadSongsFail(int errorCode, boolean refresh);

    }
}
