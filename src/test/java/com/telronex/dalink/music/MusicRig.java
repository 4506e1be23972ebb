/*
 * Sets up what the music tests need around MusicService: an in-memory SQLite content provider
 * under MediaStore's authority, ShadowMediaPlayer media info for each added song, and delivery of
 * started-service intents to one MusicService controller. The constructor resets static state left
 * by earlier tests and must run before songs are added. pump forwards queued startService intents,
 * player and playing inspect the newest MediaPlayer, and stop tears down the provider and then the
 * service.
 */
package com.telronex.dalink.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.velsanex.driver.music.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device around the music screens: MediaStore's audio table (authority "media"), the decoder
 * (ShadowMediaPlayer data sources) and the system's delivery of startService intents to MusicService.
 */
public class MusicRig {

    /** MediaStore's audio table, as the media provider of a device answers it (SQL selection and order). */
    public static class MediaProvider extends ContentProvider {
        /**
         * In-memory database created per provider instance, so each MusicRig starts with an empty
         * audio table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore.Audio.Media constants used by addSong.
            // AUTOINCREMENT gives increasing _id values in insertion order.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                    + " album TEXT, duration INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, args and sort pass straight to SQLite, so a caller's is_music
            // filter and sort order apply as written. The uri is not consulted.
            return db.query("audio", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the inserted row's content Uri; for example, the first insert gives
            // EXTERNAL_CONTENT_URI with /1 appended.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public void shutdown() {
            db.close();
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, and delete and update below change nothing and report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created while the rig's create listener is set, in creation order;
     * player() reads the last one.
     */
    public final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    public ServiceController<MusicService> service;
    private final MediaProvider media;
    /**
     * Counter for startCommand ids, so each delivered intent gets a new id starting at 1.
     */
    private int startId;

    public MusicRig() throws Exception {
        // Registering under MediaStore.AUTHORITY makes content resolver calls for media Uris reach
        // this provider.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A fresh process: what System.exit in the last test's MusicService.onDestroy would give.
        Field running = MusicService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, true);
        // The activity's static playback flags are reset for the same reason.
        MusicMainActivity.isPlaying = false;
        MusicMainActivity.playMode = 0;
        // SharePreUtil keeps its preferences in statics, so they outlive one test.
        SharePreUtil.putMusicIndex(0);
        SharePreUtil.putMusicMode(0);
        // position and total are written as raw keys through getInstance, beside the typed music
        // index and mode.
        SharePreUtil.getInstance().putInt("position", 0);
        SharePreUtil.getInstance().putInt("total", 0);
    }

    /** A song on the device: a MediaStore row and a decodable file behind its content Uri. */
    public Uri addSong(String title, String artist, String album, int ms, boolean isMusic) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.DURATION, ms);
        v.put(MediaStore.Audio.Media.IS_MUSIC, isMusic ? 1 : 0);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // Media info of ms duration with no preparation delay, keyed by the song's content Uri, so
        // a MediaPlayer given that Uri can be prepared. The returned Uri is the one tests later
        // pass to playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return uri;
    }

    /** Three songs; MusicList orders them A, B, C. */
    public Uri[] addThreeSongs() {
        return new Uri[] {addSong("A song", "Ann", "Alpha", 180000, true),
                addSong("B song", "Bob", "Beta", 10000, true),
                addSong("C song", "Cid", "Gamma", 240000, true)};
    }

    public MusicService startService() {
        // The service is created once and its controller reused, so later intents reach the same
        // instance, as with a running service.
        if (service == null) {
            service = Robolectric.buildService(MusicService.class).create();
        }
        return service.get();
    }

    /** Hands every startService intent to MusicService, as the system does, then runs the main thread. */
    public void pump() {
        Intent i;
        // Drains every queued started-service intent. Intents for other services are consumed
        // without being delivered.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (MusicService.class.getName().equals(i.getComponent().getClassName())) {
                startService();
                // Each delivery gets the next start id; for example, the first and second intents
                // get 1 and 2.
                service.withIntent(i).startCommand(0, ++startId);
            }
        }
        // Duration.ZERO advances no time, so only main-thread work that is already due runs.
        idle(Duration.ZERO);
    }

    public static void idle(Duration d) {
        // idleFor runs tasks due within d, and the following idle runs whatever those tasks posted
        // for the current time.
        shadowOf(Looper.getMainLooper()).idleFor(d);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public MediaPlayer player() {
        // Throws IndexOutOfBoundsException if no MediaPlayer has been created yet.
        return players.get(players.size() - 1);
    }

    public boolean playing(Uri song) {
        ShadowMediaPlayer p = shadowOf(player());
        // True only when the newest player is STARTED and its data source is this song's Uri, so a
        // paused player or a different song both give false.
        return p.getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(app, song).equals(p.getDataSource());
    }

    /** Destroys the service; its onDestroy ends with System.exit(0), which is refused here. */
    public void stop() {
        // The provider's database is closed first, so it is released even when no service was
        // started.
        media.shutdown();
        if (service == null) {
            return;
        }
        // This security manager turns System.exit into a SecurityException; the empty
        // checkPermission lets everything else through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            service.destroy();
        } catch (RuntimeException e) {
            // The exception may reach here wrapped, so the cause chain is searched, and anything
            // without a SecurityException in it is rethrown.
            Throwable t = e;
            while (t != null && !(t instanceof SecurityException)) {
                t = t.getCause();
            }
            if (t == null) {
                throw e;
            }
        } finally {
            // Removed in finally, so the JVM's later code can exit normally whether destroy threw
            // or not.
            System.setSecurityManager(null);
        }
    }
}
