package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Audio112394 sound screen, opened from the launcher with AudioService run by the Host. */
@RunWith(RobolectricTestRunner.class)
public class Audio112394Test {
    private final Host host = new Host();
    private final AudioService service = host.service(AudioService.class);
    private ActivityController<Audio112394> controller;
    private Audio112394 audio;

    /** Taps the screen's row in the launcher and starts what it asks for, bound to the service. */
    private void open() {
        controller = Host.openFromLauncher(1, Audio112394.class);
        audio = controller.get();
        // Only the bound service is awaited here; the row count is asserted in the test itself.
        host.runUntil(() -> audio.audioService != null);
    }

    private String title() {
        return ((TextView) audio.findViewById(R.id.track_title)).getText().toString();
    }

    private boolean pauseShown() {
        return audio.findViewById(R.id.pause).getVisibility() == View.VISIBLE
                && audio.findViewById(R.id.play).getVisibility() == View.GONE;
    }

    private void play(final int row) {
        shadowOf(audio.getListView()).performItemClick(row);
        host.runUntil(() -> service.isPlaying() && pauseShown());
    }

    private void endTrack() {
        // Moving the main looper clock by one track length lets the playing track reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS));
    }

    @Test
    public void listsItsTracksAndPlaysOnUntilTheLastWithRepeatOff() {
        open();
        final ListView list = audio.getListView();
        assertEquals(3, list.getCount());
        final View row = list.getAdapter().getView(1, null, list);
        assertEquals("Second tone", ((TextView) row.findViewById(R.id.row_title)).getText().toString());

        play(1);
        assertEquals("Second tone", title());
        endTrack();
        // With repeat off, the end of the second track moves on to the third.
        host.runUntil(() -> "Third tone".equals(title()) && service.isPlaying());
        endTrack();
        // At the last track's end playback stops, and the index stays on that track, 2.
        host.runUntil(() -> service.getState() == PlayerState.Stopped && !pauseShown());
        assertEquals(2, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void repeatChosenOnTheIndicatorWrapsRoundAtTheEnd() {
        open();
        // One tap gives repeat-one, as Audio112395Test shows; the second tap gives repeat-all,
        // which the toast confirms.
        audio.findViewById(R.id.indicator_repeat_box).performClick();
        audio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(audio.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());

        play(2);
        endTrack();
        // Under repeat-all, the end of the last row wraps round to index 0.
        host.runUntil(() -> "First tone".equals(title()) && service.isPlaying());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void reopenedWhilePausedShowsTheServiceTrackAndBlinksTheTime() {
        open();
        play(1);
        audio.findViewById(R.id.pause).performClick();
        host.runUntil(() -> service.getState() == PlayerState.Paused && !pauseShown());
        controller.pause().stop().destroy();

        open();
        // the new screen takes over the service's playlist (same content) and its state
        assertSame(service.getPlaylist(), audio.playlist);
        assertEquals("Second tone", title());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.play).getVisibility());
        assertTrue(audio.findViewById(R.id.seekbar).isEnabled());
        final View time = audio.findViewById(R.id.time_current);
        final int shown = time.getVisibility();
        // The paused time blinks, so after 600 ms its visibility must differ from the value read
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(shown, time.getVisibility());
    }
}
