package com.braneno.bus.telolet.player.mania;

/**
 * The tags read from one track; a tag the file lacks is null.
 */
final class TrackMetadata {
    /**
     * One shared instance serves every call to empty(); its final fields keep it unchanged.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackMetadata(final String title, final String artist, final String album, final String year,
            final String duration, final String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** No tags: what a look-up returns when the track cannot be read. */
    static TrackMetadata empty() {
        return EMPTY;
    }

    /**
     * Each getter returns null when the track lacks that tag.
     */
    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
