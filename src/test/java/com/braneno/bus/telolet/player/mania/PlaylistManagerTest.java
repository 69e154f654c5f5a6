/*
 * Drives Audio112393's playlist manager through its broadcasts. setUp registers one receiver for
 * all five of the manager's broadcast actions and records each in order. The first tests open the
 * screen from the launcher, wait on that record with host.runUntil, then check the sequence, the
 * list's titles and the saved file. The later tests skip the screen and send LOAD and EXPAND
 * intents straight to a manager, to check how readStatus classifies a saved file's age and how an
 * expand merges with the current playlist. The last calls the manager's entry points by hand to
 * order a cancel before a load.
 */
package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Audio112393's expandable playlist: loaded, expanded and saved by its manager. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Action prefix for this manager: an action is this plus "action." or "broadcast." and a name.
     * Extras use the separate EXTRA prefix, which carries no screen name, so the same keys also
     * serve the Audio112395 manager below.
     */
    private static final String MANAGER = "com.braneno.bus.telolet.om.mania.Audio112393.PlaylistManager.";
    private static final String EXTRA = "com.braneno.bus.telolet.om.mania.PlaylistManager.extra.";
    private static final String FILE = "Audio112393_playlist.json";
    /**
     * 24 × 60 × 60 × 1000 milliseconds, one day, used as a load's age limit.
     */
    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    /** The manager's broadcasts, as "ACTION" or "ACTION:STATUS". */
    private final List<String> broadcasts = new ArrayList<String>();

    @Before
    public void setUp() {
        final IntentFilter filter = new IntentFilter();
        for (final String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" }) {
            filter.addAction(MANAGER + "broadcast." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Strips the shared prefix, so MANAGER + "broadcast.PLAYLIST_SAVED" is recorded as
                // PLAYLIST_SAVED, and a PLAYLIST_NOT_LOADED with a STATUS extra of NOT_FOUND as
                // PLAYLIST_NOT_LOADED:NOT_FOUND.
                final String action = intent.getAction().substring((MANAGER + "broadcast.").length());
                final String status = intent.getStringExtra(EXTRA + "STATUS");
                broadcasts.add(status == null ? action : action + ":" + status);
            }
        }, filter);
    }

    private ActivityController<Audio112393> openFromLauncher() {
        return Host.openFromLauncher(0, Audio112393.class);
    }

    private File file() {
        return app.getFileStreamPath(FILE);
    }

    private static String titles(final Audio112393 screen) {
        final ListAdapter adapter = screen.getListView().getAdapter();
        final StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(((AudioItem) adapter.getItem(i)).getTitle()).append(';');
        }
        return titles.toString();
    }

    /** The options menu as the device builds it for the action bar (a popup's menu is the same kind). */
    private static Menu optionsMenu(final Audio112393 screen) {
        // The popup only supplies an empty Menu; filling it through onCreatePanelMenu runs the
        // screen's own menu code, so R.id.refresh is the item the screen itself created.
        final Menu menu = new PopupMenu(screen, screen.getListView()).getMenu();
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void firstOpeningExpandsTheFolderEntryAndSavesThePlaylist() {
        final Audio112393 screen = openFromLauncher().get();
        final MenuItem refresh = optionsMenu(screen).findItem(R.id.refresh);
        host.runUntil(() -> broadcasts.contains("PLAYLIST_NOT_LOADED:NOT_FOUND"));
        // While the manager is still working, the refresh item carries an action view; it must be
        // gone once the save has been broadcast.
        assertNotNull(refresh.getActionView());

        host.runUntil(() -> broadcasts.contains("PLAYLIST_SAVED"));
        assertEquals("[PLAYLIST_NOT_LOADED:NOT_FOUND, PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts.toString());
        assertNull(refresh.getActionView());
        // The list after the expand, one title per row, each followed by a semicolon.
        assertEquals("Low tone;beep_a;beep_b;", titles(screen));
        assertTrue(file().exists());
    }

    @Test
    public void secondOpeningLoadsTheSavedFile() {
        final ActivityController<Audio112393> first = openFromLauncher();
        host.runUntil(() -> broadcasts.contains("PLAYLIST_SAVED"));
        // The first screen is torn down and the record cleared, so only the second opening's
        // broadcasts are checked.
        first.pause().stop().destroy();
        broadcasts.clear();

        final Audio112393 screen = openFromLauncher().get();
        host.runUntil(() -> broadcasts.contains("PLAYLIST_LOADED"));
        assertEquals(PlaylistStatus.FRESH, Audio112393_PlaylistManager.readStatus(app));
        // A fresh saved file is used as it is, with no new expand.
        assertFalse(broadcasts.contains("PLAYLIST_EXPANDED"));
        assertEquals("Low tone;beep_a;beep_b;", titles(screen));
    }

    @Test
    public void refreshExpandsThePlaylistAgain() {
        final Audio112393 screen = openFromLauncher().get();
        host.runUntil(() -> broadcasts.contains("PLAYLIST_SAVED"));
        broadcasts.clear();

        // onMenuItemSelected returns true when the screen handles refresh, and the record, cleared
        // after the first save, must then show just one more expand and save.
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(screen).findItem(R.id.refresh)));
        host.runUntil(() -> broadcasts.contains("PLAYLIST_SAVED"));
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts.toString());
    }

    @Test
    public void leavingTheScreenSavesThePlaylist() {
        final ActivityController<Audio112393> controller = openFromLauncher();
        host.runUntil(() -> broadcasts.contains("PLAYLIST_SAVED"));
        // Removing the file after the first save means only the pause and stop that follow can
        // bring it back.
        assertTrue(file().delete());

        controller.pause().stop();
        host.runUntil(() -> file().exists());
    }

    @Test
    public void aCorruptFileIsAnErrorAndThePlaylistIsExpanded() throws IOException {
        write("{ not json");
        final Audio112393 screen = openFromLauncher().get();
        host.runUntil(() -> broadcasts.contains("PLAYLIST_SAVED"));
        // Unreadable JSON is reported as ERROR_LOADING rather than NOT_FOUND, and the screen still
        // ends with the same three titles as a first opening.
        assertEquals("[PLAYLIST_NOT_LOADED:ERROR_LOADING, PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts.toString());
        assertEquals("Low tone;beep_a;beep_b;", titles(screen));
    }

    // The status rules, with the manager on its own.

    private void write(final String text) throws IOException {
        final FileOutputStream out = new FileOutputStream(file());
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private void writeSavedAt(final long timestamp) throws IOException {
        // A saved file holding one track and the given timestamp.
        write("{\"timestamp\":" + timestamp + ",\"playlist\":{\"id\":\"Audio112393/playlist_564580_341420_112393\",\"title\":null,"
                + "\"items\":[{\"file\":\"low_tone.wav\",\"title\":\"Low tone\",\"description\":\"\",\"type\":\"asset\"}]}}");
    }

    private Intent load(final long maxAge) {
        return new Intent(MANAGER + "action.LOAD", null, app, Audio112393_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * Writes the file, starts a LOAD with the given age limit, waits for the first broadcast of
     * any kind and returns the status the manager recorded for that load.
     */
    private PlaylistStatus loadSavedAt(final long timestamp, final long maxAge) throws IOException {
        writeSavedAt(timestamp);
        broadcasts.clear();
        app.startService(load(maxAge));
        host.runUntil(() -> !broadcasts.isEmpty());
        return Audio112393_PlaylistManager.readStatus(app);
    }

    @Test
    public void aFileIsFreshWithinTheAgeLimitOrWithNoLimit() throws IOException {
        final long now = System.currentTimeMillis();
        // Saved one second ago with a one-day limit: FRESH. Saved a day and an hour ago: STALE.
        // Saved an hour in the future: also STALE, so a timestamp ahead of the clock is not taken
        // as new. With a limit of 0 the day-old file is FRESH, so 0 means no limit.
        assertEquals(PlaylistStatus.FRESH, loadSavedAt(now - 1000, DAY));
        assertEquals(PlaylistStatus.STALE, loadSavedAt(now - DAY - 3600000, DAY));
        assertEquals(PlaylistStatus.STALE, loadSavedAt(now + 3600000, DAY));
        assertEquals(PlaylistStatus.FRESH, loadSavedAt(now - DAY - 3600000, 0));
    }

    @Test
    public void anExpandKeepsTheCurrentPlaylistsIdTitleAndTracks() {
        final String id = "Audio112395/playlist_564580_341420_112395";
        // The current playlist before the expand: Audio112395's id, the title Horns and one track
        // whose file is also among the three in the resource arrays.
        final Playlist kept = new PlaylistBuilder(app, id, "Horns")
                .withEntries(new String[] { "horn_two.wav" }, new String[] { "Kept" }, new String[] { "Already there" }, new String[] { "asset" })
                .build();
        Audio112395_PlaylistManager.setCurrentPlaylist(kept);
        app.startService(new Intent("com.braneno.bus.telolet.om.mania.Audio112395.PlaylistManager.action.EXPAND", null, app,
                Audio112395_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio112395_track_files).putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio112395_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio112395_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio112395_track_types));
        // the manager's thread sets EXPANDED just before it hands on the expanded playlist
        host.runUntil(() -> Audio112395_PlaylistManager.readStatus(app) == PlaylistStatus.EXPANDED
                && Audio112395_PlaylistManager.getCurrentPlaylist() != kept);

        final Playlist expanded = Audio112395_PlaylistManager.getCurrentPlaylist();
        // The expand keeps the current id and title and keeps the existing track first, then
        // appends the three tracks from the arrays, so horn_two.wav appears twice; getExtras here
        // lists the titles.
        assertEquals(id, expanded.getId());
        assertEquals("Horns", expanded.getTitle());
        assertEquals("[Kept, Horn one, Horn two, Horn three]", Arrays.toString(expanded.getExtras()));
        assertEquals("[horn_two.wav, horn_one.wav, horn_two.wav, horn_three.wav]", Arrays.toString(expanded.getFiles()));
        assertEquals("Already there", expanded.getDescriptions()[0]);
    }

    @Test
    public void aCancelStopsTheLoadUnderWay() throws IOException {
        writeSavedAt(System.currentTimeMillis());
        final Audio112393_PlaylistManager manager = host.service(Audio112393_PlaylistManager.class);
        // the cancel reaches the main thread as the worker begins the load
        manager.onStartCommand(new Intent(MANAGER + "action.CANCEL", null, app, Audio112393_PlaylistManager.class), 0, 1);
        // onHandleIntent runs the load here and now, after the cancel, so the load must already
        // see it; idling the main looper then delivers whatever it broadcast.
        manager.onHandleIntent(load(DAY));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the cancellation error is broadcast, with no PLAYLIST_LOADED for the file written
        // above.
        assertEquals("[ERROR:CANCELLED_LOADING]", broadcasts.toString());
    }
}
