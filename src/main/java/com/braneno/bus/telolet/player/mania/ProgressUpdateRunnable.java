/*
 * Drives the seek bar and the current-time text from the service position. It reposts
 * audio.progressRunnable after 1000 ms only while the service is playing, and a null service or
 * seek bar ends the chain without posting.
 */
package com.braneno.bus.telolet.player.mania;

final class ProgressUpdateRunnable implements Runnable {
	ProgressUpdateRunnable(final Audio112395 audio) {
		this.audio = audio;
	}

	/**
	 * Updates the seek bar and time once a second while playing.
	 */
	public final void run() {
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				final int newProgress = this.audio.audioService.getCurrentPosition();
				
				// A position of -1 is still passed to the seek bar, but the text then shows 0:00
				// instead of a formatted value.
				if (newProgress != -1) {
					this.audio.seekBar.setProgress(newProgress);
					this.audio.setTimeCurrent(TimeFormat.format(newProgress));
				} else {
					this.audio.seekBar.setProgress(newProgress);
					this.audio.setTimeCurrent("0:00");
				}
				
				final boolean isPlaying = this.audio.audioService.isPlaying();
				
				if (isPlaying) {
					this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
				}
			}
		}
	}

	final Audio112395 audio;
}
