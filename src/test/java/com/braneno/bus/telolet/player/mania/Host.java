package com.braneno.bus.telolet.player.mania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does for the tests what a device does by itself and Robolectric does not: started intents reach
 * their (one running) service, the screens' bindService gets AudioService's and AudioCacheService's
 * real binders, MediaPlayer knows every sound's length, external storage is mounted, and broadcasts
 * arrive when the main looper runs.
 */
final class Host {
    /** The length MediaPlayer reports for every sound. */
    static final int TRACK_MILLIS = 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        service(AudioService.class);
        service(AudioCacheService.class);
    }

    /** Taps entry n of the launcher and starts the screen it opens, as the device would. */
    static <T extends Activity> ActivityController<T> openFromLauncher(final int entry, final Class<T> screen) {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(entry);
        final Intent started = shadowOf(launcher).getNextStartedActivity();
        if (!screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + started.getComponent());
        }
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** The running instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(final Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            running.put(type, controller);
            if (type == AudioService.class) {
                // each of the screens' AudioService binds connects to this instance
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                        controller.get().onBind(null));
            }
            else if (type == AudioCacheService.class) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent("com.braneno.bus.telolet.om.mania.AudioCache.action.START", null, app, type),
                        new ComponentName(app, type), controller.get().onBind(null));
            }
        }
        return (T) controller.get();
    }

    /** Destroys a service; the next intent for it starts a new instance. */
    void stop(final Class<? extends Service> type) {
        final ServiceController<? extends Service> controller = running.remove(type);
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Runs the device (started intents, the main looper, and real time for worker threads) until
     * the condition holds; fails after ten seconds.
     */
    void runUntil(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        do {
            Intent intent;
            // bindService records its intent here too; the services ignore actions they don't know
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                deliver(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the device never reached the expected state");
    }

    @SuppressWarnings("unchecked")
    private void deliver(final Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            final Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service(type);
            running.get(type).withIntent(intent).startCommand(0, ++startId);
        }
        catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
