/*
 * On dialog cancel, stops a running track-info task of the Audio112395 with interruption, clears
 * trackInfoTask and gettingTrackInfoItem, then removes dialog 3.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class CancelLoadTaskDialogListener implements DialogInterface.OnCancelListener {
	CancelLoadTaskDialogListener(final Audio112395 audio) {
		this.audio = audio;
	}

	public final void onCancel(final DialogInterface dialog) {
		// With no task set, the cancel does nothing, and dialog 3 is left as it is.
		if (this.audio.trackInfoTask != null) {
			this.audio.trackInfoTask.cancel(true);
			this.audio.gettingTrackInfoItem = null;
			this.audio.trackInfoTask = null;
			this.audio.removeDialog(3);
		}
	}

	final Audio112395 audio;
}
