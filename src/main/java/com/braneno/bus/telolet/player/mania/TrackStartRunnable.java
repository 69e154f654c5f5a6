/*
 * Shows dialog 2 for an item of an Audio112394 with only basic info. It clears pendingTrack and
 * fetchTask, takes the title from the item, blanks artist, album, year and shoutcast, and uses the
 * item URL as the description.
 */
package com.braneno.bus.telolet.player.mania;

final class TrackStartRunnable implements Runnable {
	TrackStartRunnable(final Audio112394 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
        audio.removeDialog(3);

    	audio.pendingTrack = null;
    	audio.fetchTask = null;

    	audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUrl();
		
		// The scroll is reset to 0, and showingTrackInfo is set before dialog 2 is requested.
		audio.trackInfoScrollY = 0;
		
		audio.showingTrackInfo = true;
		
        audio.showDialog(2);
	}

	final Audio112394 audio;
	final AudioItem item;
}
