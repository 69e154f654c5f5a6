package com.braneno.bus.telolet.player.mania;

/**
 * The kind of player the service runs; its ordinal is the PLAYER_TYPE extra (0).
 */
public enum PlayerType {
    /**
     * The only constant, so the extra is always 0. A constant added before it would shift that
     * value.
     */
    STREAM
}
