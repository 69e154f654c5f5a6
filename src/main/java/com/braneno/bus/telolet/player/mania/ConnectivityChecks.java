package com.braneno.bus.telolet.player.mania;

import android.os.Environment;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Checks the cache work needs before it starts; its callers hold no Context, so these look at
 * the network interfaces and the external storage state directly.
 */
final class ConnectivityChecks {
    private ConnectivityChecks() {
    }

    /** True when a network interface other than loopback is up. */
    static boolean isConnected() {
        try {
            // May return null when the device has no interfaces, hence the null check in the loop.
            final Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                final NetworkInterface networkInterface = all.nextElement();
                // An interface that is up says nothing about reaching the internet; this only
                // tells a fully offline device apart.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) return true;
            }
        } catch (SocketException e) {
            // No interface can be listed: treated as offline.
        }
        return false;
    }

    /** The cache folder lies on external storage: it can be read while that is mounted. */
    static boolean canReadCache() {
        final String state = Environment.getExternalStorageState();
        // Read-only media still lets cached files be read for playback.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Files can be downloaded into the cache folder only while external storage is writable. */
    static boolean canWriteCache() {
        // MEDIA_MOUNTED_READ_ONLY is left out here, since writing a download would fail.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
