/*
 * Downloads URLs to files on background threads and reports each step by broadcast, stopping
 * itself once no transfer is left. onStartCommand records a cancel flag per URI and hands the
 * request to the thread pool; download reads the request's extras, checks the HTTP status and MIME
 * type, then copies the body to a ".part" file and renames it. Each finished job posts back to the
 * main thread to lower the job count. A CANCEL request only sets the flag, which the copy loop
 * reads before each read.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches a URL to a file over HTTP, each request on a thread of its own, and reports through
 * the DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts. The CANCEL action stops the
 * transfer of its URI. The data goes to a ".part" file that becomes the target only when
 * complete, so a failed or cancelled transfer leaves no file behind.
 */
public class FileDownloader extends Service {
    /**
     * Actions and broadcasts share this prefix, for example PREFIX + "action.CANCEL"; extras use
     * EXTRA.
     */
    private static final String PREFIX = "com.braneno.bus.telolet.om.mania.FileDownloader.";
    private static final String EXTRA = "com.braneno.bus.telolet.om.mania.extra.";

    // One flag per URI in transfer; CANCEL sets it and the transfer checks it between reads.
    private final Map<String, AtomicBoolean> running = new ConcurrentHashMap<String, AtomicBoolean>();
    /**
     * A cached pool gives each request a thread at once and reuses idle threads, so transfers run
     * side by side.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler();
    /**
     * jobs counts transfers started and not yet finished; it is changed only on the main thread,
     * where onStartCommand runs and the Handler posts. lastStartId is the newest start id, so
     * stopSelf stops the service only when no later request has come in.
     */
    private int jobs, lastStartId;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        lastStartId = startId;
        final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        if ((PREFIX + "action.CANCEL").equals(intent.getAction())) {
            // A CANCEL for an unknown URI, or one whose transfer has ended, changes nothing.
            final AtomicBoolean cancelled = fromUri == null ? null : running.get(fromUri);
            if (cancelled != null) cancelled.set(true);
            // With no transfer running, a CANCEL stops the service straight away.
            if (jobs == 0) stopSelf(startId);
            return START_NOT_STICKY;
        }
        final AtomicBoolean cancelled = new AtomicBoolean();
        // A new request for a URI already in transfer replaces its flag in the map, so a later
        // CANCEL reaches the newest transfer.
        running.put(fromUri, cancelled);
        jobs++;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(intent, fromUri, cancelled);
                } finally {
                    // The two-argument remove drops the entry only while it still holds this
                    // transfer's flag, so a newer transfer of the same URI keeps its own.
                    running.remove(fromUri, cancelled);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The job ends on the main thread, so this decrement cannot race the
                            // increment in onStartCommand.
                            if (--jobs == 0) stopSelf(lastStartId);
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Running loops stop at their next flag check; shutdown refuses new work but lets running
        // threads finish.
        for (final AtomicBoolean cancelled : running.values()) cancelled.set(true);
        executor.shutdown();
    }

    private void download(final Intent intent, final String fromUri, final AtomicBoolean cancelled) {
        final String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        final File target = new File(toPath);
        // An existing target without OVERWRITE is reported as DOWNLOADED without a network
        // request.
        if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            // Not fetched again: the file asked for is already there.
            downloaded(intent, fromUri, toPath);
            return;
        }
        final File part = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            // A connect timeout of 15 s or a read timeout of 30 s throws an IOException and ends
            // in ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            final String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);
            final int code = connection.getResponseCode();
            // Any status outside 200–299 ends in ERROR; a 404 gives the message "HTTP 404 "
            // followed by the URL.
            if (code < 200 || code >= 300) {
                error(fromUri, "HTTP " + code + " " + fromUri);
                return;
            }
            final String type = mimeType(connection.getContentType());
            final ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Only a known type is refused, so a response without Content-Type passes.
            if (refused != null && type.length() > 0 && refused.contains(type)) {
                error(fromUri, type + " " + fromUri);
                return;
            }
            // DOWNLOADING is sent once, before the body is read; no progress follows.
            broadcast("DOWNLOADING", fromUri, toPath);
            final File folder = target.getParentFile();
            if (folder != null) folder.mkdirs();
            final InputStream in = connection.getInputStream();
            final OutputStream out = new FileOutputStream(part);
            try {
                // The flag is checked before each read of up to 8192 bytes, so a cancel takes
                // effect within one read.
                final byte[] buffer = new byte[8192];
                int n;
                while (!cancelled.get() && (n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } finally {
                // Both streams are closed before the rename, so the ".part" file is complete when
                // it becomes the target.
                out.close();
                in.close();
            }
            // A cancelled copy deletes its partial file and reports CANCELLED. renameTo returns
            // false instead of throwing, and that case becomes ERROR.
            if (cancelled.get()) {
                part.delete();
                broadcast("CANCELLED", fromUri, toPath);
            } else if (part.renameTo(target)) {
                downloaded(intent, fromUri, toPath);
            } else {
                part.delete();
                error(fromUri, "cannot write " + toPath);
            }
        } catch (IOException | RuntimeException e) {
            // A malformed URL, or a non-HTTP URL that fails the cast, also ends here, and the
            // partial file is removed.
            part.delete();
            // A cancel that surfaces as an exception during the read is still reported as
            // CANCELLED.
            if (cancelled.get()) broadcast("CANCELLED", fromUri, toPath);
            else error(fromUri, e.toString());
        } finally {
            // This runs on every path, including the early returns for a bad status or a refused
            // type.
            if (connection != null) connection.disconnect();
        }
    }

    /** "text/html; charset=utf-8" gives "text/html". */
    private static String mimeType(final String contentType) {
        if (contentType == null) return "";
        final int semicolon = contentType.indexOf(';');
        return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase(Locale.US);
    }

    private Intent result(final String what, final String fromUri) {
        // For example, what "ERROR" gives the action PREFIX + "broadcast.ERROR".
        final Intent i = new Intent(PREFIX + "broadcast." + what);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA + "FROM_URI", fromUri);
        return i;
    }

    private void broadcast(final String what, final String fromUri, final String toPath) {
        sendBroadcast(result(what, fromUri).putExtra(EXTRA + "TO_PATH", toPath));
    }

    private void downloaded(final Intent intent, final String fromUri, final String toPath) {
        // The request's AUTOPLAY flag, false if absent, is sent back so the receiver knows whether
        // to start playing.
        sendBroadcast(result("DOWNLOADED", fromUri).putExtra(EXTRA + "TO_PATH", toPath)
                .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)));
    }

    private void error(final String fromUri, final String message) {
        sendBroadcast(result("ERROR", fromUri).putExtra(EXTRA + "ERROR_MESSAGE", message));
    }
}
