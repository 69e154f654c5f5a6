/*
 * Receives loaded metadata for an item of an Audio112394. It removes dialog 3, fills the track
 * info fields, resets the scroll to 0, marks the info as shown and opens dialog 2. A null result
 * leaves artist, album and year empty, while title and description still come from the item.
 */
package com.braneno.bus.telolet.player.mania;

final class SongDetailsCallback implements TrackInfoCallback {
	SongDetailsCallback(final Audio112394 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackMetadata songDetails) {
		audio.removeDialog(3);

    	audio.pendingTrack = null;
    	
    	audio.trackInfoTitle = item.getTitle();
		
		if (songDetails != null) {
			audio.trackInfoArtist = songDetails.getArtist();
			audio.trackInfoAlbum = songDetails.getAlbum();
			audio.trackInfoYear = songDetails.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		
		audio.trackInfoScrollY = 0;
		
		audio.showingTrackInfo = true;
		
		// pendingTrack is cleared first, but fetchTask is cleared only after the fields are set,
		// just before dialog 2 is shown.
		audio.fetchTask = null;
		audio.showDialog(2);
	}

	final Audio112394 audio;
	final AudioItem item;
}
