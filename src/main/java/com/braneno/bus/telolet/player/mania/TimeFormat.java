package com.braneno.bus.telolet.player.mania;

import java.util.Locale;

/**
 * Formats a player time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    public static String format(final int millis) {
        // Negative times show as 0:00. For example, 3725000 ms is 3725 s, shown as 1:02:05, and
        // 65000 ms is shown as 1:05.
        final int totalSeconds = Math.max(millis, 0) / 1000;
        final int hours = totalSeconds / 3600;
        final int minutes = totalSeconds / 60 % 60;
        final int seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII on every device.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
