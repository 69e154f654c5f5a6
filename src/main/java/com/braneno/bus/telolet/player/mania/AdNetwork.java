package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the base class of the ad SDKs' networks: the app ships no ad SDK, so no network is
 * configured and the lifecycle calls have nothing to forward to.
 */
public abstract class AdNetwork {
    /**
     * Told when this network fails, so the fallback chain can go on.
     */
    AdFallbackListener listener;
    /**
     * True when this network was chosen as a fallback.
     */
    boolean fallback;

    /**
     * The lifecycle hooks do nothing by default, so a subclass overrides only those it needs.
     */
    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    protected abstract int getBannerViewId();

    protected abstract boolean isConfigured();

    public abstract boolean loadAd(Activity activity, ViewGroup view, AdListener listener);

    protected abstract boolean showBanner(Activity activity, View adView);
}
