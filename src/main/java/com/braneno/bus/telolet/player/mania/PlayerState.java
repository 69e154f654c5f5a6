package com.braneno.bus.telolet.player.mania;

/**
 * AudioService's player state; its name travels in the STATE_CHANGED broadcast.
 */
public enum PlayerState {
    /**
     * The broadcast carries name(), so renaming a constant changes what receivers read.
     */
    Stopped, Preparing, Playing, Paused
}
