package com.braneno.bus.telolet.player.mania;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks a live stream's server for its SHOUTCAST v1 status page, "<stream base>/7.html", whose body
 * is "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song".
 * A page that cannot be read is reported as error -1, a page in another form as error -3; either
 * way the listener then gets ResolvedStream.empty(), so the dialog still opens.
 */
final class StreamStatusTask extends AsyncTask<String, Void, ResolvedStream> implements BackgroundTask {
    static final int ERROR_UNREADABLE = -1;
    static final int ERROR_BAD_PAGE = -3;

    /**
     * This limit applies to the connect and to each read separately, so one request can wait
     * longer than 15 seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Not final, because onCancelled clears it.
     */
    private PlaybackCallback listener;

    StreamStatusTask(final PlaybackCallback listener) {
        this.listener = listener;
    }

    @Override
    protected ResolvedStream doInBackground(final String... params) {
        // Only the first parameter is read.
        final String streamUri = params[0];
        String page;
        try {
            page = fetch(statusPageUrl(streamUri));
        } catch (IOException e) {
            e.printStackTrace();
            // fail calls onError on this background thread; the listener then still gets empty()
            // through onPostExecute.
            return fail(streamUri, ERROR_UNREADABLE);
        }
        final ResolvedStream stream = parse(page);
        return stream != null ? stream : fail(streamUri, ERROR_BAD_PAGE);
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener makes sure a cancelled task never calls back.
        listener = null;
    }

    @Override
    protected void onPostExecute(final ResolvedStream stream) {
        if (!isCancelled() && listener != null) {
            listener.onResult(stream);
        }
    }

    private ResolvedStream fail(final String streamUri, final int error) {
        // The field is read once into a local, because onCancelled can clear it on the main thread
        // while this runs.
        final PlaybackCallback callback = listener;
        if (!isCancelled() && callback != null) {
            callback.onError(streamUri, error);
        }
        return ResolvedStream.empty();
    }

    /** The status page sits at the root of the stream's server, whatever path the stream has. */
    static URL statusPageUrl(final String streamUri) throws IOException {
        final URL stream = new URL(streamUri);
        return new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
    }

    private static String fetch(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A SHOUTCAST v1 server answers 7.html with the page only to a browser; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // An answer other than 200 is thrown as an IOException and so reported as
            // ERROR_UNREADABLE.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final InputStream in = connection.getInputStream();
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the seven fields from the page's body; null when the page has no body or the body is
     * not seven comma-separated fields with six numbers first. The song may itself hold commas.
     */
    static ResolvedStream parse(final String page) {
        // The lower-cased copy is used only to find the tags; the fields come from the original
        // page, so the song keeps its case.
        final String lower = page.toLowerCase(Locale.US);
        final int bodyTag = lower.indexOf("<body>");
        final int bodyEnd = lower.indexOf("</body>");
        // A missing tag, or a closing tag before the opening one, gives null.
        if (bodyTag < 0 || bodyEnd < bodyTag) {
            return null;
        }
        // With a limit of 7, any further commas stay in the song. For example,
        // "5,1,9,100,7,128,Band, Song" gives the song "Band, Song".
        final String[] fields = page.substring(bodyTag + "<body>".length(), bodyEnd).split(",", 7);
        if (fields.length != 7) {
            return null;
        }
        final int[] numbers = new int[6];
        try {
            for (int i = 0; i < numbers.length; i++) {
                // Spaces around a number are allowed; a non-integer, or one too large for an int,
                // makes the page bad.
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new ResolvedStream(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
                fields[6].trim());
    }
}
