/*
 * Checks MusicList.getMusicData against MusicRig's MediaProvider. It covers an empty table, rows
 * that are not music being left out, a fixed result order that repeats across calls, and the case
 * where no media provider is registered at all.
 */
package com.telronex.dalink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.telronex.dalink.music.bean.Music;
import com.telronex.dalink.music.util.MusicList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicListTest {

    @Test
    public void listsTheDevicesMusicInOneOrderAndEmptyWhenThereIsNone() throws Exception {
        MusicRig rig = new MusicRig();
        List<Music> none = MusicList.getMusicData(rig.app);
        assertNotNull(none);
        assertTrue(none.isEmpty());

        Uri c = rig.addSong("Cloud", "Cid", "Gamma", 240000, true);
        // is_music is 0 for this row, so it must not appear in the list.
        rig.addSong("Ringtone", "System", "Tones", 3000, false);
        Uri a = rig.addSong("Autumn", "Ann", "Alpha", 185000, true);

        // Autumn comes first even though it was inserted after Cloud, so the order comes from the
        // query, not from insertion.
        List<Music> songs = MusicList.getMusicData(rig.app);
        assertEquals(2, songs.size());
        Music first = songs.get(0);
        assertEquals("Autumn", first.getTitle());
        assertEquals("Ann", first.getSinger());
        assertEquals("Alpha", first.getAlbum());
        assertEquals(185000, first.getTime());
        assertEquals(a, first.getNewUri());
        assertEquals(c, songs.get(1).getNewUri());

        // A second read gives the same ids in the same positions.
        List<Music> again = MusicList.getMusicData(rig.app);
        for (int i = 0; i < songs.size(); i++) {
            assertEquals(songs.get(i).getId(), again.get(i).getId());
        }
        // stop closes the provider's database; no service was started, so it returns right after.
        rig.stop();
    }

    @Test
    public void withoutAMediaProviderTheListIsEmpty() {
        // No provider is set up here, and the method must still return an empty list rather than
        // null.
        List<Music> songs = MusicList.getMusicData(org.robolectric.RuntimeEnvironment.getApplication());
        assertNotNull(songs);
        assertTrue(songs.isEmpty());
    }
}
