/*
 * Immutable record of one queued asset load: the owning loader, the asset path and a callback that
 * may be null.
 */
package com.braneno.bus.telolet.player.mania;

final class LoadRequest {
   final ImageLoader loader;
   final String path;
   final BitmapLoadCallback callback;

   public LoadRequest(ImageLoader loader, String path, BitmapLoadCallback callback) {
      this.loader = loader;
      this.path = path;
      this.callback = callback;
   }
}
