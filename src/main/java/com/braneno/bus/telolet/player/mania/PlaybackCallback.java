package com.braneno.bus.telolet.player.mania;

/**
 * Receives a stream's status. onError runs on the look-up's own thread and names the stream whose
 * status page failed; onResult follows on the main thread, with ResolvedStream.empty() after an error.
 */
interface PlaybackCallback {
    void onResult(ResolvedStream result);

    /**
     * Runs before onResult for the same look-up. onResult then gets ResolvedStream.empty().
     */
    void onError(String streamUri, int error);
}
