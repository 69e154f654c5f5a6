package com.braneno.bus.telolet.player.mania;

import android.app.Activity;

final class PodcastPreferences {
    /**
     * The screens hand every track to the one streaming player (PLAYER_TYPE 0); no setting chooses
     * another.
     */
    static PlayerType getPlayerType(Activity activity) {
        // activity is not read; every screen gets the same answer.
        return PlayerType.STREAM;
    }
}
