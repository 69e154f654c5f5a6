/*
 * Runnable that starts a given animation on a view only when the view is still reachable, the
 * animation is non-null and the view is not GONE; the view is held weakly so a queued run doesn't
 * keep it alive.
 */
package com.braneno.bus.telolet.player.mania;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View visibleView = (View) viewRef.get();
        Animation anim = animation;
        if (visibleView != null && anim != null && visibleView.getVisibility() != View.GONE) {
            visibleView.startAnimation(anim);
        }
    }
}
