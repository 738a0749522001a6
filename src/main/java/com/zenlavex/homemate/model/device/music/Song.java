/*
 * Holds one song for list display and for the custom field of a play order. It keeps two sets of
 * names: the Hope-prefixed fields (album, author, device id, display name, music id, music name)
 * and the online ones (songId, name, singer). getName and getSinger choose between these sets by
 * whether songId is empty. isSameSong compares a current music id against either songId or
 * musicId. select and playing only mark list state, yet as non-transient fields they are part of
 * the serialized form.
 */
package com.zenlavex.homemate.model.device.music;

import android.text.TextUtils;

import com.zenlavex.homemate.util.StringUtil;

import java.io.Serializable;

public class Song implements Serializable {
    private String albumName;// 专辑名称
    private String authorName;// 歌手名称
    /**
     * This device id is a long, while the control orders carry deviceId as a String.
     */
    private long deviceId;// 播放的设备的ID
    private String displayName;// 程序显示名字
    private int musicId;// 音乐ID
    private String musicName;// 音乐名称
    /**
     * 播放源
     */
    private int sourceType;// 音乐来源
    private String songId; // 在线歌曲ID
    private String name;// 在线歌曲名称
    private int isLocal;// 是否本地音乐
    private String singer;// 歌手
    private String imgPath;// 封面图片
    private int duration;// 时长

    private boolean select;// 在列表中标记是否选中
    private boolean playing;// 在列表中标记是否正在播放

    public String getHopeAlbumName() {
        return albumName;
    }

    public void setHopeAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getHopeAuthorName() {
        return authorName;
    }

    public void setHopeAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getHopeDeviceId() {
        return deviceId;
    }

    public void setHopeDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getHopeDisplayName() {
        return displayName;
    }

    public void setHopeDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getHopeMusicId() {
        return musicId;
    }

    public void setHopeMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getHopeMusicName() {
        return musicName;
    }

    public void setHopeMusicName(String musicName) {
        this.musicName = musicName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    /**
     * 返回播放的歌曲名称。songId不为空时返回name字段的值，否则返回希望的歌曲名。
     */
    public String getName() {
        // Example: with songId null and musicName set, musicName is returned even if name is also
        // set.
        return !isSongIdEmpty() ? name : getHopeMusicName();
    }

    private boolean isSongIdEmpty() {
        return TextUtils.isEmpty(songId);
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public String getSinger() {
        // Same choice as getName: singer for a song with a songId, otherwise the Hope author name.
        return !isSongIdEmpty() ? singer : getHopeAuthorName();
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Prints the stored online fields directly, not through getName or getSinger. The
        // Hope-prefixed fields and the select and playing flags are left out.
        return "Song{" +
                "sourceType=" + sourceType +
                ", songId='" + songId + '\'' +
                ", name='" + name + '\'' +
                ", isLocal=" + isLocal +
                ", singer='" + singer + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", duration=" + duration +
                "} " + super.toString();
    }

    /**
     * Returns false for a null song or an empty id. Otherwise it matches a non-empty songId or
     * musicId as text. Example: musicId 12 and currentMusicId "12" match even when songId holds
     * some other value, because the musicId test is OR-ed in on its own.
     */
    public static boolean isSameSong(Song song, String currentMusicId) {
        return song != null && !TextUtils.isEmpty(currentMusicId) &&
                (!TextUtils.isEmpty(song.getSongId()) && StringUtil.isEqual(currentMusicId, song.getSongId())
                        || StringUtil.isEqual(currentMusicId, song.getHopeMusicId() + ""));
    }
}
