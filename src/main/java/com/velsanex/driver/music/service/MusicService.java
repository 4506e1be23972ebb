/*
 * Plays a playlist of Music items through one MediaPlayer in a foreground service. Commands arrive
 * as start intents and as broadcasts for play, pause, previous, next, disconnect and seek, and all
 * of them go through handleIntent and playTrack, which prepares each track asynchronously.
 * Audio-focus changes and phone call states post Handler messages that fade, duck, pause and
 * resume the volume and the player. A background thread polls the player every 250 ms to broadcast
 * progress. The handler, receivers, listeners and poller coordinate through static flags such as
 * isPlaying, preparing, seeking and inCall. onCreate registers every receiver and listener that
 * onDestroy later removes before it ends the process.
 */
package com.velsanex.driver.music.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.telronex.dalink.main.DALinkApplication;
import com.velsanex.driver.R;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.velsanex.driver.music.activity.MyBluetoothReceiver;
import com.telronex.dalink.music.bean.Music;
import com.telronex.dalink.music.util.MusicList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaPlayer completion and error callbacks are attached to each new player in playTrack, and the
 * Runnable is the progress poller thread that onCreate starts.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {

    /**
     * Set true whenever the player actually starts, whether after preparation, a "playing" command
     * or a resume after a call, and set false on pause. The call and focus listeners read it to
     * decide whether there is anything to pause or resume.
     */
    public static Boolean isPlaying = false;

    /**
     * Controls the poller loop in run(); onDestroy clears it and playReceiver sets it back to
     * true.
     */
    private static Boolean running = true;
    private static final String TAG = MusicService.class.getSimpleName();
    /**
     * Position in playlist of the current track; playTrack saves it with
     * SharePreUtil.putMusicIndex, and the receivers and broadcastPlayerState read that saved copy
     * back.
     */
    private static int currentIndex = 0;
    private static int spareCounter = 0;
    /**
     * Set only when a transient focus loss paused playback, so that the next focus gain resumes
     * it; a permanent loss clears it so that the gain does not resume.
     */
    private static Boolean pausedByFocusLoss = false;
    /**
     * Set when focus loss allowed ducking; the next focus gain clears it and fades the volume back
     * up instead of restarting playback.
     */
    private static Boolean ducked = false;

    /**
     * Forces playTrack to build a fresh MediaPlayer; the error paths set it after releasing the
     * old player.
     */
    private static Boolean needNewPlayer = true;
    /**
     * True only between a successful start and the next pause, error or track switch; the poller
     * broadcasts progress only while it is set.
     */
    private static boolean playbackStarted = false;
    /**
     * True from the start of playTrack until onPrepared fires. While it is set, handleIntent drops
     * commands, seeks are ignored and message 9 waits. Message 9 also sets it after pausing for a
     * call, which blocks commands until message 8 resumes playback and clears it.
     */
    private static boolean preparing = false;
    /**
     * Set when a ringing or off-hook call pauses playback; message 8 clears it once playback
     * resumes.
     */
    public static boolean inCall = false;
    /**
     * Set while onCompletion switches to the next track; the in-call pause waits until it is cleared.
     */
    private static boolean completing = false;
    /**
     * While set, the poller skips its broadcast and message 9 waits; playTrack, the error paths
     * and a completed seek clear it.
     */
    public static boolean seeking = false;

    /**
     * Prevents both the call-idle listener and a focus gain from scheduling the call resume
     * (message 8) twice; message 8 clears it after restarting the player.
     */
    private static boolean callResumePending = false;

    /**
     * Loaded once in onCreate; every index in this class, stored or current, refers to this list.
     */
    private List<Music> playlist = new ArrayList<Music>();
    private MediaPlayer mediaPlayer;
    private Notification notification;
    /**
     * Last track length read from the player, in milliseconds. onCreate sets it to 1 so that it
     * holds a value before any track is prepared, and the poller clamps the reported position to
     * it.
     */
    private int duration;

    /**
     * The media-button receiver component that setupMediaControls enables and onDestroy disables.
     */
    private ComponentName receiverComponent;
    private PackageManager packageManager;

    private MyBluetoothReceiver bluetoothReceiver = null;
    private RemoteControlClient remoteClient;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private SeekBarReceiver seekReceiver;
    TelephonyManager telephonyManager;

    /**
     * The "play" extra of the latest command, or "completion" after a track ends. The error skips
     * step backward only when it is "rewind" and forward otherwise.
     */
    private String lastAction;
    /**
     * Counts consecutive error skips. Each command and each completion resets it, and the skipping
     * stops once it reaches the playlist size, so that a list where every track fails does not
     * loop forever.
     */
    private int retryCount;

    /**
     * Returns null, so clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "MusicService音乐 onCreate！！！！！！！！！！！！！！！！！");
        // The playlist is loaded before any receiver is registered, so no command can arrive while
        // the list is still empty.
        playlist = MusicList.getMusicData(getApplicationContext());

        seekReceiver = new SeekBarReceiver();
        // Each of these actions is turned into one command for handleIntent, through
        // sendPlayCommand or the seek handler.
        IntentFilter intentFilter = new IntentFilter("com.velsanex.phonelinkserver.seekBar");
        registerReceiver(seekReceiver, intentFilter);

        IntentFilter playFilter = new IntentFilter("com.velsanex.phonelinkserver.SERPLAY");
        registerReceiver(playReceiver, playFilter);

        IntentFilter pauseFilter = new IntentFilter("com.velsanex.phonelinkserver.SERPAUSE");
        registerReceiver(pauseReceiver, pauseFilter);

        IntentFilter rewindFilter = new IntentFilter("com.velsanex.phonelinkserver.SERPREV");
        registerReceiver(rewindReceiver, rewindFilter);

        IntentFilter forwardFilter = new IntentFilter("com.velsanex.phonelinkserver.SERNEXT");
        registerReceiver(forwardReceiver, forwardFilter);

        IntentFilter disconnectFilter = new IntentFilter("com.velsanex.phonelinkserver.action.msg_disconnect");
        registerReceiver(disconnectReceiver, disconnectFilter);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call states drive the pause (message 9) and resume (message 8) around phone calls.
        telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

        // This must run before any track plays, because requestAudioFocus uses the audioManager it
        // sets.
        setupMediaControls();


        // create the Service as a Foreground service, which means that the system
        // will not try to terminate it to free resources. We must also implement a
        // Notification that informs the user of the existence of this background service.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification reopens the existing MainActivity instead of stacking a new one
        // on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification = new Notification.Builder(this).setTicker(getString(R.string.music_notification_ticker))
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.music_notification_title))
                .setContentText(getString(R.string.music_notification_text)).setContentIntent(pendingIntent).build();

        // FLAG_NO_CLEAR keeps the user from swiping the notification away while the service runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1, notification);

        duration = 1;
        // Starts run(), which loops every 250 ms until running becomes false.
        Thread task = new Thread(this);
        task.start();
        // onDestroy sets this flag back to false.
        MainActivity.stopMusicOnExit = true;
    }

    /**
     * A start intent carries a command in "play" and a track index in "id", with 1 as the default
     * index.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, and such an intent
        // carries no command to handle.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Commands are ignored while a call rings or is off-hook, so a start intent cannot
        // override the pause for the call.
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            Log.w(TAG, "playConfig()" + intent.getIntExtra("id", 1) + " + phoneState unEqual IDLE");
            return super.onStartCommand(intent, flags, startId);
        }
        handleIntent(intent, intent.getIntExtra("id", 1));

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Resets every static flag, because statics are shared by the class and not by this instance.
     * It then unregisters each receiver and listener registered earlier, releases the player and
     * ends the process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this ends the poller loop within one 250 ms sleep.
        running = false;
        MainActivity.stopMusicOnExit = false;
        isPlaying = false;
        playbackStarted = false;
        needNewPlayer = true;
        inCall = false;
        pausedByFocusLoss = false;
        ducked = false;
        completing = false;
        preparing = false;
        seeking = false;

        unregisterReceiver(seekReceiver);
        unregisterReceiver(playReceiver);
        unregisterReceiver(pauseReceiver);
        unregisterReceiver(rewindReceiver);
        unregisterReceiver(forwardReceiver);
        unregisterReceiver(disconnectReceiver);

        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        unregisterReceiver(bluetoothReceiver);

        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager.unregisterRemoteControlClient(remoteClient);
        // Removes any queued fades, skips and call pause/resume messages, so none of them touches
        // a released player.
        handler.removeCallbacksAndMessages(null);

        packageManager = this.getPackageManager();
        // Disables the manifest receiver so that media buttons no longer reach it after the
        // service exits.
        packageManager.setComponentEnabledSetting(receiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        stopForeground(true);

        Log.d(TAG, "退出MusicService音乐服务！！！！！！！！！！！！！！！！！");
        // Terminates the whole process, including the poller thread, once cleanup is done.
        System.exit(0);
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     * The player is discarded and the neighbouring track is tried in the direction of lastAction,
     * with wrap-around. Example with 5 tracks: index 0 after "rewind" goes to 4, and index 4 after
     * any other action goes to 0. After 5 straight failures the stepping stops and a paused state
     * is broadcast.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.d(TAG, "--onError()");
        Toast.makeText(getApplication(), R.string.music_error_toast, Toast.LENGTH_SHORT).show();
        if (mediaPlayer != null) {
            playbackStarted = false;
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            needNewPlayer = true;
        }
        if (seeking)
            seeking = false;
        // When currentIndex is out of range, nothing is retried and no state is broadcast.
        boolean isValid = (currentIndex < playlist.size()) && (currentIndex >= 0);
        if (isValid) {
            if (retryCount < playlist.size()) {
                retryCount++;
                if (lastAction.equals("rewind")) {
                    if (currentIndex == 0) {
                        currentIndex = playlist.size() - 1;
                    } else {
                        currentIndex--;
                    }
                } else {
                    if (currentIndex == playlist.size() - 1) {
                        currentIndex = 0;
                    } else {
                        currentIndex++;
                    }
                }
                playTrack(currentIndex);
            } else {
                Log.i(TAG, "onError() errorCount==list.size()");
                if (preparing)
                    preparing = false;
                if (isPlaying)
                    isPlaying = false;
                broadcastPlayerState("com.android.music.playstatechanged");
                broadcastPlayerState("com.android.music.metachanged");
            }
        }
        return true;
    }

    /**
     * Picks the next track by MusicMainActivity.playMode. Mode 0 moves to the next track and wraps
     * to 0, mode 1 replays the same track, and mode 2 picks a random one. Any other mode leaves
     * playback stopped. The completing flag brackets the switch so that a call pause (message 9)
     * waits; since preparation is asynchronous, preparing covers the time after completing is
     * cleared.
     */
    @Override
    public void onCompletion(MediaPlayer player) {

        Log.d(TAG, "--onCompletion()");
        retryCount = 0;
        lastAction = "completion";
        switch (MusicMainActivity.playMode) {
            case 0: {
                completing = true;
                playbackStarted = false;
                currentIndex += 1;
                if (currentIndex >= playlist.size()) {
                    currentIndex = 0;
                }
                playTrack(currentIndex);
                completing = false;
                break;
            }
            case 1: {
                completing = true;
                playbackStarted = false;
                playTrack(currentIndex);
                completing = false;
                break;
            }
            case 2: {
                completing = true;
                playbackStarted = false;
                // Math.random() is below 1, so the floor stays between 0 and size-1: with 10
                // tracks, 0.97 gives 9. The same track can come up again.
                currentIndex = (int) (Math.random() * playlist.size());
                playTrack(currentIndex);
                completing = false;
                break;
            }

        }
    }

    /**
     * The track played is currentIndex, which the callers have already set. index is used only to
     * check the range and to pin currentIndex to the first or last slot when it is at an end.
     * Example with 5 tracks: index 7 returns at the size check, index 4 pins to 4, index -1 pins
     * to 0, and index 2 leaves currentIndex unchanged. Every early return clears preparing again
     * so that later commands are not blocked.
     */
    private void playTrack(int index) {

        preparing = true;
        playbackStarted = false;
        seeking = false;

        // Without audio focus nothing is prepared. The caller's state stays as it is, except that
        // playbackStarted and seeking are already cleared.
        if (!requestAudioFocus()) {
            preparing = false;
            return;
        }

        if (playlist == null || playlist.size() <= index) {
            preparing = false;
            return;
        }
        if (index >= playlist.size() - 1) {
            currentIndex = playlist.size() - 1;
        } else if (index <= 0) {
            currentIndex = 0;
        }
        if (!((currentIndex < playlist.size()) && (currentIndex >= 0))) {
            preparing = false;
            return;
        }
        // Saved before preparing, because broadcastPlayerState looks the track up by this stored
        // index, not by currentIndex.
        SharePreUtil.putMusicIndex(currentIndex);
        Music track = playlist.get(currentIndex);

        // An existing player is reused unless an error flagged it for replacement. A new player
        // gets this service's error and completion callbacks and a partial wake lock, so playback
        // continues while the screen is off.
        if (needNewPlayer || mediaPlayer == null) {
            needNewPlayer = false;

            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }
        // reset returns a reused player to the idle state, which setDataSource requires.
        mediaPlayer.reset();

        // Cancels any running fades and starts a quick duck toward volume 0.1, so the new track
        // starts quiet and fades in from onPrepared.
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.sendEmptyMessage(7);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(getApplicationContext(), track.getNewUri());
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Each load failure schedules the same 8 ms skip through message 11, which calls
            // skipToNextOnError.
            handler.sendEmptyMessageDelayed(11, 8);
        } catch (SecurityException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(11, 8);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(11, 8);
        } catch (IOException e) {
            e.printStackTrace();
            // A source that fails to load schedules the skip. Message 11 moves on only when no
            // call is active.
            handler.sendEmptyMessageDelayed(11, 8);
        }

        // The listener is attached after prepareAsync. Player callbacks are delivered through the
        // looper of the thread that created the player, here the main thread that is running this
        // method, so the prepared callback cannot run before this line.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                // Starts playback at the ducked volume and fades it in with message 6, then
                // publishes the new play state and metadata.
                duration = mediaPlayer.getDuration();
                mediaPlayer.start();
                isPlaying = true;
                playbackStarted = true;
                preparing = false;
                handler.removeMessages(5);
                handler.sendEmptyMessage(6);
                broadcastPlayerState("com.android.music.playstatechanged");
                broadcastPlayerState("com.android.music.metachanged");
                Log.d(TAG, "playMusic，音乐播放play-start()");
            }
        });
    }

    /**
     * Central dispatcher for the "listPlay", "pause", "playing", "rewind" and "forward" commands.
     * Any other action only clears playbackStarted and updates currentIndex. Commands are dropped
     * while a track is preparing or while the playlist is empty.
     */
    private void handleIntent(Intent intent, int requestId) {

        String action = intent.getStringExtra("play");
        lastAction = action;
        retryCount = 0;

        // A second quick "next" is ignored until the first track finishes preparing, and every
        // command is dropped while a call holds preparing true.
        if (preparing || playlist.size() == 0) {
            return;
        }

        playbackStarted = false;

        // For every command except pause, the "id" extra replaces the current index; pause keeps
        // the track it is pausing.
        if (!"pause".equals(action)) {
            currentIndex = intent.getIntExtra("id", 1);
        }

        if (action.equals("listPlay")) {

            if (mediaPlayer != null) {
                try {
                    // Reset is wrapped in a try, since the player may be in a state where reset
                    // throws.
                    mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            playTrack(currentIndex);

        } else if (action.equals("pause")) {

            if (mediaPlayer != null) {
                isPlaying = false;
                playbackStarted = false;

                // Message 5 lowers the stored volume to 0.1 in steps, so a later resume fades in
                // from there.
                handler.removeMessages(6);
                handler.sendEmptyMessage(5);

                // The pause position and track length are saved to preferences under "position"
                // and "total".
                int position = mediaPlayer.getCurrentPosition();
                int total = mediaPlayer.getDuration();
                SharePreUtil.getInstance().putInt("position", position);
                SharePreUtil.getInstance().putInt("total", total);

                mediaPlayer.pause();

                broadcastPlayerState("com.android.music.playstatechanged");
                broadcastPlayerState("com.android.music.metachanged");
                Log.i(TAG, "MediaPlayer-Pause，音乐暂停pause()");
            }

        } else if (action.equals("playing")) {

            // Resumes the existing player in place when focus is granted. With no player or no
            // focus, playTrack starts the track from the beginning; it asks for focus again and
            // gives up if that is still denied.
            if (mediaPlayer != null && requestAudioFocus()) {
                duration = mediaPlayer.getDuration();
                mediaPlayer.start();
                isPlaying = true;
                playbackStarted = true;
                handler.removeMessages(5);
                handler.sendEmptyMessage(6);
                broadcastPlayerState("com.android.music.playstatechanged");
                broadcastPlayerState("com.android.music.metachanged");
                Log.i(TAG, "MediaPlayer-start，音乐播放playing");
            } else {
                playTrack(currentIndex);
            }

        } else if (action.equals("rewind")) {

            // currentIndex was already set from the same "id" extra above; the default of 0 here
            // matches only when the extra is present.
            playTrack(intent.getIntExtra("id", 0));

        } else if (action.equals("forward")) {

            playTrack(intent.getIntExtra("id", 0));
        }
    }

    /**
     * Publishes the stored track as a sticky broadcast with the com.android.music action names,
     * then mirrors it to the lock-screen RemoteControlClient. A play-state action updates the
     * transport state and sends a private playing or pause broadcast, and a meta action rewrites
     * the metadata.
     */
    private void broadcastPlayerState(String action) {

        Music track = playlist.get(SharePreUtil.getMusicIndex());

        Intent intent = new Intent(action);

        intent.putExtra("id", Long.valueOf(track.getId()));
        intent.putExtra("artist", track.getSinger());
        intent.putExtra("album", track.getAlbum());
        intent.putExtra("track", track.getTitle());
        intent.putExtra("playing", isPlaying);

        // Being sticky, the last intent of each action stays available to receivers registered
        // later.
        sendStickyBroadcast(intent);

        if (action.equals("com.android.music.playstatechanged")) {
            /**
             * Launch an intent for updating the play status within the phone
             */
            try {
                if (isPlaying) {
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    sendBroadcast(new Intent("com.velsanex.musicservice.playing"));
                } else {
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    sendBroadcast(new Intent("com.velsanex.musicservice.pause"));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (action.equals("com.android.music.metachanged")) {
            // editMetadata(true) starts from empty metadata, so no field from the previous track
            // remains.
            RemoteControlClient.MetadataEditor ed = remoteClient.editMetadata(true);
            ed.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getTitle());
            ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, track.getAlbum());
            ed.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.getSinger());
            ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, track.getSinger());
            ed.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, track.getTime());
            ed.apply();
        }
    }

    /**
     * 接收音乐播放广播，播放指定位置歌曲
     **/
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {

        // Resumes the track at the stored index and sets running back to true.
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = SharePreUtil.getMusicIndex();
            sendPlayCommand("playing", id);
            running = true;
        }
    };

    /**
     * Pauses the track at the stored index; the call-state check happens in sendPlayCommand.
     */
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int id = SharePreUtil.getMusicIndex();
            sendPlayCommand("pause", id);
        }
    };

    /**
     * Steps back from the stored index, or picks a random track in mode 2. Example with 5 tracks:
     * stored 0 becomes -1 and wraps to 4. With an empty list the index ends at 0, and handleIntent
     * then drops the command.
     */
    private final BroadcastReceiver rewindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = SharePreUtil.getMusicIndex();

            if (MusicMainActivity.playMode == 2) {
                id = (int) (Math.random() * playlist.size());
            } else {
                id -= 1;
            }

            if (id < 0) {
                id = playlist.size() - 1;
            }

            if (id >= playlist.size()) {
                id = 0;
            }

            sendPlayCommand("rewind", id);

        }
    };

    /**
     * Steps forward from the stored index, or picks a random track in mode 2. Example with 5
     * tracks: stored 4 becomes 5 and wraps to 0.
     */
    private final BroadcastReceiver forwardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int id = SharePreUtil.getMusicIndex();

            if (MusicMainActivity.playMode == 2) {
                id = (int) (Math.random() * playlist.size());
            } else {
                id += 1;
            }

            if (id >= playlist.size()) {
                id = 0;
            }
            sendPlayCommand("forward", id);
        }
    };
    /**
     * On a disconnect, pauses only when something is playing, so an idle player is left alone.
     */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int id = SharePreUtil.getMusicIndex();
            if (isPlaying) {
                sendPlayCommand("pause", id);
            }
            Log.d(TAG, "收到PhoneLink断开连接");

        }

    };

    /**
     * Builds a command intent but hands it straight to handleIntent on the current thread without
     * starting the service. Like onStartCommand, it refuses commands while a call is ringing or
     * off-hook.
     */
    private void sendPlayCommand(String playCommandName, int index) {
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            Log.w(TAG, "startPlayMusicService() " + index + " + phoneState unEqual IDLE");
            return;
        }
        Intent serviceIntent = new Intent(DALinkApplication.getContext(), MusicService.class);
        serviceIntent.putExtra("play", playCommandName);
        serviceIntent.putExtra("id", index);

        handleIntent(serviceIntent, SharePreUtil.getMusicIndex());
    }

    /**
     * Maps audio-focus events onto pause, resume and the volume fades. A call pause is handled by
     * the call listener, so transient losses during a call are ignored here.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                // Checked in order: resume after a transient loss, restore the volume after
                // ducking, or schedule the call resume when a call paused playback and the phone
                // is idle again, in case the idle call state did not schedule it.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (pausedByFocusLoss && !isPlaying) {
                        MusicMainActivity.isPlaying = true;
                        pausedByFocusLoss = false;
                        Intent playMusic = new Intent();
                        playMusic.putExtra("play", "playing");
                        playMusic.putExtra("id", SharePreUtil.getMusicIndex());
                        handleIntent(playMusic, SharePreUtil.getMusicIndex());
                        Log.w(TAG, "AUDIOFOCUS_GAIN，音乐Playing");
                    } else if (ducked) {
                        ducked = false;
                        if (mediaPlayer != null) {
                            handler.removeMessages(5);
                            handler.sendEmptyMessage(6);
                        }
                    } else if (inCall && !isPlaying && !callResumePending && telephonyManager.getCallState() == TelephonyManager
                            .CALL_STATE_IDLE) {
                        callResumePending = true;
                        handler.removeMessages(8);
                        handler.sendEmptyMessageDelayed(8, 400);
                        Log.e(TAG, "focus() Call State Error , Involve CALLBACK");
                    }
                    Log.w(TAG, "focus() AudioFocus_Gain");
                    break;

                // A permanent loss pauses playback and clears pausedByFocusLoss, so a later gain
                // does not restart it.
                case AudioManager.AUDIOFOCUS_LOSS:
                    Intent stopPlay = new Intent();
                    stopPlay.putExtra("play", "pause");
                    stopPlay.putExtra("id", SharePreUtil.getMusicIndex());
                    MusicMainActivity.isPlaying = false;
                    pausedByFocusLoss = false;
                    handleIntent(stopPlay, SharePreUtil.getMusicIndex());
                    break;

                // Pauses only when playing outside a call, and marks the pause so that the next
                // gain resumes it.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying && !inCall) {
                        pausedByFocusLoss = true;
                        Intent pausePlay = new Intent();
                        pausePlay.putExtra("play", "pause");
                        pausePlay.putExtra("id", SharePreUtil.getMusicIndex());
                        handleIntent(pausePlay, currentIndex);
                        Log.w(TAG, "Focus-AUDIOFOCUS_LOSS_TRANSIENT，音乐pause");
                    } else {
                        pausedByFocusLoss = false;
                    }
                    Log.w("Focus", "Focus-AUDIOFOCUS_LOSS_TRANSIENT,");
                    break;

                // Keeps playing, but drops the volume to 0.1 through message 7.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (isPlaying) {
                        if (mediaPlayer != null) {
                            ducked = true;
                            handler.removeMessages(6);
                            handler.sendEmptyMessage(7);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registers the receiver for Bluetooth connection changes and for audio becoming noisy. It
     * also makes that receiver the media-button target and attaches a RemoteControlClient that
     * sends lock-screen transport keys to the same component. Finally it enables the component,
     * which onDestroy disables again.
     */
    private void setupMediaControls() {
        bluetoothReceiver = new MyBluetoothReceiver();

        IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        bluetoothFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(bluetoothReceiver, bluetoothFilter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaButtonReceiver = new ComponentName(getPackageName(), MyBluetoothReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(mediaButtonReceiver);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        remoteClient = new RemoteControlClient(mediaPendingIntent);
        audioManager.registerRemoteControlClient(remoteClient);

        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP;
        remoteClient.setTransportControlFlags(flags);

        receiverComponent = new ComponentName(this, MyBluetoothReceiver.class);
        packageManager = this.getPackageManager();

        packageManager.setComponentEnabledSetting(receiverComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Requests permanent focus on the music stream. On success it registers the media-button
     * receiver again, so button presses return to this app after another app took them. Callers
     * abort playback when it returns false.
     */
    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioManager.registerMediaButtonEventReceiver(new ComponentName(this.getPackageName(),
                    MyBluetoothReceiver.class.getName()));
            return true;
        }
        return false;
    }

    // 5: fade out, 6: fade in, 7: duck, 8: resume after a call, 9: pause for a call, 11: skip after a load error
    private Handler handler = new Handler() {
        // One volume level shared by messages 5, 6, 7 and 8, so each fade continues from wherever
        // the previous one stopped; it starts at 1.0.
        float volume = 1.0f;

        // Fades re-queue themselves until they reach their limit, so callers remove the opposite
        // fade message before sending one to keep two fades from alternating.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Fade in: adds 0.1 every 100 ms. From 0.1 it takes about nine steps, close to one
                // second, to reach the clamp at 1.0.
                case 6:
                    volume += 0.1f;
                    if (volume < 1.0f) {
                        handler.sendEmptyMessageDelayed(6, 100);
                    } else {
                        volume = 1.0f;
                    }
                    // An error may have released the player while this fade was queued.
                    if (mediaPlayer != null)
                        mediaPlayer.setVolume(volume, volume);
                    break;
                // Fade out: subtracts 0.2 every 100 ms. From 1.0 it goes 0.8, 0.6, 0.4, 0.2 and
                // then clamps to 0.1.
                case 5:
                    volume -= 0.2f;
                    if (volume > 0.1f) {
                        handler.sendEmptyMessageDelayed(5, 100);
                    } else {
                        volume = 0.1f;
                    }
                    if (mediaPlayer != null)
                        mediaPlayer.setVolume(volume, volume);
                    break;
                // Duck: subtracts 0.3 every 10 ms. From 1.0 it goes 0.7, 0.4 and then clamps to
                // 0.1 after about 30 ms.
                case 7:
                    volume -= 0.3f;
                    if (volume > 0.1f) {
                        handler.sendEmptyMessageDelayed(7, 10);
                    } else {
                        volume = 0.1f;
                    }

                    if (mediaPlayer != null)
                        mediaPlayer.setVolume(volume, volume);
                    break;
                // During a call the skip is dropped, not retried.
                case 11:
                    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        skipToNextOnError();
                    }
                    break;
                // Resumes after a call. It retries every 200 ms until focus is granted, then
                // restarts the player at volume 0.1 with a fade-in and clears the preparing flag
                // that message 9 set.
                case 8:
                    if (!requestAudioFocus()) {
                        handler.sendEmptyMessageDelayed(8, 200);
                        Log.i("mHandler", "callBack requestFocus Failed");
                        break;
                    }
                    Log.i("mHandler", "callBack requestFocus Success !");

                    inCall = false;

                    if (mediaPlayer != null) {
                        volume = 0.1f;
                        mediaPlayer.setVolume(volume, volume);
                        MusicMainActivity.isPlaying = true;
                        duration = mediaPlayer.getDuration();
                        mediaPlayer.start();

                        isPlaying = true;
                        playbackStarted = true;
                        handler.removeMessages(5);
                        handler.sendEmptyMessage(6);
                        broadcastPlayerState("com.android.music.playstatechanged");
                        broadcastPlayerState("com.android.music.metachanged");
                        preparing = false;
                        callResumePending = false;
                        Log.e(TAG, "CallBack ，Music Playing");

                    }
                    break;
                // Pauses for a call. It polls every 5 ms while a track is preparing, completing or
                // seeking, so the pause is not undone by a switch or seek that finishes
                // afterwards. It then sets preparing so that handleIntent drops commands until
                // message 8 resumes playback.
                case 9:
                    if (preparing || completing || seeking) {
                        handler.sendEmptyMessageDelayed(9, 5);
                        Log.i(TAG, "onPlayMusic= " + preparing + ",onCompletionMusic= " + completing + ",onSeekTo= " + seeking);
                        break;
                    }

                    if (isPlaying) {
                        preparing = true;
                        if (mediaPlayer != null) {
                            isPlaying = false;
                            playbackStarted = false;

                            mediaPlayer.pause();
                            MusicMainActivity.isPlaying = false;
                            broadcastPlayerState("com.android.music.playstatechanged");
                            handler.removeMessages(5);
                            handler.removeMessages(6);

                            Log.e(TAG, "Incalling，Music Pause");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs from message 11 after setDataSource or prepareAsync threw. It discards the player and
     * steps to the neighbouring track with the same direction, wrap-around and retry limit as
     * onError.
     */
    private void skipToNextOnError() {
        Log.d(TAG, "--errorPlayNext()");

        if (mediaPlayer != null) {
            playbackStarted = false;
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            needNewPlayer = true;
            Log.d(TAG, "release player，重新建立");
        }
        if (seeking) {
            seeking = false;
        }
        boolean isValid = (currentIndex < playlist.size()) && (currentIndex >= 0);

        if (isValid) {
            if (retryCount < playlist.size()) {
                retryCount++;
                if (lastAction.equals("rewind")) {
                    if (currentIndex == 0) {
                        currentIndex = playlist.size() - 1;
                    } else {
                        currentIndex--;
                    }
                } else {
                    if (currentIndex == playlist.size() - 1) {
                        currentIndex = 0;
                    } else {
                        currentIndex++;
                    }
                }
                playTrack(currentIndex);
            } else {

                if (preparing)
                    preparing = false;
                if (isPlaying)
                    isPlaying = false;
                broadcastPlayerState("com.android.music.playstatechanged");
                broadcastPlayerState("com.android.music.metachanged");
            }
        }
    }

    /**
     * Runs on its own thread, so it reads the player fields without the main thread's ordering.
     */
    @Override
    public void run() {

        while (running) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Progress is broadcast every 250 ms, and only while a prepared track plays and no
            // seek is in progress, so a seek is not overwritten by an older position.
            // Read once: the main thread may release the player and set the field to null.
            MediaPlayer player = mediaPlayer;
            if (player == null || !playbackStarted || seeking) {
                continue;
            }

            try {
                if (isPlaying) {
                    try {
                        int position = player.getCurrentPosition();
                        int duration = this.duration;
                        // Clamps an overshooting position to the stored length: 183500 ms against
                        // a 183000 ms track reports 183000.
                        if (position > duration) {
                            position = duration;
                        }

                        Intent intentPlaying = new Intent("com.velsanex.phonelinkserver.progress");
                        intentPlaying.putExtra("position", position);
                        intentPlaying.putExtra("total", duration);

                        sendBroadcast(intentPlaying);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A ringing or off-hook call pauses playback only if something was playing. A track the user
     * had already paused leaves inCall false and stays paused after the call.
     */
    private class CallStateListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // Equivalent to isPlaying && !inCall, so a second call-state change during the
                    // same call does not queue another pause.
                    if (!(inCall || !isPlaying)) {
                        inCall = true;
                        handler.removeMessages(8);
                        handler.sendEmptyMessage(9);
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // Waits 400 ms before resuming, and only when this call's pause has happened
                    // (isPlaying false) and no resume is already scheduled.
                    if (inCall && !isPlaying && !callResumePending) {
                        callResumePending = true;
                        Log.i(TAG, "Call end，CALL_STATE_IDLE");
                        handler.removeMessages(8);
                        handler.sendEmptyMessageDelayed(8, 400);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Seeks the player to a percentage of its length and reports the new position once the seek
     * finishes.
     */
    private class SeekBarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
            if (mediaPlayer != null) {
                // While a track is preparing, the seek is ignored, and seeking is cleared so that
                // the poller and the call pause do not wait on it.
                if (preparing) {
                    seeking = false;
                } else {
                    // seekBarPosition is a percentage of the track: 40 with a 200000 ms track
                    // seeks to 80000 ms.
                    mediaPlayer.seekTo(seekBarPosition * mediaPlayer.getDuration() / 100);
                    // The listener is attached again on each seek and reports the position the
                    // player settled on.
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            int position = mediaPlayer.getCurrentPosition();
                            int duration = MusicService.this.duration;
                            /// 前次获得的total长度

                            Intent intentPlaying = new Intent("com.velsanex.phonelinkserver.progress");
                            intentPlaying.putExtra("position", position);
                            intentPlaying.putExtra("total", duration);

                            sendBroadcast(intentPlaying);
                            // Clearing this only after the broadcast lets the poller continue from
                            // the new position, not from an older one.
                            seeking = false;
                        }
                    });
                }
            }
        }
    }
}
