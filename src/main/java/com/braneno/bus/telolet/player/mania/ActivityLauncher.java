/*
 * Starts screens either from a ready Intent or from a class name resolved against the app's
 * package. Both paths call ScreenLifecycle.prepare before ScreenLifecycle.schedule, handing it a
 * StartActivityTask that holds the sender and the intent. A named class that is not an Activity is
 * instead built with its no-argument constructor, and each method it declares named runIntent is
 * invoked with the activity.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity sender, Intent intent) {
        ScreenLifecycle.prepare();
        ScreenLifecycle.schedule(sender, new StartActivityTask(sender, intent));
    }

    /**
     * Launches activity by using its class name.
     *
     * @param  activity          activity to start from
     * @param  activityClassName activity class name relative to app package
     *                           e.g. <code>config.MyActivity</code>
     * @param                    logTag a name used in the message built for an unknown class
     */
    public static void launchActivityByName(final Activity activity, String activityClassName, final String logTag) {
        // The relative name is joined to the package with a dot, so "config.MyActivity" becomes
        // com.braneno.bus.telolet.player.mania.config.MyActivity; a name that already carries a
        // leading dot would produce two dots and end in the ClassNotFoundException branch.
        final String activityClassNameFull = activity.getPackageName() + "." + activityClassName;
        try {
            Class klass = Class.forName(activityClassNameFull);
            if (Activity.class.isAssignableFrom(klass)) {
                Intent intent = new Intent(activity, klass);
                // CLEAR_TOP means that if an instance of the target is already in the task, the
                // activities above it are finished and it is brought forward instead of a second
                // copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ScreenLifecycle.prepare();
                ScreenLifecycle.schedule(activity, new StartActivityTask(activity, intent));

            } else {
                // A non-activity class needs an accessible no-argument constructor; without one
                // the InstantiationException or IllegalAccessException is printed and nothing
                // runs.
                Object instance = klass.newInstance();
                Method[] methods = klass.getDeclaredMethods();
                // Only methods declared on the class itself are searched, not inherited ones, and
                // every overload named runIntent is tried in turn.
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(instance, activity);
                        } catch (InvocationTargetException e) {
                            // An exception thrown inside runIntent arrives wrapped in
                            // InvocationTargetException; printing it lets the loop go on to any
                            // further runIntent method.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // logTag only labels the message; the failure is logged under this class's simple name
            // and the call returns without starting anything.
            final String message = "Unknown class '" + activityClassNameFull +
                    "' for '" + logTag + "' activity.";
            Log.e(ActivityLauncher.class.getSimpleName(), message);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
