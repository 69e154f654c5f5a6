package com.braneno.bus.telolet.player.mania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final String PHOTOS = "Gallery79770/gallery_564580_341420_79770/";

    /** Opens the gallery the way the launcher does. */
    private static Gallery79770 openFromLauncher() {
        return Host.openFromLauncher(3, Gallery79770.class).get();
    }

    private static byte[] read(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void gridShowsEveryPhotoWithItsThumbnail() throws Exception {
        final Gallery79770 gallery = openFromLauncher();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        final String[] photos = gallery.getResources().getStringArray(R.array.Gallery79770_photo_files);
        assertEquals(photos.length, grid.getAdapter().getCount());

        final ImageView[] cells = new ImageView[photos.length];
        for (int i = 0; i < photos.length; i++) {
            cells[i] = (ImageView) grid.getAdapter().getView(i, null, grid);
            assertEquals(gallery.galleryItemSize, cells[i].getLayoutParams().width);
        }
        // Thumbnails are decoded on the loader's thread and handed back through the main looper.
        for (int i = 0; i < 100 && cells[photos.length - 1].getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(gallery.getMainLooper()).idle();
        }
        for (ImageView cell : cells) {
            assertNotNull(cell.getDrawable());
        }
    }

    @Test
    public void tapShowsThePhotoInTheViewer() {
        final Gallery79770 gallery = openFromLauncher();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        shadowOf(grid).performItemClick(1);

        final Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FileAssetProvider.CONTENT_URI + PHOTOS + "green_bus.png", view.getData().toString());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndStartsTheChooser() {
        final FakeMediaStore mediaStore = FakeMediaStore.install();
        final Gallery79770 gallery = openFromLauncher();
        gallery.onContextItemSelected(new RoboMenu(gallery).add(1, 2, 0, "wallpaper"));

        final File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Bus Telolet Om/wallpaper.png");
        assertTrue(copy.exists());
        assertEquals(copy.getAbsolutePath(), mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void sharedUriServesThePhotoAndRefusesOtherPaths() throws Exception {
        final Gallery79770 gallery = openFromLauncher();
        gallery.onContextItemSelected(new RoboMenu(gallery).add(3, 0, 0, "share"));
        final Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);

        final ContentResolver resolver = gallery.getContentResolver();
        assertArrayEquals(read(gallery.getAssets().open(PHOTOS + "red_bus.png")), read(resolver.openInputStream(shared)));
        try {
            resolver.openInputStream(Uri.parse(FileAssetProvider.CONTENT_URI + "no/such/photo.png"));
            fail("a path that is not an asset is served");
        } catch (FileNotFoundException expected) {
        }
    }
}
