/*
 * Receives loaded metadata for an item of an Audio112395 and fills the track info fields from it
 * before opening dialog 2 in place of dialog 3. Title and description always come from the item;
 * the shoutcast field is always blank, and the scroll starts at 0.
 */
package com.braneno.bus.telolet.player.mania;

final class SongDetailsPanelCallback implements TrackInfoCallback {
	SongDetailsPanelCallback(final Audio112395 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackMetadata songDetails) {
		this.audio.removeDialog(3);

    	this.audio.trackInfoTask = null;
    	
		this.audio.trackInfoTitle = this.item.getTitle();
		
		// With null metadata, artist, album and year become empty strings instead of null.
		if (songDetails != null) {
			this.audio.trackInfoArtist = songDetails.getArtist();
			this.audio.trackInfoAlbum = songDetails.getAlbum();
			this.audio.trackInfoYear = songDetails.getYear();
		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}
		
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		
		this.audio.trackInfoScrollY = 0;
		
		this.audio.showingTrackInfo = true;
		
		// gettingTrackInfoItem is cleared only now, while trackInfoTask was cleared before the
		// fields were filled.
		this.audio.gettingTrackInfoItem = null;
        this.audio.showDialog(2);
	}

	final Audio112395 audio;
	final AudioItem item;
}
