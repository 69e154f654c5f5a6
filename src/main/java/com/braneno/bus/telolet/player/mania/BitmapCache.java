package com.braneno.bus.telolet.player.mania;

import android.graphics.Bitmap;

/**
 * String-keyed bitmap cache used by ImageLoader.
 */
public interface BitmapCache {
   Bitmap get2(String k);

   void put(String k, Bitmap bmp);

   boolean contains(String k);
}
