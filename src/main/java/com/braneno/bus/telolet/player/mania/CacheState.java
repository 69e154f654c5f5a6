package com.braneno.bus.telolet.player.mania;

/**
 * State of one cache entry: the download steps, and the play states the screens mark on the
 * row of the current track.
 */
public enum CacheState {
    /**
     * NONE is what CacheItem.empty() reports for a URI with no entry.
     */
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    PAUSED,
    STOPPED,
    STREAMING
}
