/*
 * Scrolls the given ScrollView to the trackInfoScrollY of the Audio112394 with x at 0, reading the
 * value when it runs rather than when it is created.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	ScrollToBottomRunnable(final Audio112394 audio, final ScrollView scrollView) {
		this.audio = audio;
		this.view = scrollView;
	}

	public final void run() {
		this.view.scrollTo(0, audio.trackInfoScrollY);
	}

	final Audio112394 audio;
	final ScrollView view;
}
