/*
 * Checks the launcher end to end: setup() runs the activity through its start-up, the list is read
 * for its four rows, and a click on the fourth row is checked for the activity it starts.
 */
package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void listsTheScreensAndOpensTheTappedOne() {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        final ListView list = launcher.getListView();
        assertEquals(4, list.getCount());
        assertEquals("Photos", list.getItemAtPosition(3).toString());

        shadowOf(list).performItemClick(3);
        final Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery79770.class.getName(), started.getComponent().getClassName());
        // The launch must carry FLAG_ACTIVITY_CLEAR_TOP, tested as one bit so other flags may be
        // set as well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
