package com.braneno.bus.telolet.player.mania;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. It is handed around in intents and saved instance state, so it is a
 * Parcelable. The uri is the track's file name under the playlist's folder for assets, or its
 * address for remote files and streams; it also serves as the item's id (the cache's key).
 */
public class AudioItem implements Parcelable {
    /**
     * Where an item's uri points, named by the playlist's track type entries.
     */
    public enum UriType {
        /**
         * Parcelled by name: createFromParcel's valueOf throws for a name that is not one of these
         * constants.
         */
        ASSET, URL, STREAM;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        public boolean isLocal() {
            return this == ASSET;
        }
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(final Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow writeToParcel's
            // order: title, description, artist, album, year, uri, then type.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                                 in.readString(), UriType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };

    // shared "no item" value; its empty uri matches no real track
    private static final AudioItem EMPTY = new AudioItem("", "", null, null, null, "", UriType.ASSET);

    /**
     * Every field is final, so an item never changes after it is built.
     */
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    private final String uri;
    private final UriType uriType;

    public AudioItem(final String title, final String description, final String artist, final String album,
                     final String year, final String uri, final UriType uriType) {
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.uri = uri;
        this.uriType = uriType;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not.
     */
    public static boolean isSame(final AudioItem a, final AudioItem b) {
        return a == b || a != null && a.isSameAs(b);
    }

    /**
     * The same track: the same uri of the same kind.
     */
    public boolean isSameAs(final AudioItem other) {
        // Titles and other details are ignored, so two entries with the same uri and type count as
        // one track.
        return other != null && uriType == other.uriType && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The remote address of the track, or null for a bundled asset.
     */
    public String getUrl() {
        // URL files and streams both return their uri.
        return uriType.isLocal() ? null : uri;
    }

    /**
     * The uri doubles as the id, so items with the same uri share one cache entry.
     */
    public String getId() {
        return uri;
    }

    public UriType getUriType() {
        return uriType;
    }

    public boolean isAsset() {
        return uriType == UriType.ASSET;
    }

    /**
     * A remote file (not a stream) can be fetched whole.
     */
    public boolean isDownloadable() {
        return uriType == UriType.URL;
    }

    /**
     * Only fetched files go into the audio cache; assets are on the device already.
     */
    public boolean isCacheable() {
        return uriType == UriType.URL;
    }

    /**
     * A stream has no title of its own worth sharing, so its address goes into shared text.
     */
    public boolean isUriVisible() {
        return uriType.isLiveStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(uri);
        // A null type cannot be parcelled here, because name() is called on it.
        out.writeString(uriType.name());
    }
}
