/*
 * Shows dialog 2 for an item without fetched metadata. It removes dialog 3, clears trackInfoTask
 * and gettingTrackInfoItem, takes the title from the item, blanks the other fields and uses the
 * item URL as the description.
 */
package com.braneno.bus.telolet.player.mania;

final class ShowTrackRunnable implements Runnable {
	ShowTrackRunnable(final Audio112395 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
        this.audio.removeDialog(3);

        this.audio.trackInfoTask = null;
        this.audio.gettingTrackInfoItem = null;
        
        this.audio.trackInfoTitle = this.item.getTitle();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getUrl();
		
		// The scroll position resets to 0, and the flag is set before showDialog(2) runs.
		this.audio.trackInfoScrollY = 0;
		
		this.audio.showingTrackInfo = true;
		
        this.audio.showDialog(2);
	}

	final Audio112395 audio;
	final AudioItem item;
}
