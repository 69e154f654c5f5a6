package com.braneno.bus.telolet.player.mania;

import android.os.Build;

/**
 * What the device can do, asked once per screen.
 */
final class DeviceCapabilities {
	
	private DeviceCapabilities() {
	}
	
	/** WallpaperManager arrived with API 5; older devices get no wallpaper entry. */
	static boolean isWallpaperUnsupported() {
		// Compared as numbers: API 4 returns true, API 5 and later return false.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
