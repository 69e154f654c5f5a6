package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the screens. The theme id is the string resource the bar shows as
 * title: the activity's label in the manifest, else the app's.
 */
final class ActionBarHelper {

    /**
     * Returns 0 when neither the activity nor the application names a label resource, for example
     * when the label is a literal string in the manifest.
     */
    static int getThemeId(Activity activity) {
        try {
            final ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            return info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes;
        } catch (PackageManager.NameNotFoundException e) {
            return R.string.app_name;
        }
    }

    static void configure(ActionBar bar, boolean homeAsUp, Drawable background) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        // A null background keeps whatever background the bar already has.
        if (background != null) {
            bar.setBackgroundDrawable(background);
        }
    }

    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        bar.setTitle(getAppName(activity, themeId));
    }

    /**
     * onStart passes the bar without a null check.
     */
    static void refreshTheme(ActionBar bar, int themeId) {
        if (bar != null) {
            // Takes the resource id directly, so no Activity is needed to resolve the string.
            bar.setTitle(themeId);
        }
    }

    static String getAppName(Activity activity, int themeId) {
        return activity.getString(themeId);
    }

    /**
     * The About item of default_options_menu opens the About dialog (dialog 0 of every screen).
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        // False leaves the item to other handlers.
        return false;
    }
}
