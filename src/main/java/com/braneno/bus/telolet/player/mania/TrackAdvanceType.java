package com.braneno.bus.telolet.player.mania;

/**
 * Why a playlist moves on: the user asked (Next), or the track ended. Repeating one track only
 * holds on a track's end.
 */
public enum TrackAdvanceType {
    MANUAL, AUTOMATIC
}
