package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** AudioService playing a bundled playlist (repeat off and all run through Audio112394Test). */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String FOLDER = "Audio112395/playlist_564580_341420_112395";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final AudioService service = host.service(AudioService.class);
    private final List<String> states = new ArrayList<String>();
    private final List<String> errors = new ArrayList<String>();

    @Before
    public void setUp() {
        final IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (AudioService.BROADCAST_ERROR.equals(intent.getAction())) {
                    errors.add(intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
                }
                else {
                    states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
                }
            }
        }, filter);
    }

    /** Hands the service a playlist of these files of the bundled folder. */
    private Playlist playlist(final RepeatMode mode, final String... files) {
        final List<AudioItem> items = new ArrayList<AudioItem>();
        for (final String file : files) {
            items.add(new AudioItem(file, "", null, null, null, file, AudioItem.UriType.ASSET));
        }
        final Playlist playlist = new Playlist(FOLDER, null, FOLDER, items);
        playlist.setRepeatMode(mode);
        service.setPlaylist(playlist);
        return playlist;
    }

    private void play(final int index) {
        app.startService(new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, index));
        host.runUntil(service::isPlaying);
        states.clear();
    }

    private void endTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS));
    }

    @Test
    public void trackEndPlaysTheSameTrackAgainWithRepeatOne() {
        final Playlist playlist = playlist(RepeatMode.ONE_TRACK, "horn_one.wav", "horn_two.wav");
        play(0);
        endTrack();
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("[Preparing, Playing]", states.toString());
    }

    @Test
    public void aTrackThatCannotBeOpenedReportsAnErrorAndStops() {
        playlist(RepeatMode.OFF, "missing.wav");
        app.startService(new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        host.runUntil(() -> !errors.isEmpty());
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals("[Preparing, Stopped]", states.toString());
    }
}
