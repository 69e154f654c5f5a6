package com.braneno.bus.telolet.player.mania;

/**
 * Fills the info panel from fetched song details; null details leave artist, album and year blank.
 */
final class SongDetailsPanelCallback implements TrackInfoCallback {
	SongDetailsPanelCallback(final Audio112395 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onSongDetails(final TrackInfo2 songDetails) {
		this.audio.removeDialog(3);

    	Audio112395.resetTrackInfo(this.audio);
    	
		this.audio.trackInfoTitle = this.item.getTitle();
		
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
		this.audio.trackInfoUrl = this.item.getUrl();
		
		Audio112395.refreshTrackInfoViews(this.audio);
		
		this.audio.showingTrackInfo = true;
		
		// Flags are cleared after the views refresh, just before the dialog opens.
		Audio112395.clearTrackInfoFlags(this.audio);
        this.audio.showDialog(2);
	}

	final Audio112395 audio;
	final AudioItem item;
}
