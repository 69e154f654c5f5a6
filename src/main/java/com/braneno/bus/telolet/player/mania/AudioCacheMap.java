package com.braneno.bus.telolet.player.mania;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache as a map from source URI to CacheItem. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable extra; the listener stays with the service and is not
 * parcelled. The methods are synchronized because the screens' refresh tasks use the cache from
 * a background thread.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** Shared empty map; the service never keeps it as its own cache. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by source URI. Entries are added by the setters and by reading, and nothing here
     * removes them.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Neither written to file nor parcelled, so a loaded or unparcelled map has no listener until
     * setListener.
     */
    private AudioCacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Callers hold the lock, except read and the parcel creator, which fill a new map that no
     * other thread can see yet.
     */
    private CacheItem entry(final String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(final String fromUri) {
        final CacheItem item = items.get(fromUri);
        // An unknown URI gets the shared empty item and is not added, so reads never grow the map.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean contains(final String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public synchronized boolean isCached(final String fromUri) {
        return getItem(fromUri).isCached();
    }

    @Override
    public synchronized CacheState getStatus(final String fromUri) {
        return getItem(fromUri).getState();
    }

    @Override
    public synchronized String getPath(final String fromUri) {
        return getItem(fromUri).path;
    }

    /**
     * A file name made from the URI: its last path segment with only file-safe characters,
     * after the URI's hash so that equal names from different URIs stay apart.
     */
    @Override
    public String getFileName(final String fromUri) {
        String name = fromUri == null ? "" : fromUri;
        final int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(fromUri == null ? 0 : fromUri.hashCode()) + "_" + name;
    }

    /**
     * Each download gets a path of its own, so the downloader, which is told not to overwrite,
     * never meets an earlier file there.
     */
    @Override
    public String getTempPath(final String fromUri) {
        final String name = getFileName(fromUri);
        // The current time in milliseconds goes before the name. While a file of that name exists,
        // the stamp moves up by one until the name is free.
        long stamp = System.currentTimeMillis();
        File file = new File(getCacheDirectory(), stamp + "_" + name);
        while (file.exists()) {
            file = new File(getCacheDirectory(), (++stamp) + "_" + name);
        }
        return file.getPath();
    }

    /** The app's folder on external storage for cached audio. */
    @Override
    public String getCacheDirectory() {
        // A fixed folder under external storage; nothing here creates it.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.braneno.bus.telolet.player.mania/cache/audio").getPath();
    }

    @Override
    public synchronized void setListener(final AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(final String fromUri, final int progress) {
        entry(fromUri).progress = progress;
    }

    @Override
    public void setProgressAndStatus(final String fromUri, final int progress, final CacheState status) {
        // Not atomic as a pair: between the two calls another thread can see the new progress with
        // the old state.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    /** The listener hears of a change only, not of a state set again. */
    @Override
    public void setStatus(final String fromUri, final CacheState status) {
        final AudioCacheListener told;
        synchronized (this) {
            final CacheItem item = entry(fromUri);
            // Compared by identity, which for enum states is the same as equality.
            if (item.state == status) return;
            item.state = status;
            told = listener;
        }
        // The listener is called after the lock is released, so a slow listener does not hold up
        // other users of the map.
        if (told != null) told.onStatusChanged(fromUri, status);
    }

    @Override
    public synchronized void setPath(final String fromUri, final String toPath) {
        // Null is stored as an empty path, so write can always hand it to writeUTF, which throws
        // on null.
        entry(fromUri).path = toPath == null ? "" : toPath;
    }

    @Override
    public synchronized void setFlag(final String fromUri, final boolean flag) {
        entry(fromUri).cached = flag;
    }

    /** Writes every entry; AudioCacheSaver's file format. */
    synchronized void write(final DataOutput out) throws IOException {
        // File format: the entry count, then for each entry the key, path and state name as UTF,
        // progress as an int and the flag as a boolean. writeUTF throws for a string over 65535
        // encoded bytes.
        out.writeInt(items.size());
        for (final Map.Entry<String, CacheItem> e : items.entrySet()) {
            final CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.path);
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
            out.writeBoolean(item.cached);
        }
    }

    /** Reads what write wrote; AudioCacheLoader's side. */
    static AudioCacheMap read(final DataInput in) throws IOException {
        final AudioCacheMap map = new AudioCacheMap();
        // A zero or negative count gives an empty map. A file that ends early throws EOFException,
        // and an unknown state name throws IllegalArgumentException.
        for (int n = in.readInt(); n > 0; n--) {
            final CacheItem item = map.entry(in.readUTF());
            item.path = in.readUTF();
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.cached = in.readBoolean();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(final Parcel dest, final int flags) {
        // Same fields and order as write; the flag travels as the int 1 or 0.
        dest.writeInt(items.size());
        for (final Map.Entry<String, CacheItem> e : items.entrySet()) {
            final CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeString(item.path);
            dest.writeString(item.state.name());
            dest.writeInt(item.progress);
            dest.writeInt(item.cached ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(final Parcel in) {
            final AudioCacheMap map = new AudioCacheMap();
            // Must read in exactly the order writeToParcel writes.
            for (int n = in.readInt(); n > 0; n--) {
                final CacheItem item = map.entry(in.readString());
                item.path = in.readString();
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
                item.cached = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(final int size) {
            return new AudioCacheMap[size];
        }
    };
}
