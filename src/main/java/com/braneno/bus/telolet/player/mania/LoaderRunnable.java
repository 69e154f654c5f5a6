/*
 * Worker body that drains the image loader's queue one request at a time. A path already in the
 * cache is served through a posted callback. Otherwise the asset is decoded, cached and posted as
 * a drawable. It returns when it finds the queue empty.
 */
package com.braneno.bus.telolet.player.mania;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class LoaderRunnable implements Runnable {
	final ImageLoader loader;
	/** True from a load's request until the worker finds the queue empty; kept under the queue's lock. */
	boolean draining;

	private LoaderRunnable(ImageLoader loader) {
		this.loader = loader;
	}

	LoaderRunnable(ImageLoader loader, byte b) {
		this(loader);
	}

	@Override
	public final void run() {
		// Worker threads share this one runnable, so locking it makes a newly started worker wait
		// until an older one has left the loop.
		synchronized (this) {
			while (true) {
				final LoadRequest req;
				synchronized (loader.requestQueue) {
					// For example, with one request left, this pass sets draining true and removes
					// it; the next pass finds size 0, sets draining false and returns.
					draining = loader.requestQueue.size() > 0;
					if (!draining) {
						return;
					}
					req = (LoadRequest) loader.requestQueue.remove(0);
				}
				if (req == null) {
					return;
				}

				// check if cache already contains this bitmap
				if (loader.cache.contains(req.path) && loader.cache.get(req.path) != null) {
					loader.handler.post(new BitmapCacheRunnable(this, req));
					continue;
				}

				Context ctx = null;
				if (loader.contextRef != null) {
					ctx = (Context) loader.contextRef.get();
				}

				if (ctx != null) {
					try {
						// Assets are read only while the context is still reachable; once the
						// context is gone, the request is dropped without a callback.
						InputStream is = ctx.getResources().getAssets().open(req.path);
						try {
							Bitmap bmp = BitmapDecoder.decode(is);
							// A null decode result leaves both the cache and the callback
							// untouched.
							if (bmp != null) {
								loader.cache.put(req.path, bmp);
								// the callback runs through the loader's handler
								BitmapDrawable bmpDrawable = new BitmapDrawable(ctx.getResources(), bmp);
								loader.handler.post(new BitmapDrawableCallbackRunnable(this, req, bmpDrawable));
							}
						} finally {
							is.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
