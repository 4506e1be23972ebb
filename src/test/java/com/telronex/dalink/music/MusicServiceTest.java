/*
 * Drives MusicService directly, without its screen, through the same inputs the app gives it.
 * These are start intents carrying "play" and "id" extras, media button broadcasts, the
 * noisy-audio broadcast, phone call state changes, and player errors injected through
 * Robolectric's media player shadow. Three songs are added before every test. After each input the
 * rig is pumped or idled so the service's queued work runs before the checks read the player
 * state, the stored index and the service's static flags.
 */
package com.telronex.dalink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.telronex.dalink.main.util.SharePreUtil;
import com.velsanex.driver.main.activity.MainActivity;
import com.velsanex.driver.music.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private MusicRig rig;
    /**
     * The three song URIs from the rig, indexed the way the "id" extra and the stored music index
     * count them.
     */
    private Uri[] songs;

    @Before
    public void setUp() throws Exception {
        rig = new MusicRig();
        songs = rig.addThreeSongs();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** A command as MusicMainActivity and the list send it. */
    private void command(String play, int id) {
        // Goes through startService, so each command reaches the service as a new start intent;
        // pumping afterward lets it act before the test looks.
        Intent intent = new Intent(rig.app, MusicService.class);
        intent.putExtra("play", play);
        intent.putExtra("id", id);
        rig.app.startService(intent);
        rig.pump();
    }

    private void key(int code) {
        // Only a key-down event is sent, and it goes out as a broadcast, so the media button
        // receiver is part of the path under test rather than the service being called directly.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        rig.app.sendBroadcast(intent);
        MusicRig.idle(Duration.ZERO);
    }

    private void callState(int state) {
        // Setting the state on the telephony shadow is what reaches the service's call listener;
        // callers idle afterward so the reaction runs.
        TelephonyManager tm = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state);
    }

    /**
     * Starting the service must put it in the foreground with a notification that cannot be
     * cleared and whose tap opens MainActivity, and must set the flag telling MainActivity to stop
     * music when it exits.
     */
    @Test
    public void playsInTheForegroundWithANotificationThatOpensMain() {
        MusicService service = rig.startService();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(MainActivity.stopMusicOnExit);
    }

    @Test
    public void pausesWhenAudioBecomesNoisy() {
        command("listPlay", 1);
        assertTrue(rig.playing(songs[1]));
        rig.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        MusicRig.idle(Duration.ZERO);
        assertFalse(MusicService.isPlaying);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(rig.player()).getState());
    }

    @Test
    public void pausesDuringACallAndResumesAfterIt() {
        // Twenty seconds of playback before the call give a known pause point to compare against
        // once the call ends.
        command("listPlay", 0);
        MusicRig.idle(Duration.ofSeconds(20));
        callState(TelephonyManager.CALL_STATE_RINGING);
        MusicRig.idle(Duration.ZERO);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(rig.player()).getState());
        assertTrue(MusicService.inCall);

        // Commands are ignored while the phone rings.
        command("listPlay", 2);
        assertEquals(0, SharePreUtil.getMusicIndex());

        callState(TelephonyManager.CALL_STATE_IDLE);
        MusicRig.idle(Duration.ofMillis(500));
        assertTrue(rig.playing(songs[0]));
        assertFalse(MusicService.inCall);
        // The range allows 20 000 ms plus at most the 500 ms idled after the call ended, so either
        // a restart from zero or a jump ahead would fail.
        int at = rig.player().getCurrentPosition();
        assertTrue("resumes where it paused: " + at, at >= 20000 && at <= 20500);
    }

    /**
     * Previous pressed twice from song 1 goes to song 0 and then wraps to song 2.
     */
    @Test
    public void mediaKeysThroughTheReceiverDriveTheService() {
        command("listPlay", 0);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(MusicService.isPlaying);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(rig.playing(songs[0]));
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MusicService.isPlaying);
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(rig.playing(songs[0]));
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(rig.playing(songs[1]));
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(rig.playing(songs[2]));
    }

    @Test
    public void aSongThatCannotBeReadIsSkipped() {
        // The shadow throws the given exception when the player is pointed at song 1's data
        // source, so the service must skip to song 2 within 10 ms and store index 2.
        ShadowMediaPlayer.addException(DataSource.toDataSource(rig.app, songs[1]), new IOException("unreadable"));
        command("listPlay", 1);
        MusicRig.idle(Duration.ofMillis(10));
        assertTrue(rig.playing(songs[2]));
        assertEquals(2, SharePreUtil.getMusicIndex());
    }

    @Test
    public void aSongWhoseSourceIsRefusedIsSkippedAndLaterCommandsAreObeyed() {
        // A SecurityException is thrown instead of an IOException; after the skip, a plain command
        // for song 0 must still be obeyed, so the failure leaves nothing behind that blocks later
        // commands.
        ShadowMediaPlayer.addException(DataSource.toDataSource(rig.app, songs[1]), new SecurityException("no permission"));
        command("listPlay", 1);
        MusicRig.idle(Duration.ofMillis(10));
        assertTrue(rig.playing(songs[2]));
        assertEquals(2, SharePreUtil.getMusicIndex());

        command("listPlay", 0);
        assertTrue(rig.playing(songs[0]));
        assertEquals(0, SharePreUtil.getMusicIndex());
    }

    @Test
    public void whenEveryRetryFailsTheQueuedFadeDoesNotCrashTheService() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(rig.app, songs[1]), new IOException("unreadable"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(rig.app, songs[2]), new IOException("unreadable"));
        // B and C are skipped (two retries), A plays and its fade-in completes.
        command("listPlay", 1);
        MusicRig.idle(Duration.ofSeconds(2));
        assertTrue(rig.playing(songs[0]));

        // A fails: the third retry starts the quick fade (message 7) and tries B, whose skip 8 ms
        // later finds the retries used up and releases the player while the fade is still queued.
        shadowOf(rig.player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        MusicRig.idle(Duration.ofSeconds(1));
        assertFalse(MusicService.isPlaying);
        // END is the shadow's state after release: the player was released, and the service still
        // reports that it is not playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rig.player()).getState());
    }
}
