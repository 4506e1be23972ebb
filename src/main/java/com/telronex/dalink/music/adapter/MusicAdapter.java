/*
 * Backs a ListView of Music items, giving one row per track with title, singer and a
 * minutes:seconds duration, and marking one selected row with a pressed background, a different
 * icon and black text. The selected index lives in isSelectedPosition. setSelectedItem changes it
 * and redraws, while setListItem swaps the data and leaves the redraw to the caller.
 */
package com.telronex.dalink.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telronex.dalink.music.bean.Music;
import com.velsanex.driver.R;

import java.util.List;

public class MusicAdapter extends BaseAdapter {

    private Context context;
    private List<Music> listMusic;

    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted until
     * setSelectedItem is called.
     */
    private int isSelectedPosition = -1;

    public MusicAdapter(Context context, List<Music> listMusic) {
        this.context = context;
        this.listMusic = listMusic;
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the ListView
     * to show the new rows.
     */
    public void setListItem(List<Music> list) {
        listMusic = list;
    }

    @Override
    public int getCount() {
        return listMusic.size();
    }

    @Override
    public Music getItem(int position) {
        // Returns null instead of throwing for a negative or too-large position or a null list,
        // which lets callers test a saved index before selecting it.
        return position >= 0 && listMusic != null && position < listMusic.size() ? listMusic.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated and its child views cached in a HolderView tag
        // only when convertView is null.
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.music_list_item, null);
            holderView.musicIcon = (ImageView) convertView
                    .findViewById(R.id.list_item_icon);
            holderView.textMusicName = (TextView) convertView
                    .findViewById(R.id.list_item_title);
            holderView.textMusicSinger = (TextView) convertView
                    .findViewById(R.id.list_item_sumarry);
            holderView.textMusicTime = (TextView) convertView
                    .findViewById(R.id.list_item_duration);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        Music music = listMusic.get(position);
        // Both branches set the background, the icon and all three text colours, because a
        // recycled view may still carry the other state from its previous row.
        if (isSelectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.bg_list_item_pressed);
            holderView.musicIcon.setImageResource(R.drawable.tab_ic_song_s);

            holderView.textMusicName.setTextColor(Color.BLACK);
            holderView.textMusicSinger.setTextColor(Color.BLACK);
            holderView.textMusicTime.setTextColor(Color.BLACK);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_list_item);
            holderView.musicIcon.setImageResource(R.drawable.tab_ic_song);

            holderView.textMusicName.setTextColor(Color.WHITE);
            holderView.textMusicSinger.setTextColor(Color.WHITE);
            holderView.textMusicTime.setTextColor(Color.WHITE);
        }

        holderView.textMusicName.setText(music.getTitle());
        holderView.textMusicSinger.setText(music.getSinger());
        holderView.textMusicTime.setText(toTime((int) music.getTime()));

        return convertView;
    }

    /**
     * Takes milliseconds and shows minutes within the hour plus seconds, e.g. 185000 becomes 185
     * seconds, minute 3, second 5, "03:05".
     */
    public String toTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Redraws every visible row so the old highlight is cleared and the new one drawn; passing -1
     * clears the highlight.
     */
    public void setSelectedItem(int selectedItem) {
        isSelectedPosition = selectedItem;
        notifyDataSetChanged();
    }

    static class HolderView {
        public ImageView musicIcon;
        public TextView textMusicName, textMusicSinger, textMusicTime;
    }
}
