/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked, because the button
 * index is ignored.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.DialogInterface;

final class Audio112393ClickListener implements DialogInterface.OnClickListener {
    Audio112393ClickListener(Audio112393 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.showingTrackInfo = false;
    }

    final Audio112393 owner;
}
