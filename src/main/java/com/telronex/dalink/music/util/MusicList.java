/*
 * Queries the device's external audio store for music tracks and turns each row into a Music
 * carrying that track's content Uri.
 */
package com.telronex.dalink.music.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telronex.dalink.music.bean.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取设备上的音乐（MediaStore）
 */
public class MusicList {

    /**
     * Column order matters: getMusicData reads by index 0 to 4, so reordering this array shifts
     * every field.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION};

    /**
     * The activity, both fragments and the service each load the list and share only the stored
     * index, so the order is fixed (title, then id). Never null: no songs or no provider give an
     * empty list.
     */
    public static List<Music> getMusicData(Context context) {
        List<Music> list = new ArrayList<Music>();
        Cursor cursor = null;
        try {
            // IS_MUSIC != 0 keeps only rows flagged as music; the ORDER BY text sorts by title,
            // then _ID for equal titles.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                    MediaStore.Audio.Media.TITLE + ", " + MediaStore.Audio.Media._ID);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                list.add(new Music(id, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4),
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)));
            }
        } catch (SecurityException e) {
            // Missing read permission stops the read; rows read before the exception stay in the
            // list.
            e.printStackTrace();
        } finally {
            // Closed on every path, including the early return and the exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
