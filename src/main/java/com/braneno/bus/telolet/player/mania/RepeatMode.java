package com.braneno.bus.telolet.player.mania;

/**
 * What a playlist does at a track's end: stop after the last track, play the same track again,
 * or wrap round to the first.
 */
public enum RepeatMode {
    /**
     * ONE_TRACK repeats only on an automatic advance; a user's next still moves on.
     */
    OFF, ONE_TRACK, ALL_TRACKS
}
