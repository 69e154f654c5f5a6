package com.braneno.bus.telolet.player.mania;

/**
 * Where a playlist manager stands with its playlist; the managers keep the last one in their
 * preferences and send it with their ERROR broadcasts.
 */
public enum PlaylistStatus {
    /**
     * Kept in preferences, so changing these constants may change how a kept value reads back.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
