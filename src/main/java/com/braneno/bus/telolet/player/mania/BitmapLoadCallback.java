/*
 * Receives the drawable once an asynchronous bitmap load finishes.
 */
package com.braneno.bus.telolet.player.mania;

import android.graphics.drawable.BitmapDrawable;

public interface BitmapLoadCallback {
   void onBitmapLoaded(BitmapDrawable bmp);
}
