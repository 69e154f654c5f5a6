package com.braneno.bus.telolet.player.mania;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map from a file in the app's private files and broadcasts LOADED with it, or
 * ERROR when the file cannot be read. A file not written yet loads as an empty map, so the
 * service still takes that file as its current one and saves to it later.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The same name goes back in the result broadcast, so the receiver can tell which file was
        // loaded.
        final String file = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");
        AudioCacheMap cache = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(openFileInput(file)));
            cache = AudioCacheMap.read(in);
        } catch (FileNotFoundException e) {
            cache = new AudioCacheMap();
        } catch (IOException | IllegalArgumentException e) {
            // A short file or an unknown state name.
            cache = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Everything needed was read already.
                }
            }
        }
        // ERROR carries only the file name; LOADED also carries the map as a Parcelable extra.
        final Intent i = new Intent(cache != null
                ? "com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.LOADED"
                : "com.braneno.bus.telolet.om.mania.AudioCacheLoader.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME", file);
        if (cache != null) i.putExtra("com.braneno.bus.telolet.om.mania.extra.AUDIO_CACHE", cache);
        sendBroadcast(i);
    }
}
