package com.braneno.bus.telolet.player.mania;

/**
 * One entry of the audio cache: where its file is, its state, the saved play progress and
 * whether the file counts as cached. Changed only through AudioCacheMap.
 */
public final class CacheItem {
    // Returned for an unknown URI; never stored in a map, so it stays empty.
    private static final CacheItem EMPTY = new CacheItem();

    /**
     * Empty until the entry has a file; AudioCacheMap sets these fields directly.
     */
    String path = "";
    CacheState state = CacheState.NONE;
    int progress;
    boolean cached;

    /**
     * One shared instance: changing it would change what every unknown URI reports.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }
}
