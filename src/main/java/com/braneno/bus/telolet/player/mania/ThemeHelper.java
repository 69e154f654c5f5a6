package com.braneno.bus.telolet.player.mania;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up a named action bar look (the screens ask for "classic") among the app's drawables.
 */
final class ThemeHelper {

    /**
     * The action bar background of that name, or null when the app has none, so the bar keeps the
     * theme's own.
     */
    Drawable getTheme(Context context, String name) {
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // 0 means the package has no drawable of that name, and getDrawable would throw for it.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
