package com.braneno.bus.telolet.player.mania;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads asset bitmaps on one background thread, serves cache hits synchronously and delivers other
 * results through a Handler.
 */
public class ImageLoader {
   static final String TAG = ImageLoader.class.getName();
   private final LoaderRunnable loaderRunnable;
   WeakReference contextRef;
   private Thread loaderThread;
   final Handler handler;
   final ArrayList requestQueue;
   final BitmapCache cache;

   private ImageLoader(BitmapCache cache, Context context) {
      // The Handler binds to the looper of the creating thread, so the loader must be created on a
      // thread with a looper, usually the main one.
      this.handler = new Handler();
      this.loaderRunnable = new LoaderRunnable(this, (byte) 0);
      this.contextRef = null;
      this.loaderThread = new Thread(this.loaderRunnable);
      this.cache = cache;
      this.requestQueue = new ArrayList();
      this.contextRef = new WeakReference(context);
   }

   public static ImageLoader create(Context context) {
      return new ImageLoader(new MemoryBitmapCache(), context);
   }

   /**
    * Returns a drawable right away on a live cache hit; otherwise it returns null and the result
    * arrives later through the callback.
    */
   public final BitmapDrawable loadBitmap(String assetPath, BitmapLoadCallback callback) {
      if (this.cache.contains(assetPath)) {
         Bitmap cached = this.cache.get(assetPath);
         if (cached != null) {
            return new BitmapDrawable(cached);
         }
      }

      // The worker takes requests under the queue's lock, and marks under it when it finds the
      // queue empty, so a request added here is either taken or given a new worker.
      synchronized (this.requestQueue) {
         this.requestQueue.add(new LoadRequest(this, assetPath, callback));
         // A Thread cannot be restarted, so a worker that has ended or found the queue empty is
         // replaced with a new thread over the same runnable.
         if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
         } else if (this.loaderThread.getState() == Thread.State.TERMINATED || !this.loaderRunnable.draining) {
            this.loaderThread = new Thread(this.loaderRunnable);
            this.loaderThread.start();
         }
         this.loaderRunnable.draining = true;
      }

      return null;
   }
}
