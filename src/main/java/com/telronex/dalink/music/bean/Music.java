/*
 * Immutable record of one song: the constructor sets every field and there are no setters. newUri
 * is stored as passed, so it matches id only if the caller built it from the same id.
 */
package com.telronex.dalink.music.bean;

import android.net.Uri;

/**
 * 一首本地音乐：MediaStore 中的 id、标题、歌手、专辑、时长（毫秒）和由 id 得到的内容 Uri
 */
public class Music {
    private long id;
    private String title;
    private String singer;
    private String album;
    private long time;
    private Uri newUri;

    public Music(long id, String title, String singer, String album, long time, Uri newUri) {
        super();
        this.id = id;
        this.title = title;
        this.singer = singer;
        this.album = album;
        this.time = time;
        this.newUri = newUri;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getAlbum() {
        return album;
    }

    public long getTime() {
        return time;
    }

    public Uri getNewUri() {
        return newUri;
    }
}
