/*
 * Fills the owner's track-info fields when metadata loading finishes, then replaces dialog 3 with
 * dialog 2. Title and description come from the item itself. Artist, album and year come from the
 * loaded metadata, or become empty strings when the result is null. The Shoutcast field is always
 * cleared.
 */
package com.braneno.bus.telolet.player.mania;

final class Audio112393TrackInfoCallback implements TrackInfoCallback {
    Audio112393TrackInfoCallback(Audio112393 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackMetadata trackInfoResult) {
        // Dialog 3 is removed first, and showDialog(2) comes last, so dialog 2 opens only after
        // every field is set.
        owner.removeDialog(3);
        owner.resetTrackInfo();
        owner.trackInfoTitle = item.getTitle();
        if (trackInfoResult != null) {
            owner.trackInfoArtist = trackInfoResult.getArtist();
            owner.trackInfoAlbum = trackInfoResult.getAlbum();
            owner.trackInfoYear = trackInfoResult.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.refreshTrackInfoViews();
        owner.showingTrackInfo = true;
        owner.clearTrackInfoFlags();
        owner.showDialog(2);
    }

    final Audio112393 owner;
    final AudioItem item;
}
