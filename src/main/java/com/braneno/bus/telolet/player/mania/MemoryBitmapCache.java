package com.braneno.bus.telolet.player.mania;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Soft references let the system reclaim bitmaps under memory pressure, so contains can be true
 * while get2 returns null. The loader's worker thread puts while the main thread reads, so every
 * access takes the cache's lock.
 */
public final class MemoryBitmapCache implements BitmapCache {
   private final HashMap softCache = new HashMap();

   @Override
   public final synchronized Bitmap get2(String k) {
      // Throws a NullPointerException if the key was never stored; callers check contains first.
      return (Bitmap)((SoftReference)this.softCache.get(k)).get();
   }

   @Override
   public final synchronized void put(String k, Bitmap bmp) {
      this.softCache.put(k, new SoftReference(bmp));
   }

   @Override
   public final synchronized boolean contains(String k) {
      return this.softCache.containsKey(k);
   }
}
