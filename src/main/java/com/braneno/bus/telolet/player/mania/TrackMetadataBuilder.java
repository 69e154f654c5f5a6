/*
 * Gathers a track's tags through chained setters, each of which returns the builder, and build
 * passes them to TrackMetadata in its constructor order. RemoteMetadataTask fills it from a
 * MediaMetadataRetriever, where a tag the file lacks is passed on as null.
 */
package com.braneno.bus.telolet.player.mania;

/**
 * Collects the tags a MediaMetadataRetriever reports into a TrackMetadata.
 */
final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackMetadataBuilder title(final String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder artist(final String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder album(final String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder year(final String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder duration(final String duration) {
        this.duration = duration;
        return this;
    }

    TrackMetadataBuilder genre(final String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new TrackMetadata from the current values, so a setter called after build
     * changes only later results; a tag never set stays null.
     */
    TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
