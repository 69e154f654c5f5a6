/*
 * Removes dialog 3 on the Audio112394 and shows a long toast saying the track info could not be
 * fetched; no task fields are cleared.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	TrackInfoErrorRunnable(final Audio112394 audio) {
		this.audio = audio;
	}

	public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio112394 audio;
}
