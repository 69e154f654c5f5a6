/*
 * On dialog cancel, stops the Audio112394 fetch task with interruption, clears fetchTask and
 * pendingTrack, and removes dialog 3. Nothing happens when no fetch task is set.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class CancelLoadTaskListener implements DialogInterface.OnCancelListener {
	CancelLoadTaskListener(final Audio112394 audio) {
		this.audio = audio;
	}

	public final void onCancel(final DialogInterface dialog) {
		if (audio.fetchTask != null) {
			audio.fetchTask.cancel(true);
			audio.fetchTask = null;
			audio.pendingTrack = null;
			audio.removeDialog(3);
		}
	}

	final Audio112394 audio;
}
