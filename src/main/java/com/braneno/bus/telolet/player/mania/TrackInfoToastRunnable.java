/*
 * Removes dialog 3 on the Audio112395 and shows a long toast with the track-info failure message,
 * using the audio object as the toast context.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
	TrackInfoToastRunnable(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio112395 audio;
}
