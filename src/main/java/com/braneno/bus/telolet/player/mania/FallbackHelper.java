package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.content.Intent;

/**
 * Ways to set a wallpaper when the "set as" chooser is not there. The app bundles no "set as"
 * handler of its own, so the gallery falls back to WallpaperManager.
 */
final class FallbackHelper {
	
	private FallbackHelper() {
	}
	
	/** Whether a device before API 9 still offers ATTACH_DATA; none is known to. */
	static boolean supportsSetAs() {
		// Always false, so callers take the WallpaperManager path.
		return false;
	}
	
	/** Whether runFallback should be used instead of WallpaperManager. */
	static boolean hasFallback() {
		// Always false as well, so runFallback is not chosen over WallpaperManager.
		return false;
	}
	
	/** Opens the system's wallpaper picker. */
	static void runFallback(Activity activity) {
		// The chooser lists every wallpaper picker; a null title uses the system's default.
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
	}
}
