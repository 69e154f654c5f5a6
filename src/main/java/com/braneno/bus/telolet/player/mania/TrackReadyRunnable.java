package com.braneno.bus.telolet.player.mania;

/**
 * Fills the info from the resolved stream, opens dialog 2, then marks the item current.
 */
final class TrackReadyRunnable implements Runnable {
	TrackReadyRunnable(final Audio112395 audio, final AudioItem item, final ResolvedStream track) {
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	public final void run() {
        audio.removeDialog(3);

    	Audio112395.showTrackInfo(audio, item, track);
    	Audio112395.refreshTrackInfoViews(audio);
		
		audio.showingTrackInfo = true;
		
        audio.showDialog(2);
		
		// Runs after the dialog is shown, so the current-track change follows the display.
		Audio112395.setCurrentTrack(audio, item.getId());
	}

	final Audio112395 audio;
	final AudioItem item;
	final ResolvedStream track;
}
