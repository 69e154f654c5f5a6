package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Audio112395 sound screen, opened from the launcher with AudioService run by the Host. */
@RunWith(RobolectricTestRunner.class)
public class Audio112395Test {
    private final Host host = new Host();
    private final AudioService service = host.service(AudioService.class);
    private ActivityController<Audio112395> controller;
    private Audio112395 audio;

    /** Taps the screen's row in the launcher and starts what it asks for, bound to the service. */
    private void open() {
        // Launcher row 2 opens this screen.
        controller = Host.openFromLauncher(2, Audio112395.class);
        audio = controller.get();
        host.runUntil(() -> audio.audioService != null);
    }

    private String title() {
        return ((TextView) audio.findViewById(R.id.track_title)).getText().toString();
    }

    private boolean pauseShown() {
        return audio.findViewById(R.id.pause).getVisibility() == View.VISIBLE
                && audio.findViewById(R.id.play).getVisibility() == View.GONE;
    }

    private void tap(final int id) {
        audio.findViewById(id).performClick();
    }

    private void playSecondRow() {
        shadowOf(audio.getListView()).performItemClick(1);
        host.runUntil(() -> service.isPlaying() && pauseShown());
    }

    @Test
    public void listsTheBundledTracksByTitle() {
        open();
        final ListView list = audio.getListView();
        assertEquals(3, list.getCount());
        final View row = list.getAdapter().getView(1, null, list);
        assertEquals("Horn two", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        // Before anything plays, the total time shows 0:00.
        assertEquals("0:00", ((TextView) audio.findViewById(R.id.time_total)).getText().toString());
    }

    @Test
    public void tappingTheSecondRowPlaysIt() {
        open();
        playSecondRow();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Horn two", title());
    }

    @Test
    public void pausePlayNextPreviousAndStopActOnTheService() {
        open();
        playSecondRow();
        tap(R.id.pause);
        host.runUntil(() -> service.getState() == PlayerState.Paused && !pauseShown());
        tap(R.id.play);
        host.runUntil(() -> service.isPlaying() && pauseShown());
        tap(R.id.next);
        host.runUntil(() -> "Horn three".equals(title()) && service.isPlaying());
        tap(R.id.prev);
        host.runUntil(() -> "Horn two".equals(title()) && service.isPlaying());
        tap(R.id.stop);
        host.runUntil(() -> service.getState() == PlayerState.Stopped && !pauseShown());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        open();
        playSecondRow();
        final SeekBar bar = (SeekBar) audio.findViewById(R.id.seekbar);
        // The bar's max is the track length in milliseconds, so its progress is a position in
        // milliseconds.
        assertEquals(Host.TRACK_MILLIS, bar.getMax());
        // Called with fromUser set to true, as a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true);
        // Progress 600 on the bar seeks the service to 600 ms.
        host.runUntil(() -> service.getCurrentPosition() == 600);
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossAReopen() {
        open();
        // Each tap on an indicator moves its mode one step and shows a toast naming the new mode.
        tap(R.id.indicator_shuffle_box);
        assertEquals(audio.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        tap(R.id.indicator_repeat_box);
        assertEquals(audio.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        // The screen passes the repeat mode on to the service straight away.
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        // This is a full teardown, so the reopened screen has to read both modes back.
        controller.pause().stop().destroy();

        open();
        assertEquals(PlaylistMode.SHUFFLE, audio.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, audio.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, drawableOf(R.id.indicator_repeat));
    }

    private int drawableOf(final int id) {
        return shadowOf(((ImageView) audio.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sharedTextNamesTheTrack() {
        open();
        playSecondRow();
        shadowOf(audio).clickMenuItem(R.id.share);
        Intent shared = shadowOf(audio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Horn two", shared.getStringExtra(Intent.EXTRA_TEXT));

        // the row context menu's Share (group 4) names that row's track
        final RoboMenuItem share = new RoboMenuItem(2);
        share.setGroupId(4);
        // The context item is passed in directly, without showing a context menu.
        audio.onContextItemSelected(share);
        shared = shadowOf(audio).getNextStartedActivity();
        assertEquals("Listening to Horn three", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void comingBackShowsTheServiceState() {
        // tracks long enough for the seek bar to move while the screen is away and back
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        open();
        playSecondRow();
        // The screen is paused and stopped but not destroyed, so it comes back through restart.
        controller.pause().stop();
        // Two seconds pass while the screen is away and the service keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.restart().start().resume();
        // Waits for the rebind as well as the pause button, so the state shown comes from the
        // service.
        host.runUntil(() -> audio.serviceBound && pauseShown());
        assertEquals("Horn two", title());
        final SeekBar bar = (SeekBar) audio.findViewById(R.id.seekbar);
        assertEquals(10000, bar.getMax());
        final int before = bar.getProgress();
        // The bar must include the time spent away, so it shows at least 2000 ms.
        assertTrue(before >= 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The bar keeps moving after the return.
        assertTrue(bar.getProgress() > before);
    }
}
