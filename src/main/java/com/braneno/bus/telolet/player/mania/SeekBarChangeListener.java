/*
 * Handles seek bar changes for an Audio112395. User changes update the current-time text and, when
 * the screen's playlist is playing, seek the service; touch start and stop are ignored.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	SeekBarChangeListener(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
	    // Changes made by code, such as setProgress calls, arrive with fromUser false and so never
	    // seek. The text updates even when no seek happens.
	    if (fromUser && (this.audio.audioService != null)) {
	    	if (this.audio.isPlayingPlaylist()) {
	        	this.audio.audioService.seekTo(progress);
	    	}
	    	
	    	this.audio.setTimeCurrent(TimeFormat.format(progress));
	    }
	}

	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}

	final Audio112395 audio;
}
