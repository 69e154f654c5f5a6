/*
 * Scrolls the given view back to the owner's saved vertical offset trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.ScrollView;

final class Audio112393ScrollTask implements Runnable {
    Audio112393ScrollTask(Audio112393 owner, ScrollView sv) {
        this.owner = owner;
        this.view = sv;
    }

    @Override
    public void run() {
        view.scrollTo(0, owner.trackInfoScrollY);
    }

    final Audio112393 owner;
    final ScrollView view;
}
