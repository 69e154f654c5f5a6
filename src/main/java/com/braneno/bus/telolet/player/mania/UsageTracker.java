package com.braneno.bus.telolet.player.mania;

import android.app.Activity;

/**
 * Stand-in for the analytics service that would count each screen opened: the app ships none, so
 * nothing is recorded or sent.
 */
final class UsageTracker {
    /**
     * It keeps no reference to the activity and returns at once.
     */
    static void track(Activity activity) {
    }
}
