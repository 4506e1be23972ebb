/*
 * Drives the music screen through its real views under Robolectric and checks what the user sees
 * against what the playback service does. Each test gets a fresh MusicRig, adds songs to it when
 * needed, and opens MusicMainActivity. Helpers click a control and then pump the rig, so the
 * service has reacted before the assertions run. State that outlives a screen is set before
 * opening or read after clicks, to prove the screen and the service agree: the stored song index
 * and play mode in SharePreUtil, and the static flags on MusicService and MusicMainActivity.
 */
package com.telronex.dalink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.telronex.dalink.music.fragment.MusicListFragment;
import com.telronex.dalink.music.fragment.MusicPlayFragment;
import com.velsanex.driver.R;
import com.velsanex.driver.music.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MusicScreenTest {

    /**
     * A fresh rig per test; tearDown stops it so no player or service carries over into the next
     * test.
     */
    private MusicRig rig;
    private MusicMainActivity activity;

    @Before
    public void setUp() throws Exception {
        rig = new MusicRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * Builds the activity through its full setup lifecycle and keeps it in the field, so click,
     * icon, text and shown act on the screen opened last; a test that reopens the screen must call
     * this again.
     */
    private MusicMainActivity open() {
        activity = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        return activity;
    }

    /**
     * Pumping after the click lets any command the click sent to the service be handled before the
     * test reads state; without it, playing and index checks would still see the old song.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        rig.pump();
    }

    /**
     * Reads back the drawable resource id the button's image was created from, so tests compare
     * icons by resource rather than by pixels.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns whichever fragment currently fills the container, so tests tell the now-playing page
     * from the list page by type.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * A ListView has no child rows until it is measured and laid out, so the list gets a 1280 by
     * 720 box after switching to it; without these two calls getChildAt would return null for
     * every row.
     */
    private ListView showList() {
        click(R.id.btn_list_play);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1280, 720);
        return list;
    }

    /**
     * Position is a child index, which equals the adapter position only because all three rows fit
     * in the laid-out box with none scrolled off.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void songListShowsRowsHighlightsTheCurrentSongAndPlaysATappedRow() {
        Uri[] songs = rig.addThreeSongs();
        // Index 1 is stored before opening, so the list must take its highlight from the stored
        // value: row 1 black, the others white; durations show as minutes and seconds, two digits
        // each.
        SharePreUtil.putMusicIndex(1);
        open();
        ListView list = showList();

        assertEquals(3, list.getCount());
        assertEquals("A song", row(list, 0, R.id.list_item_title));
        assertEquals("Ann", row(list, 0, R.id.list_item_sumarry));
        assertEquals("03:00", row(list, 0, R.id.list_item_duration));
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(1).findViewById(R.id.list_item_title)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(0).findViewById(R.id.list_item_title)).getCurrentTextColor());

        // Tapping row 2 must start that song, store index 2 and move the black title from row 1 to
        // row 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        rig.pump();
        assertTrue(rig.playing(songs[2]));
        assertEquals(2, SharePreUtil.getMusicIndex());
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(2).findViewById(R.id.list_item_title)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(1).findViewById(R.id.list_item_title)).getCurrentTextColor());
    }

    /**
     * Playing the first song fills the title, artist, album and duration fields; after 90 s of a
     * 03:00 song the position reads 01:30 and the bar sits at 50, so the bar runs from 0 to 100 as
     * a share of the song.
     */
    @Test
    public void nowPlayingShowsTheSongFollowsPlaybackAndDraggingSeeks() throws Exception {
        rig.addThreeSongs();
        open();
        assertTrue(shown() instanceof MusicPlayFragment);
        click(R.id.btn_play_pause);
        assertEquals("A song", text(R.id.music_name));
        assertEquals("Ann", text(R.id.music_author));
        assertEquals("Alpha", text(R.id.music_art));
        assertEquals("03:00", text(R.id.music_duration));

        SeekBar bar = (SeekBar) activity.findViewById(R.id.music_progress);
        // The loop below polls up to 40 times with 50 ms sleeps, about two seconds of real time,
        // for the progress report to arrive, and stops as soon as 01:30 shows.
        MusicRig.idle(Duration.ofSeconds(90));
        // MusicService's progress thread reports every 250 ms of real time.
        for (int i = 0; i < 40 && !"01:30".equals(text(R.id.music_position)); i++) {
            Thread.sleep(50);
            MusicRig.idle(Duration.ZERO);
        }
        assertEquals("01:30", text(R.id.music_position));
        assertEquals(50, bar.getProgress());

        // A drag is simulated by calling the bar's own listener around setProgress, in the order a
        // touch uses; progress 25 of 100 on a 180 000 ms song maps to 45 000 ms, which the player,
        // the label and the bar must all show, and the seeking flag must be cleared when tracking
        // stops.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(25);
        drag.onStopTrackingTouch(bar);
        MusicRig.idle(Duration.ZERO);
        assertEquals(45000, rig.player().getCurrentPosition());
        assertEquals("00:45", text(R.id.music_position));
        assertEquals(25, bar.getProgress());
        assertFalse(MusicService.seeking);
    }

    /**
     * The list button swaps both the fragment and its own icon: the playlist icon while
     * now-playing shows, the album icon while the list shows.
     */
    @Test
    public void listButtonSwitchesBetweenListAndNowPlaying() {
        rig.addThreeSongs();
        open();
        assertTrue(shown() instanceof MusicPlayFragment);
        assertEquals(R.drawable.selector_bg_tab_playlist, icon(R.id.btn_list_play));
        click(R.id.btn_list_play);
        assertTrue(shown() instanceof MusicListFragment);
        assertEquals(R.drawable.selector_bg_tab_album, icon(R.id.btn_list_play));
        click(R.id.btn_list_play);
        assertTrue(shown() instanceof MusicPlayFragment);
        assertEquals(R.drawable.selector_bg_tab_playlist, icon(R.id.btn_list_play));
    }

    /**
     * Songs 0, 1 and 2 wrap at both ends, so previous from 0 goes to 2 and next from 2 goes back
     * to 0; the play/pause icon follows the service's playing flag.
     */
    @Test
    public void controlsWrapAtBothEndsAndPlayPauseFollowsTheService() {
        Uri[] songs = rig.addThreeSongs();
        open();
        assertEquals(R.drawable.ic_music_play, icon(R.id.btn_play_pause));
        click(R.id.btn_play_pause);
        assertTrue(rig.playing(songs[0]));
        assertEquals(R.drawable.ic_music_pause, icon(R.id.btn_play_pause));

        click(R.id.btn_prev);
        assertTrue(rig.playing(songs[2]));
        click(R.id.btn_next);
        assertTrue(rig.playing(songs[0]));
        click(R.id.btn_next);
        assertTrue(rig.playing(songs[1]));

        click(R.id.btn_play_pause);
        assertFalse(MusicService.isPlaying);
        assertEquals(R.drawable.ic_music_play, icon(R.id.btn_play_pause));
        click(R.id.btn_play_pause);
        assertTrue(rig.playing(songs[1]));
        assertEquals(R.drawable.ic_music_pause, icon(R.id.btn_play_pause));
    }

    @Test
    public void shuffleModePicksNextAndPreviousAtRandom() {
        rig.addThreeSongs();
        SharePreUtil.putMusicMode(2);
        open();
        // Each step is the index change modulo 3, with 3 added so a backward move stays
        // non-negative: from index 2 to 0 gives (0 - 2 + 3) % 3 = 1. All of 0, 1 and 2 must appear
        // in 30 presses, so shuffle can repeat the current song or move either way; the play mode
        // test's icon order shows that mode 2 is shuffle.
        Set<Integer> steps = new HashSet<Integer>();
        for (int i = 0; i < 30; i++) {
            int before = SharePreUtil.getMusicIndex();
            click(i % 2 == 0 ? R.id.btn_next : R.id.btn_prev);
            steps.add((SharePreUtil.getMusicIndex() - before + 3) % 3);
        }
        assertEquals(3, steps.size());
    }

    /**
     * With no songs, no control may start the service or create a player, and the play icon stays.
     */
    @Test
    public void controlsDoNothingWithoutSongs() {
        open();
        click(R.id.btn_play_pause);
        click(R.id.btn_next);
        click(R.id.btn_prev);
        assertNull(rig.service);
        assertTrue(rig.players.isEmpty());
        assertEquals(R.drawable.ic_music_play, icon(R.id.btn_play_pause));
    }

    @Test
    public void playModeCyclesIsStoredAndComesBackWithTheScreen() {
        // A fresh screen starts in loop mode with the circle icon; each click advances to single,
        // then shuffle, then loop, shows the matching toast and stores modes 1, 2 and 0 in that
        // order.
        open();
        assertEquals(R.drawable.ic_music_playmode_circle, icon(R.id.btn_playmode));
        int[] icons = {R.drawable.ic_music_playmode_single, R.drawable.ic_music_playmode_shuffle,
                R.drawable.ic_music_playmode_circle};
        int[] toasts = {R.string.music_playmode_single, R.string.music_playmode_random, R.string.music_playmode_loop};
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_playmode);
            assertEquals(icons[i], icon(R.id.btn_playmode));
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals((i + 1) % 3, SharePreUtil.getMusicMode());
        }
        // A fourth click leaves mode 1 stored; after finishing and reopening, the static playMode
        // and the icon both come back as single, so the mode is read from storage when the screen
        // opens.
        click(R.id.btn_playmode);
        activity.finish();
        open();
        assertEquals(1, MusicMainActivity.playMode);
        assertEquals(R.drawable.ic_music_playmode_single, icon(R.id.btn_playmode));
    }

    /**
     * In loop mode the end of song 1 moves on to song 2 within 11 s of idle time; one play mode
     * click then selects single, previous returns to song 1, and when it ends the same song plays
     * again with index 1 still stored.
     */
    @Test
    public void atTheEndOfASongTheServiceGoesOnByThePlayMode() {
        Uri[] songs = rig.addThreeSongs();
        SharePreUtil.putMusicIndex(1);
        open();
        click(R.id.btn_play_pause);
        assertTrue(rig.playing(songs[1]));
        MusicRig.idle(Duration.ofSeconds(11));
        assertTrue(rig.playing(songs[2]));

        click(R.id.btn_playmode);
        click(R.id.btn_prev);
        assertTrue(rig.playing(songs[1]));
        MusicRig.idle(Duration.ofSeconds(11));
        assertTrue(rig.playing(songs[1]));
        assertEquals(1, SharePreUtil.getMusicIndex());
    }
}
