package com.braneno.bus.telolet.player.mania;

/**
 * The state of one background job on a playlist: a PlaylistFile load or save, or a
 * PlaylistBuilder build and the expansion of its folder entries.
 */
public enum JobState {
    /**
     * EXPANDING happens only in builds, while folder entries are expanded.
     */
    IDLE,
    LOADING,
    SAVING,
    BUILDING,
    EXPANDING,
    DONE,
    ERROR,
    CANCELLED
}
