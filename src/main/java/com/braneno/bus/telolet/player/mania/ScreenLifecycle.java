package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * What every screen does at each step of its life: the ad networks get the lifecycle calls, and
 * starting another screen goes through prepare and schedule.
 */
final class ScreenLifecycle {

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        // The ad networks get the create call before this screen's banner is asked for.
        AdFallbackManager.dispatchCreate(activity);
        // No primary ad network is configured, so the screen's banner goes straight to the
        // fallback chain.
        final AdFallbackManager fallbacks = new AdFallbackManager();
        // Each screen builds its own manager and starts its fallback chain from the reset index.
        fallbacks.resetFallbackIndex();
        fallbacks.loadNextFallbackNetwork(activity, contentLayout);
    }

    static void onStart(Activity activity) {
        // Start and stop go to the check calls, and resume and pause to the dispatch calls; each
        // pair mirrors the other.
        AdFallbackManager.checkResumeNetworks();
    }

    static void onResume(Activity activity) {
        AdFallbackManager.dispatchResume(activity);
    }

    static void onPause(Activity activity) {
        AdFallbackManager.dispatchPause(activity);
    }

    static void onStop(Activity activity) {
        AdFallbackManager.checkPauseNetworks();
    }

    // The ad networks take no call on restart, destroy or back.
    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    /**
     * Called before schedule; an interstitial ad would be readied here, and no network is
     * configured (see AdNetwork).
     */
    static void prepare() {
    }

    /**
     * Runs the task on the activity's UI thread: at once when called from it.
     */
    static void schedule(Activity activity, Runnable task) {
        // From another thread the task is posted to the UI thread's queue and runs later.
        activity.runOnUiThread(task);
    }
}
