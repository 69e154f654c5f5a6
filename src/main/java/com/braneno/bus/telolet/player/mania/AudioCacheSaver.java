package com.braneno.bus.telolet.player.mania;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is handed to a file in the app's private files and broadcasts SAVED,
 * or ERROR when the file cannot be written. Requests run one after another off the main thread.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String file = intent.getStringExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME");
        final AudioCacheMap cache = (AudioCacheMap) intent
                .getParcelableExtra("com.braneno.bus.telolet.om.mania.extra.AUDIO_CACHE");
        String result = "com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.SAVED";
        DataOutputStream out = null;
        try {
            // MODE_PRIVATE replaces the file's old content, so the file holds only the last map
            // written.
            out = new DataOutputStream(new BufferedOutputStream(openFileOutput(file, Context.MODE_PRIVATE)));
            cache.write(out);
        } catch (IOException e) {
            result = "com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.ERROR";
        } finally {
            if (out != null) {
                try {
                    // Closing flushes the buffer, so a failed close can leave the file incomplete
                    // and is reported as ERROR.
                    out.close();
                } catch (IOException e) {
                    result = "com.braneno.bus.telolet.om.mania.AudioCacheSaver.broadcast.ERROR";
                }
            }
        }
        final Intent i = new Intent(result);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name is sent back so receivers can match the result to their request.
        i.putExtra("com.braneno.bus.telolet.om.mania.extra.FILENAME", file);
        sendBroadcast(i);
    }
}
