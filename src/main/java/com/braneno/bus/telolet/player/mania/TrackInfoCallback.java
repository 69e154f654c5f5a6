package com.braneno.bus.telolet.player.mania;

/**
 * Receives the tags read from a bundled or remote track, on the main thread.
 */
interface TrackInfoCallback {
    /**
     * A track that cannot be read arrives as TrackMetadata.empty(), with every tag null.
     */
    void onTrackInfoLoaded(TrackMetadata trackInfo);
}
