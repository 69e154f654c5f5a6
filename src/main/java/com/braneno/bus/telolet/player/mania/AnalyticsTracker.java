package com.braneno.bus.telolet.player.mania;

/**
 * Stand-in for the analytics SDK's tracker: the app ships no analytics, so the one instance
 * records and sends nothing.
 */
final class AnalyticsTracker {
    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    static AnalyticsTracker getInstance() {
        return INSTANCE;
    }
}
