/*
 * Runs once a stream is resolved. It removes dialog 3, lets setTrackInfo fill the fields from the
 * item and the stream, resets the scroll to 0 and sets showingTrackInfo before showing dialog 2.
 */
package com.braneno.bus.telolet.player.mania;

/**
 * Fills the info from the resolved stream and opens dialog 2.
 */
final class TrackReadyRunnable implements Runnable {
	TrackReadyRunnable(final Audio112395 audio, final AudioItem item, final ResolvedStream track) {
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	public final void run() {
        audio.removeDialog(3);

    	// setTrackInfo runs before the flag and showDialog(2), so the fields are filled when the
    	// dialog is requested.
    	audio.setTrackInfo(item, track);
    	audio.trackInfoScrollY = 0;
		
		audio.showingTrackInfo = true;
		
        audio.showDialog(2);
	}

	final Audio112395 audio;
	final AudioItem item;
	final ResolvedStream track;
}
