/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded, using the owner
 * as the toast's Context.
 */
package com.braneno.bus.telolet.player.mania;

import android.widget.Toast;

final class Audio112393TrackInfoErrorTask implements Runnable {
    Audio112393TrackInfoErrorTask(Audio112393 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio112393 owner;
}
