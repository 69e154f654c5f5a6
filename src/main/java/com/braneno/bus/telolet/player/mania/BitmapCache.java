/*
 * String-keyed bitmap store that the image loader fills and reads.
 */
package com.braneno.bus.telolet.player.mania;

import android.graphics.Bitmap;

public interface BitmapCache {
   Bitmap get(String key);

   void put(String key, Bitmap bmp);

   boolean contains(String key);
}
