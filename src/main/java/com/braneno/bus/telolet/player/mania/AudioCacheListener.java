package com.braneno.bus.telolet.player.mania;

/**
 * Told by the cache when an entry's state changes.
 */
public interface AudioCacheListener {
    /**
     * Called outside the map's lock, and only when an entry's state actually changes.
     */
    void onStatusChanged(String fromUri, CacheState status);
}
