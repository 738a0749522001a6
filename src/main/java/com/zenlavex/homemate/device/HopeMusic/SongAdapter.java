/*
 * Backs a list view of a player's songs from the adapter's own list, which freshSongList replaces
 * and loadMoreList extends page by page. Two fields decide the playing mark: playIndex, set by
 * selectSong or setPlayIndex, and playing, set from the player status or play and pause. A row
 * shows the icon only when both agree, and each change calls notifyDataSetChanged so the rows
 * redraw.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.HopeMusic.listener.OnSelectedSongListener;
import com.zenlavex.homemate.model.device.music.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of a player; the song playing (playIndex) is marked while the player plays. A tap hands
 * the song to the listener.
 */
public class SongAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Filled by addAll, so this is the adapter's own list; the Song objects in it are shared with
     * the caller.
     */
    private final ArrayList<Song> songList = new ArrayList<>();
    private OnSelectedSongListener onSongChangeListener;
    /**
     * -1 marks no row. The value is a position, so it is not adjusted when freshSongList replaces
     * the list.
     */
    private int playIndex = -1;
    private boolean playing;

    public SongAdapter(Context context, List<Song> songs) {
        this.context = context;
        songList.addAll(songs);
    }

    public void setOnSongChangeListener(OnSelectedSongListener listener) {
        onSongChangeListener = listener;
    }

    public ArrayList<Song> getSongList() {
        return songList;
    }

    public void freshSongList(List<Song> songs) {
        songList.clear();
        songList.addAll(songs);
        notifyDataSetChanged();
    }

    public void loadMoreList(List<Song> songs) {
        songList.addAll(songs);
        notifyDataSetChanged();
    }

    /**
     * Marks song as the one the player has.
     */
    public void selectSong(Song song) {
        playIndex = -1;
        for (int i = 0; i < songList.size(); i++) {
            // A row matches on either the song id or the music-cloud id as a string. If several
            // rows match the last one wins, and no match leaves -1.
            if (Song.isSameSong(songList.get(i), song.getSongId()) || Song.isSameSong(songList.get(i),
                    String.valueOf(song.getHopeMusicId()))) {
                playIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
        notifyDataSetChanged();
    }

    /**
     * The player's status: 1 playing.
     */
    public void setMusicStatus(int status) {
        playing = status == 1;
        notifyDataSetChanged();
    }

    public void setPaly() {
        playing = true;
        notifyDataSetChanged();
    }

    public void setPause() {
        playing = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songList.size();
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
        if (convertView == null) {
            // A row is inflated only when there is no view to reuse; the fields below are set
            // every time, so a reused row keeps nothing of its old song.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music_song, parent, false);
        }
        final Song song = songList.get(position);
        // For example, with playing true and playIndex 3 only row 3 is marked; with playing false
        // no row is.
        final boolean isPlaying = playing && position == playIndex;
        ((TextView) convertView.findViewById(R.id.song_name_tv)).setText(song.getName());
        ((TextView) convertView.findViewById(R.id.singer_name_tv)).setText(song.getSinger());
        convertView.findViewById(R.id.iv_playing).setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSongChangeListener != null) {
                    // isPlaying is captured when the row is bound, so the listener gets the state
                    // as last drawn; every tap passes false as the second argument.
                    onSongChangeListener.onSelectedSong(song, false, isPlaying);
                }
            }
        });
        return convertView;
    }
}
