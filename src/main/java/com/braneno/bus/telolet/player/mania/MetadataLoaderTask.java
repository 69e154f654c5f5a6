/*
 * Reads tag metadata for one asset file descriptor on an AsyncTask background thread and hands the
 * result to a listener on the main thread. doInBackground extracts title, artist, album, year,
 * duration and genre into a TrackMetadata. onPostExecute delivers it unless the task was
 * cancelled, and onCancelled drops the listener so no result reaches it.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoaderTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata> implements BackgroundTask {
    private TrackInfoCallback listener;

    public MetadataLoaderTask(TrackInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    /**
     * Always returns a value: on a null first descriptor or any runtime failure it returns
     * TrackMetadata.empty(). An empty params array throws.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
        // A new retriever is made for each call and released in the finally block, whether
        // extraction succeeds or throws.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; any further ones are ignored.
        if (params[0] != null) {
            try {
                final AssetFileDescriptor descriptor = params[0];
                // The offset and length limit reading to the asset's own slice, which matters when
                // the asset sits inside a larger file such as the APK.
                mediaMetadataRetriever.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());

                // falls back to the album artist when no artist is set
                return new TrackMetadataBuilder()
                        .title(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                                ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // A bad descriptor or data source lands here or in the catch below; after the
                // finally block the method returns TrackMetadata.empty().
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // A failed release is only printed, so it does not replace a result that the
                    // try block is already returning.
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TrackMetadata.empty();
    }

    @Override
    protected final void onPostExecute(TrackMetadata trackInfo) {
        // Both guards keep a cancelled task, or one without a listener, from calling back.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfoLoaded(trackInfo);
        }
    }
}
