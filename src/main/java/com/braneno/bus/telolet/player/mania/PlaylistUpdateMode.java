package com.braneno.bus.telolet.player.mania;

/**
 * How a bundled playlist is kept up to date: built again from its resources by the playlist
 * manager.
 */
public enum PlaylistUpdateMode {
    /**
     * The only mode, so every bundled playlist is rebuilt by its manager.
     */
    AUTOMATIC
}
