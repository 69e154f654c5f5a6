/*
 * Checks Playlist's rules on small playlists built in memory. playlist builds any number of asset
 * tracks titled Track i with files ti.wav, and at puts a three-track playlist at an index under a
 * repeat mode. next and previous return whether the index moved or the track was replayed, and
 * each test follows the index through those returns. The last test reads track types and files
 * from resource arrays instead.
 */
package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The playlist's rules: moving at both ends by repeat mode, shuffle, and the two sameness checks. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static Playlist playlist(final String id, final int size) {
        final List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("Track " + i, "", null, null, null, "t" + i + ".wav", AudioItem.UriType.ASSET));
        }
        return new Playlist(id, null, id, items);
    }

    private static Playlist at(final int index, final RepeatMode mode) {
        final Playlist playlist = playlist("p", 3);
        playlist.setRepeatMode(mode);
        playlist.setCurrentIndex(index);
        return playlist;
    }

    @Test
    public void repeatOffStopsAtBothEnds() {
        Playlist p = at(1, RepeatMode.OFF);
        // With repeat off, next moves 1 to 2 and then returns false at the last track, whether
        // automatic or manual, leaving the index at 2.
        assertTrue(p.next(TrackAdvanceType.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        assertFalse(p.next(TrackAdvanceType.AUTOMATIC));
        assertFalse(p.next(TrackAdvanceType.MANUAL));
        assertEquals(2, p.getCurrentIndex());

        p = at(0, RepeatMode.OFF);
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void repeatOneTrackRepeatsOnlyAtATracksEnd() {
        final Playlist p = at(1, RepeatMode.ONE_TRACK);
        // Repeat one track replays only on an automatic advance, so the index stays 1. A manual
        // next moves on and still stops at the last track, and previous goes 2 to 1 to 0 and then
        // fails.
        assertTrue(p.next(TrackAdvanceType.AUTOMATIC));
        assertEquals(1, p.getCurrentIndex());
        assertTrue(p.next(TrackAdvanceType.MANUAL));
        assertEquals(2, p.getCurrentIndex());
        assertFalse(p.next(TrackAdvanceType.MANUAL));
        assertTrue(p.previous());
        assertTrue(p.previous());
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void repeatAllWrapsRoundAtBothEnds() {
        Playlist p = at(2, RepeatMode.ALL_TRACKS);
        // Repeat all wraps 2 to 0 going forward and 0 to 2 going back.
        assertTrue(p.next(TrackAdvanceType.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());

        p = at(0, RepeatMode.ALL_TRACKS);
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndThenVisitsEveryOtherOnce() {
        final Playlist p = playlist("p", 6);
        final Playlist other = playlist("p", 6);
        p.setCurrentIndex(3);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Shuffling keeps the current track at index 3 and changes the play order, which then
        // differs from a same-id playlist left unshuffled.
        p.shuffle();
        assertEquals(3, p.getCurrentIndex());
        assertFalse(p.sharesOrderWith(other));
        assertTrue(p.sharesOrderWith(p));

        final Set<Integer> visited = new HashSet<Integer>();
        // Manual next under shuffle walks the shuffled order from the current track: each of the
        // other five indices comes once, and next returns false after the last, so the loop ends
        // without wrapping.
        while (p.next(TrackAdvanceType.MANUAL)) {
            assertTrue(visited.add(p.getCurrentIndex()));
        }
        assertEquals(5, visited.size());
        assertFalse(visited.contains(3));
    }

    @Test
    public void samePlaylistIsTheIdAndSameContentIsTheIdAndTheTracks() {
        final Playlist p = playlist("a", 3);
        // matches compares ids only, so a two-track "a" matches a three-track "a"; isEquivalentTo
        // also needs the same tracks.
        assertTrue(p.matches(playlist("a", 2)));
        assertFalse(p.matches(playlist("b", 3)));
        assertFalse(p.matches(null));

        assertTrue(p.isEquivalentTo(playlist("a", 3)));
        assertFalse(p.isEquivalentTo(playlist("a", 2)));
        assertFalse(p.isEquivalentTo(playlist("b", 3)));

        assertTrue(AudioItem.isSame(null, null));
        assertFalse(AudioItem.isSame(p.getItem(0), null));
        // Items from different playlists count as the same when built alike, here both Track 0
        // with t0.wav; indexOf finds a track by its file.
        assertTrue(AudioItem.isSame(p.getItem(0), playlist("b", 1).getItem(0)));
        assertEquals(1, p.indexOf("t1.wav"));
    }

    @Test
    public void onlyAPlaylistWithAFolderEntryIsExpandable() {
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Audio112393_track_types, R.array.Audio112393_track_files));
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Audio112395_track_types, R.array.Audio112395_track_files));
    }
}
