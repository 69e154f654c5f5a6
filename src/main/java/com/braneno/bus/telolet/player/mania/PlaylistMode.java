package com.braneno.bus.telolet.player.mania;

/**
 * Play order: list order, or the order made by Playlist.shuffle.
 */
public enum PlaylistMode {
    /**
     * Switching back to SEQUENTIAL keeps the shuffled order for a later SHUFFLE.
     */
    SEQUENTIAL, SHUFFLE
}
