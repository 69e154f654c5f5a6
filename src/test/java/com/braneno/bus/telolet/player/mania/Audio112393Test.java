/*
 * Drives the Audio112393 screen under Robolectric against an AudioService obtained from the Host.
 * Each test opens the screen from the launcher and waits until it is bound and lists three rows.
 * It then taps rows, buttons or menu items and checks the screen's playlist, the service and the
 * views. One test destroys and reopens the screen to check that shuffle and repeat choices outlast
 * it, and another recreates it while a track-info look-up is still pending.
 */
package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The Audio112393 sound screen, whose expandable playlist comes from its manager; opened
 * from the launcher with the services run by the Host.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio112393Test {
    private final Host host = new Host();
    /**
     * Tests set this instance's playlist before opening the screen and read its playlist, state
     * and repeat mode afterwards to see what the screen did.
     */
    private final AudioService service = host.service(AudioService.class);
    private ActivityController<Audio112393> controller;
    private Audio112393 audio;

    /** Taps the screen's row in the launcher, starts it and waits for its list and the service. */
    private void open() {
        controller = Host.openFromLauncher(0, Audio112393.class);
        audio = controller.get();
        // Both conditions are needed: taps act through audio.audioService, and the list holds the
        // three tracks of the expanded playlist only once the manager has finished.
        host.runUntil(() -> audio.audioService != null && audio.getListView().getCount() == 3);
    }

    private String title() {
        return ((TextView) audio.findViewById(R.id.track_title)).getText().toString();
    }

    private void tap(final int id) {
        audio.findViewById(id).performClick();
    }

    @Test
    public void listsTheExpandedTracks() {
        open();
        final ListView list = audio.getListView();
        final View row = list.getAdapter().getView(0, null, list);
        assertEquals("Low tone", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void tappingARowPlaysIt() {
        open();
        shadowOf(audio.getListView()).performItemClick(0);
        // Playback starts asynchronously, so the test waits for the service to report playing and
        // for the screen to show its pause button.
        host.runUntil(() -> service.isPlaying() && audio.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        assertSame(audio.playlist, service.getPlaylist());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals("Low tone", title());
    }

    @Test
    public void nextAndPreviousMoveTheSelectionWhileAnotherPlaylistPlays() {
        final Playlist other = new PlaylistBuilder(RuntimeEnvironment.getApplication())
                .setId("Audio112394/playlist_564580_341420_112394")
                .setTracks(RuntimeEnvironment.getApplication(), R.array.Audio112394_track_files, R.array.Audio112394_track_titles,
                        R.array.Audio112394_track_descriptions, R.array.Audio112394_track_types)
                .build();
        // The service holds a different playlist that is not playing, so next and prev should move
        // only the screen's own selection.
        service.setPlaylist(other);
        open();
        tap(R.id.next);
        tap(R.id.next);
        // From the selection the screen opens with, two next taps land on index 1 and one prev tap
        // on index 0, while the service keeps the other playlist and stays stopped.
        assertEquals(1, audio.playlist.getCurrentIndex());
        tap(R.id.prev);
        assertEquals(0, audio.playlist.getCurrentIndex());
        assertSame(other, service.getPlaylist());
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreKeptAcrossAReopen() {
        open();
        shadowOf(audio).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(audio).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        // Tears the screen down fully, so the second open builds a fresh activity that has to
        // restore the choices rather than keep them in memory.
        controller.pause().stop().destroy();

        open();
        assertEquals(PlaylistMode.SHUFFLE, audio.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, audio.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(R.id.indicator_repeat));
    }

    @Test
    public void aRotationWhileTrackInfoLoadsComesBackBeforeThePlaylist() {
        open();
        // the look-up is still running when the screen turns
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        final RoboMenuItem trackInfo = new RoboMenuItem(0);
        trackInfo.setGroupId(6);
        audio.onContextItemSelected(trackInfo);
        controller.recreate();
        audio = controller.get();
        // Android shows the managed progress dialog again while the manager reloads the playlist
        audio.showDialog(3);
        // Waits until the recreated screen shows the dialog with id 2, then checks that it names
        // the first track.
        host.runUntil(() -> shadowOf(audio).getDialogById(2) != null);
        assertEquals("Low tone", ((TextView) shadowOf(audio).getDialogById(2).findViewById(R.id.title_text)).getText().toString());
    }

    /**
     * Returns the resource id that an ImageView's drawable was created from, so the indicators can
     * be compared with R.drawable ids.
     */
    private int drawableOf(final int id) {
        return shadowOf(((ImageView) audio.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
