package com.braneno.bus.telolet.player.mania;

/**
 * The audio cache: one entry per source URI with its file path, state, play progress and
 * cached flag. Setters create the entry when the URI is new.
 */
public interface AudioCacheStore {
    /**
     * AudioCacheMap never returns null here: an unknown URI gives the shared empty item.
     */
    CacheItem getItem(String fromUri);

    boolean contains(String fromUri);

    boolean isCached(String fromUri);

    CacheState getStatus(String fromUri);

    /** The entry's file path, an empty string for an unknown URI. */
    String getPath(String fromUri);

    /**
     * Not unique across downloads of the same URI; getTempPath adds a time stamp for that.
     */
    String getFileName(String fromUri);

    /** A new path in the cache folder to download the URI to. */
    String getTempPath(String fromUri);

    String getCacheDirectory();

    void setListener(AudioCacheListener listener);

    void setProgress(String fromUri, int progress);

    void setProgressAndStatus(String fromUri, int progress, CacheState status);

    void setStatus(String fromUri, CacheState status);

    void setPath(String fromUri, String toPath);

    void setFlag(String fromUri, boolean flag);
}
