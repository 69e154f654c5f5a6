package com.braneno.bus.telolet.player.mania;

/**
 * A stream server's status as its SHOUTCAST v1 status page (7.html) reports it.
 */
final class ResolvedStream {
    // Shared instance: the screens compare with it by identity to mean "no stream data".
    private static final ResolvedStream EMPTY = new ResolvedStream(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String currentSong;

    /** Arguments in the order of the status page's fields. */
    ResolvedStream(final int currentListeners, final int status, final int peakListeners,
            final int maxListeners, final int uniqueListeners, final int bitrate, final String currentSong) {
        // Example: the status page body "2,1,10,50,2,128,Artist - Song" gives 2 listeners, status
        // 1, peak 10, max 50, 2 unique, 128 kbit/s and the song.
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.currentSong = currentSong;
    }

    static ResolvedStream empty() {
        // Always the same instance, so callers can test for it with ==.
        return EMPTY;
    }

    /** 1 while a source feeds the server, 0 when it is offline. */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    int getBitrate() {
        return bitrate;
    }

    /** Never null; empty when the server names no song. */
    String getCurrentSong() {
        return currentSong;
    }
}
