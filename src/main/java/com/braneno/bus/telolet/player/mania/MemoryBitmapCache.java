package com.braneno.bus.telolet.player.mania;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Soft references let the system reclaim bitmaps under memory pressure, so contains can be true
 * while get returns null. The loader's worker thread puts while the main thread reads, so every
 * access takes the cache's lock.
 */
public final class MemoryBitmapCache implements BitmapCache {
   private final HashMap softCache = new HashMap();

   @Override
   public final synchronized Bitmap get(String key) {
      // Throws a NullPointerException if the key was never stored; callers check contains first.
      return (Bitmap)((SoftReference)this.softCache.get(key)).get();
   }

   @Override
   public final synchronized void put(String key, Bitmap bmp) {
      this.softCache.put(key, new SoftReference(bmp));
   }

   @Override
   public final synchronized boolean contains(String key) {
      return this.softCache.containsKey(key);
   }
}
