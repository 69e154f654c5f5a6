/*
 * Delivers a freshly decoded drawable to the request's callback through the loader's handler,
 * skipping requests made without a callback; the drawable is passed as given rather than read
 * again from the cache.
 */
package com.braneno.bus.telolet.player.mania;

import android.graphics.drawable.BitmapDrawable;

final class BitmapDrawableCallbackRunnable implements Runnable {
   final LoaderRunnable loader;
   final LoadRequest request;
   final BitmapDrawable drawable;

   BitmapDrawableCallbackRunnable(LoaderRunnable loader, LoadRequest request, BitmapDrawable bitmapDrawable) {
      this.loader = loader;
      this.request = request;
      this.drawable = bitmapDrawable;
   }

   @Override
   public final void run() {
      if (this.request.callback != null) {
         this.request.callback.onBitmapLoaded(this.drawable);
      }
   }
}
