package com.braneno.bus.telolet.player.mania;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a bundled sound the device's ringtone, notification sound or alarm sound: copies it to
 * the matching public folder on external storage, registers it with MediaStore as that kind of
 * sound and sets it as the default through RingtoneManager. The screens check that storage is
 * mounted before they start it; the result is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.braneno.bus.telolet.om.mania.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_TYPE";
    static final String ACTION_RINGTONE_SET = "com.braneno.bus.telolet.om.mania.SetRingtoneService.RINGTONE_SET";
    static final String ACTION_ERROR = "com.braneno.bus.telolet.om.mania.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is dropped without sending either broadcast.
        if (intent == null) {
            return;
        }
        final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type reads as 0, which matches none of the three sound types, so it ends in
        // ERROR.
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);
        try {
            // A missing item takes the same path as a failed copy, so the screen still gets ERROR.
            if (item == null) {
                throw new IOException("No item");
            }
            // The order is copy, register, then set the default, because the default takes the
            // content uri that only exists after the file is registered.
            final File file = copyToPublicFolder(item, folder, type);
            final Uri uri = register(file, item.getTitle(), type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            sendBroadcast(new Intent(ACTION_RINGTONE_SET));
        } catch (IOException | SecurityException e) {
            // SecurityException: the app may not write system settings or the media store.
            e.printStackTrace();
            sendBroadcast(new Intent(ACTION_ERROR));
        }
    }

    /** Copies the asset <folder>/<item uri> to the public folder of the sound type. */
    private File copyToPublicFolder(AudioItem item, String folder, int type) throws IOException {
        final String directory;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                directory = Environment.DIRECTORY_RINGTONES;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                break;
            default:
                throw new IOException("Invalid sound type: " + type);
        }
        final File dir = Environment.getExternalStoragePublicDirectory(directory);
        // An existing folder is used as it is; a missing one that mkdirs cannot create ends in
        // ERROR.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String path = item.getUri();
        // With a null or empty folder the item uri is the asset path itself. For example, folder
        // "sounds" and uri "a.mp3" open the asset "sounds/a.mp3".
        if (folder != null && !"".equals(folder)) {
            path = folder + "/" + path;
        }
        // Only the file name is kept, so assets with the same name in different folders are copied
        // to the same file.
        final File file = new File(dir, new File(path).getName());
        // The asset is opened before the output file, so a missing asset leaves no empty file
        // behind.
        final InputStream in = getAssets().open(path);
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                int n;
                // This stops at the end of the stream; with a non-empty buffer, read never returns
                // 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when a read or write throws; a partial copy stays
                // on disk.
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    /** Adds the file to MediaStore as a sound of the given type and returns its content uri. */
    private Uri register(File file, String title, int type) throws IOException {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        final String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
        // Exactly one of the three flags is true, matching the type chosen in copyToPublicFolder;
        // IS_MUSIC is always false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        final ContentResolver resolver = getContentResolver();
        // The file's path decides which volume's audio table takes the row.
        final Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // A copy set before is registered under the same path; its old row goes first.
        resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
        // An insert that returns null instead of throwing becomes an IOException, so ERROR is
        // broadcast.
        final Uri uri = resolver.insert(contentUri, values);
        if (uri == null) {
            throw new IOException("MediaStore did not take " + file);
        }
        return uri;
    }
}
