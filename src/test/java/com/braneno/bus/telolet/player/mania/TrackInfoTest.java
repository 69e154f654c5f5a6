/*
 * Tests the track info flow on the Audio112395 screen. A row's Track info choice, or
 * showDialog(3), starts a look-up shown as dialog 3; when it ends, dialog 2 holds the result and
 * dialog 3 is removed. Tags for bundled and remote tracks come from Robolectric's
 * MediaMetadataRetriever shadow. For streams, a local HttpServer serves the status page and counts
 * its hits, and StreamStatusTask is also tested directly through parse and its callback.
 * screen.gettingTrackInfoItem is set by hand to try items the list does not hold.
 */
package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The track info dialog on the launcher-opened Audio112395 screen, and the stream status look-up. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Seven comma-separated fields in an HTML body: current listeners 3, status 1, peak 10, max
     * 100, unique 2, bitrate 128, then the song, which keeps its own comma.
     */
    private static final String GOOD_PAGE = "<html><body>3,1,10,100,2,128,Band - Song, live</body></html>";

    private final Host host = new Host();
    /**
     * Counts requests to /7.html, so a test can show that a second look-up made no fetch.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;

    @After
    public void tearDown() {
        // Only tests that started a server have one to stop; stop(0) closes it without waiting.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens the third sound screen from the launcher, as a user does. */
    private Audio112395 openScreen() {
        final Audio112395 screen = Host.openFromLauncher(2, Audio112395.class).get();
        // Track info needs the loaded playlist, so the screen is not used until its playlist field
        // is set.
        host.runUntil(() -> screen.playlist != null);
        return screen;
    }

    /** Long-press menu of a row: "Track info". */
    private static void chooseTrackInfo(final Audio112395 screen, final int row) {
        // The item's id carries the row index, and group 6 selects Track info.
        final RoboMenuItem trackInfo = new RoboMenuItem(row);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
    }

    private static String text(final Dialog dialog, final int id) {
        final TextView view = (TextView) dialog.findViewById(id);
        // A hidden field reads as null, so tests can tell a field the dialog left out from one
        // that is shown empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Serves the given 7.html body on loopback; any other path is not found. */
    private String serveStatusPage(final String body) throws Exception {
        // Port 0 lets the system pick a free port on loopback; the real port goes into the
        // returned URI.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            hits.incrementAndGet();
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The stream URI ends in /stream while only /7.html is served, so a successful fetch shows
        // the look-up asks for /7.html on the stream's host and port.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
    }

    private static AudioItem stream(final String uri) {
        return new AudioItem("Test radio", "A stream", null, null, null, uri, AudioItem.UriType.STREAM);
    }

    @Test
    public void trackInfoOnABundledRowShowsTitleDescriptionAndTags() {
        // every descriptor reads as one source, so the tags below belong to the bundled track
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Test Band");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        final Audio112395 screen = openScreen();

        chooseTrackInfo(screen, 0);
        // Right after the choice, dialog 3 is the last one shown; the tags arrive later, in dialog
        // 2.
        assertEquals(Integer.valueOf(3), shadowOf(screen).getLastShownDialogId());
        host.runUntil(() -> shadowOf(screen).getDialogById(2) != null);

        final Dialog dialog = shadowOf(screen).getDialogById(2);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getDialogById(3));
        assertEquals("Horn one", text(dialog, R.id.title_text));
        assertEquals("A short horn tone", text(dialog, R.id.description_text));
        assertEquals("Test Band", text(dialog, R.id.artist_text));
        assertEquals("2001", text(dialog, R.id.year_text));
        // No album or stream status was given, so those fields are hidden.
        assertNull(text(dialog, R.id.album_text));
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void theTrackInfoDialogSurvivesARotation() {
        final ActivityController<Audio112395> controller = Host.openFromLauncher(2, Audio112395.class);
        host.runUntil(() -> controller.get().playlist != null);
        chooseTrackInfo(controller.get(), 0);
        host.runUntil(() -> shadowOf(controller.get()).getDialogById(2) != null);

        // recreate tears the activity down and builds a new one, so the text checked below must
        // come from state the new instance got back.
        controller.recreate();
        final Audio112395 rotated = controller.get();
        // Android re-creates a managed dialog that was showing; Robolectric's showDialog keeps no such state
        rotated.showDialog(2);

        final Dialog dialog = shadowOf(rotated).getDialogById(2);
        assertTrue(dialog.isShowing());
        assertEquals("Horn one", text(dialog, R.id.title_text));
        assertEquals("A short horn tone", text(dialog, R.id.description_text));
    }

    @Test
    public void aBundledTrackThatCannotBeOpenedShowsItsTitleOnly() {
        final Audio112395 screen = openScreen();
        // Set by hand before showDialog(3); the look-up takes its item from this field.
        screen.gettingTrackInfoItem = new AudioItem("Lost horn", "Not in the assets", "Band", "Album", "2001",
                "lost.wav", AudioItem.UriType.ASSET);
        screen.showDialog(3);
        host.runUntil(() -> shadowOf(screen).getDialogById(2) != null);

        final Dialog dialog = shadowOf(screen).getDialogById(2);
        assertNull(shadowOf(screen).getDialogById(3));
        // The asset cannot be opened, so only the title is shown: even the artist, album, year and
        // description the item carries stay hidden.
        assertEquals("Lost horn", text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.artist_text));
        assertNull(text(dialog, R.id.album_text));
        assertNull(text(dialog, R.id.year_text));
        assertNull(text(dialog, R.id.description_text));
    }

    @Test
    public void aRemoteFilesTagsAreReadFromItsUrl() {
        final String url = "http://127.0.0.1/remote.mp3";
        // Metadata is keyed by the URL itself, so a URL-type item's tags are read from its
        // address.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote Band");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Far Away");
        final Audio112395 screen = openScreen();
        screen.gettingTrackInfoItem = new AudioItem("Remote horn", "A fetched file", null, null, null, url,
                AudioItem.UriType.URL);
        screen.showDialog(3);
        host.runUntil(() -> shadowOf(screen).getDialogById(2) != null);

        final Dialog dialog = shadowOf(screen).getDialogById(2);
        assertEquals("Remote horn", text(dialog, R.id.title_text));
        assertEquals("Remote Band", text(dialog, R.id.artist_text));
        assertEquals("Far Away", text(dialog, R.id.album_text));
        assertNull(text(dialog, R.id.year_text));
    }

    @Test
    public void cancellingTheProgressDialogLeavesNoTrackInfoDialog() {
        final Audio112395 screen = openScreen();
        // the look-up's background step waits until the user has cancelled
        final PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        chooseTrackInfo(screen, 0);
        // Kept before the cancel so the test can check the same task afterwards.
        final AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.trackInfoTask;

        // Cancels the progress dialog on the main thread and idles to run its handlers, then lets
        // the background step finish and idles again so any result callback would run.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isCancelled());
        assertNull(shadowOf(screen).getDialogById(3));
        assertNull(shadowOf(screen).getDialogById(2));
        // Dialog 3 was shown but none remains, and no result dialog was ever made.
        assertEquals(Integer.valueOf(3), shadowOf(screen).getLastShownDialogId());
    }

    @Test
    public void noPendingItemShowsUnableToGetTrackInfo() {
        final Audio112395 screen = openScreen();
        // With no item waiting in gettingTrackInfoItem, the look-up only shows a toast.
        screen.showDialog(3);
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getDialogById(3));
    }

    @Test
    public void aLiveStreamShowsItsServersStatusPage() throws Exception {
        final String uri = serveStatusPage(GOOD_PAGE);
        final Audio112395 screen = openScreen();
        screen.gettingTrackInfoItem = stream(uri);
        screen.showDialog(3);
        host.runUntil(() -> shadowOf(screen).getDialogById(2) != null);

        final Dialog dialog = shadowOf(screen).getDialogById(2);
        final String separator = System.getProperty("line.separator");
        // The stream's title is followed by a blank line and the current song from the page.
        assertEquals("Test radio" + separator + separator + "Band - Song, live", text(dialog, R.id.title_text));
        // The status text is built line by line from the page: online for status 1, current
        // listeners 3 with unique 2, peak 10, max 100 and bitrate 128.
        assertEquals(screen.getString(R.string.metadata_status_online) + separator
                + screen.getString(R.string.metadata_current_listeners, 3, 2) + separator
                + screen.getString(R.string.metadata_peak_listeners, 10) + separator
                + screen.getString(R.string.metadata_max_listeners, 100) + separator
                + screen.getString(R.string.metadata_bitrate, 128), text(dialog, R.id.shoutcast_text));
        assertEquals("A stream", text(dialog, R.id.description_text));
        // A good page leaves no URI remembered as bad.
        assertNull(screen.lastBad7Html);
    }

    @Test
    public void aBadStatusPageIsRememberedAndNotFetchedAgain() throws Exception {
        final String uri = serveStatusPage("<html><body>no status here</body></html>");
        final Audio112395 screen = openScreen();
        screen.gettingTrackInfoItem = stream(uri);
        screen.showDialog(3);
        host.runUntil(() -> shadowOf(screen).getDialogById(2) != null);
        // A page without the seven fields is remembered by its stream URI, and the dialog falls
        // back to the title alone.
        assertEquals(uri, screen.lastBad7Html);
        assertEquals("Test radio", text(shadowOf(screen).getDialogById(2), R.id.title_text));
        assertNull(text(shadowOf(screen).getDialogById(2), R.id.shoutcast_text));

        screen.dismissDialog(2);
        screen.gettingTrackInfoItem = stream(uri);
        screen.showDialog(3);
        host.runUntil(() -> shadowOf(screen).getDialogById(2).isShowing());
        // The second look-up at the same URI skipped the server, so the count is still one.
        assertEquals(1, hits.get());
    }

    @Test
    public void statusPageParsing() {
        final ResolvedStream stream = StreamStatusTask.parse("<HTML><BODY>3,1,10,100,2,128,Band - Song, live</BODY></HTML>");
        assertEquals(3, stream.getCurrentListeners());
        assertEquals(1, stream.getStatus());
        assertEquals(10, stream.getPeakListeners());
        assertEquals(100, stream.getMaxListeners());
        assertEquals(2, stream.getUniqueListeners());
        assertEquals(128, stream.getBitrate());
        assertEquals("Band - Song, live", stream.getCurrentSong());

        // The fields must sit inside html and body tags, in either case; bare text, six fields or
        // a non-number field each give null.
        assertNull(StreamStatusTask.parse("3,1,10,100,2,128,Song"));
        assertNull(StreamStatusTask.parse("<html><body>3,1,10,100,2,Song</body></html>"));
        assertNull(StreamStatusTask.parse("<html><body>3,1,ten,100,2,128,Song</body></html>"));
    }

    /** Runs the look-up on a stream URI and records what its listener hears. */
    private List<String> lookUp(final String uri) {
        final List<String> heard = new ArrayList<String>();
        final StreamStatusTask task = new StreamStatusTask(new PlaybackCallback() {
            @Override
            public void onResult(final ResolvedStream result) {
                // Compared by identity with ResolvedStream.empty(), so only that shared empty
                // result counts as empty.
                heard.add(result == ResolvedStream.empty() ? "empty" : "stream");
            }

            @Override
            public void onError(final String html, final int error) {
                heard.add(html + " " + error);
            }
        });
        task.execute(uri);
        // execute runs the task in the background; the wait ends once its status is FINISHED.
        host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return heard;
    }

    @Test
    public void statusPageErrorCodes() throws Exception {
        final String uri = serveStatusPage("<html><body>Server is busy</body></html>");
        // A reachable page it cannot parse gives onError with the stream URI and -3, then an empty
        // result.
        assertEquals(List.of(uri + " -3", "empty"), lookUp(uri));

        server.removeContext("/7.html");
        // A missing page and a string that is not a URI both give -1 before the empty result.
        assertEquals(List.of(uri + " -1", "empty"), lookUp(uri));
        assertEquals(List.of("not a uri -1", "empty"), lookUp("not a uri"));
    }
}
