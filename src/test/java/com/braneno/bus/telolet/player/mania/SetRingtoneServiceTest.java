/*
 * Exercises SetRingtoneService for each sound type, from the Audio112395 screen's context menu and
 * by a direct start. setUp records the last dot-separated part of each RINGTONE_SET or ERROR
 * broadcast, and the tests wait on that record. The success case then checks the copied file in
 * the public folder, the MediaStore row that names it and the default that RingtoneManager now
 * returns. With storage unmounted only a toast appears, and a file that cannot be copied leaves
 * the default as it was.
 */
package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Setting a row's sound as ringtone, notification sound or alarm sound. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final List<String> results = new ArrayList<String>();

    /** The device's MediaStore also names the type of the sounds it holds; RingtoneManager asks it. */
    public static class AudioMediaStore extends FakeMediaStore {
        /**
         * Every URI reads as a WAV sound, whatever row it names.
         */
        @Override
        public String getType(Uri uri) {
            return "audio/x-wav";
        }
    }

    @Before
    public void setUp() {
        final IntentFilter filter = new IntentFilter(SetRingtoneService.ACTION_RINGTONE_SET);
        filter.addAction(SetRingtoneService.ACTION_ERROR);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Keeps only the text after the last dot of the action, which the tests compare
                // with RINGTONE_SET and ERROR.
                results.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
    }

    private Audio112395 openFromLauncher() {
        return Host.openFromLauncher(2, Audio112395.class).get();
    }

    @Test
    public void eachSoundTypeOnARowCopiesTheSoundAndMakesItTheDefault() {
        // Registered under MediaStore.AUTHORITY so the service's inserts and RingtoneManager's
        // look-ups reach it; the test then reads its rows directly.
        final FakeMediaStore mediaStore = Robolectric.setupContentProvider(AudioMediaStore.class, MediaStore.AUTHORITY);
        final Audio112395 screen = openFromLauncher();
        // context menu group, RingtoneManager type, public folder, MediaStore flag
        final Object[][] choices = {
                { 1, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, MediaStore.Audio.AudioColumns.IS_RINGTONE },
                { 2, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, MediaStore.Audio.AudioColumns.IS_NOTIFICATION },
                { 3, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, MediaStore.Audio.AudioColumns.IS_ALARM } };
        for (final Object[] choice : choices) {
            results.clear();
            // Item id 1 picks row 1, whose file in Audio112395's list is horn_two.wav, the name of
            // the copy checked below; the group id picks the sound type.
            screen.onContextItemSelected(new RoboMenu(screen).add((Integer) choice[0], 1, 0, "sound"));
            host.runUntil(() -> !results.isEmpty());
            assertEquals("RINGTONE_SET", results.get(0));

            final File copy = new File(Environment.getExternalStoragePublicDirectory((String) choice[2]), "horn_two.wav");
            assertTrue(copy.exists());
            final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, (Integer) choice[1]);
            // The default's URI ends in the row's id, which the test uses as a 1-based position in
            // mediaStore.rows: a URI ending in /1 is rows.get(0).
            final ContentValues row = mediaStore.rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            // The row must also carry the flag for this type, such as IS_ALARM for the third
            // choice.
            assertTrue(row.getAsBoolean((String) choice[3]));
        }
    }

    @Test
    public void withoutStorageAToastNamesTheTypeAndNothingStarts() {
        final Audio112395 screen = openFromLauncher();
        // Set after the screen opens, so only the menu choice sees storage as unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.onContextItemSelected(new RoboMenu(screen).add(3, 1, 0, "alarm"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(screen.getString(R.string.alarm_sound)));
        Intent started;
        // Drains every started service intent and fails if any of them is SetRingtoneService.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aSoundThatCannotBeCopiedReportsAnErrorAndKeepsTheDefault() {
        Robolectric.setupContentProvider(AudioMediaStore.class, MediaStore.AUTHORITY);
        // The default before the attempt, compared after the ERROR to show nothing was changed.
        final Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // missing.wav is an asset name the copy cannot read, which the test expects to end in
        // ERROR.
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM,
                        new AudioItem("Missing", "", null, null, null, "missing.wav", AudioItem.UriType.ASSET))
                .putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "Audio112395/playlist_564580_341420_112395")
                .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
        host.runUntil(() -> !results.isEmpty());
        assertEquals("ERROR", results.get(0));
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
