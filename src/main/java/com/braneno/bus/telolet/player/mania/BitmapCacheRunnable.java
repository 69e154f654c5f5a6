/*
 * Posted to the loader's handler when the worker finds a path already cached. It reads the cache
 * again when it runs and calls back only if the request has a callback and the bitmap is still
 * there, since the entry can be gone by then.
 */
package com.braneno.bus.telolet.player.mania;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class BitmapCacheRunnable implements Runnable {
   final LoaderRunnable loader;
   final LoadRequest request;

   BitmapCacheRunnable(LoaderRunnable loader, LoadRequest request) {
      this.loader = loader;
      this.request = request;
   }

   @Override
   public final void run() {
      if (this.request.callback != null) {
         Bitmap cached = this.loader.loader.cache.get(this.request.path);
         if (cached != null) {
            this.request.callback.onBitmapLoaded(new BitmapDrawable(cached));
         }
      }

   }
}
