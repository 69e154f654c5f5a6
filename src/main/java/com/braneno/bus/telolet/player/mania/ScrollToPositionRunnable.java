/*
 * Scrolls the given ScrollView to the trackInfoScrollY saved on the Audio112395, with x always 0;
 * the value is read at run time, not at construction.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	ScrollToPositionRunnable(final Audio112395 audio, final ScrollView scrollView) {
		this.audio = audio;
		this.view = scrollView;
	}

	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}

	final Audio112395 audio;
	final ScrollView view;
}
