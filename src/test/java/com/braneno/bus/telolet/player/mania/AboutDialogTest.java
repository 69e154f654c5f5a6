/*
 * Builds the Gallery79770 screen under Robolectric, clicks its about menu item, and checks the
 * title and version text of the alert dialog that the click shows.
 */
package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    @Test
    public void aboutItemShowsAppNameAndVersion() {
        final Gallery79770 gallery = Robolectric.buildActivity(Gallery79770.class).setup().get();
        shadowOf(gallery).clickMenuItem(R.id.about);

        // The menu click must have shown the dialog by now, because the test reads back the last
        // alert dialog shown and does not wait.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About Bus Horn Sounds", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }
}
