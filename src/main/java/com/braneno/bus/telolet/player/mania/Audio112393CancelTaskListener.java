/*
 * When dialog 3 is cancelled, aborts any running metadata lookup, clears the track-info flags and
 * state, and removes dialog 3.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class Audio112393CancelTaskListener implements DialogInterface.OnCancelListener {
    Audio112393CancelTaskListener(Audio112393 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // If no lookup task exists, cancelling does nothing and dialog 3 stays registered.
        if (owner.metadataTask != null) {
            owner.metadataTask.cancel(true);
            owner.clearTrackInfoFlags();
            owner.resetTrackInfo();
            owner.removeDialog(3);
        }
    }

    final Audio112393 owner;
}
