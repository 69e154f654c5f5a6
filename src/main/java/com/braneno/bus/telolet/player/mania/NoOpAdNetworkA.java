/*
 * Ad network placeholder that reports itself unconfigured, gives banner view id 0, and refuses
 * every load and show by returning false. The class is not final, but its methods are.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NoOpAdNetworkA extends AdNetwork {
    @Override
    protected final int getBannerViewId() {
        return 0;
    }

    @Override
    protected final boolean isConfigured() {
        return false;
    }

    @Override
    public final boolean loadAd(Activity activity, ViewGroup view, AdListener listener) {
        return false;
    }

    @Override
    protected final boolean showBanner(Activity activity, View adView) {
        return false;
    }
}
