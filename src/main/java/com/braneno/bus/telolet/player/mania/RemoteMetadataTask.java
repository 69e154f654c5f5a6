package com.braneno.bus.telolet.player.mania;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track that is not bundled from its URL, off the main thread, and hands them
 * to the listener unless the task was cancelled. A track that cannot be read gives TrackMetadata.empty().
 */
final class RemoteMetadataTask extends AsyncTask<String, Void, TrackMetadata> implements BackgroundTask {
    private TrackInfoCallback listener;

    RemoteMetadataTask(final TrackInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(final String... params) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The map carries no request headers.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            final String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // falls back to the album artist when no artist is set, as for bundled tracks
            return new TrackMetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null
                            ? artist
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // A source that cannot be opened or read throws a RuntimeException and yields empty
            // metadata.
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            // Releases the native retriever on every path. release is declared to throw
            // IOException, which is only logged so the result still returns.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener makes sure a cancelled task never calls back.
        listener = null;
    }

    @Override
    protected void onPostExecute(final TrackMetadata trackInfo) {
        // Checks isCancelled as well as the listener, so a result is handed on only for a task
        // that was not cancelled.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfoLoaded(trackInfo);
        }
    }
}
