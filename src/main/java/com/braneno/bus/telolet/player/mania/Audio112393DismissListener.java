/*
 * Despite its name, this is a cancel listener. It clears showingTrackInfo when the dialog is
 * cancelled rather than dismissed.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class Audio112393DismissListener implements DialogInterface.OnCancelListener {
    Audio112393DismissListener(Audio112393 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.showingTrackInfo = false;
    }

    final Audio112393 owner;
}
