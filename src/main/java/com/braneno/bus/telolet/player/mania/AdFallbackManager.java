/*
 * Keeps one instance per ad network in static fields and forwards the host activity's create,
 * resume and pause callbacks, in a fixed order, to each instance that exists. As the fallback
 * listener it also keeps a static position in the fallback order. resetFallbackIndex sets that
 * position to zero, and loadNextFallbackNetwork advances it each time a banner is given. When a
 * network is chosen, it is marked as a fallback reporting to this manager and its banner is shown
 * in the matching child view. All state is static, so every instance of the manager shares the
 * same networks and the same index.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {
    static {
        flagA = false;
        flagB = false;
        valueC = -1;
        valueD = -1;
        valueE = -1;
        valueF = -1;
        valueG = -1;
        valueH = -1;
        valueI = 0;
        valueJ = -1;
        valueK = -1;
        valueL = -1;
        valueM = -1;
        valueN = -1;
        valueO = -1;
        valueP = -1;
        valueQ = -1;
        valueR = -1;
        valueS = -1;
        valueT = -1;
        valueU = -1;
        valueV = -1;
        valueW = -1;
        valueX2 = -1;
        valueY = -1;
        valueZ = -1;
        valueUpperA = -1;
        valueUpperB = -1;
        valueUpperC = -1;
        valueUpperD = -1;
        valueUpperE = -1;
        valueUpperF = -1;
        flagG = false;
        // With flagA false the first argument is 0, so maxIndex is max(0, 9) = 9; with flagA true
        // it would be max(1, 9), still 9, which is the inclusive upper bound of the indexes
        // searched per call.
        maxIndex = Math.max(AdFallbackManager.flagA ? 1 : 0, 9);
    }

    /**
     * Each null check skips a network that was never created, so calling this before any network
     * exists does nothing; networks receive the callback in this order, with leadBoltNetwork
     * between network6 and network7.
     */
    static void dispatchCreate(Activity activity) {
        if (network1 != null) {
            network1.onCreate(activity);
        }
        if (network2 != null) {
            network2.onCreate(activity);
        }
        if (network3 != null) {
            network3.onCreate(activity);
        }
        if (network4 != null) {
            network4.onCreate(activity);
        }
        if (network5 != null) {
            network5.onCreate(activity);
        }
        if (network6 != null) {
            network6.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (network7 != null) {
            network7.onCreate(activity);
        }
        if (network8 != null) {
            network8.onCreate(activity);
        }
        if (network9 != null) {
            network9.onCreate(activity);
        }
        if (network10 != null) {
            network10.onCreate(activity);
        }
        if (network11 != null) {
            network11.onCreate(activity);
        }
        if (network12 != null) {
            network12.onCreate(activity);
        }
        if (network13 != null) {
            network13.onCreate(activity);
        }
        if (network14 != null) {
            network14.onCreate(activity);
        }
    }

    static void checkResumeNetworks() {
        if (network1 != null) {
            network1.getClass();
        }
        if (network2 != null) {
            network2.getClass();
        }
        if (network3 != null) {
            network3.getClass();
        }
        if (network4 != null) {
            network4.getClass();
        }
        if (network5 != null) {
            network5.getClass();
        }
        if (network6 != null) {
            network6.getClass();
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.getClass();
        }
        if (network7 != null) {
            network7.getClass();
        }
        if (network8 != null) {
            network8.getClass();
        }
        if (network9 != null) {
            network9.getClass();
        }
        if (network10 != null) {
            network10.getClass();
        }
        if (network11 != null) {
            network11.getClass();
        }
        if (network12 != null) {
            network12.getClass();
        }
        if (network13 != null) {
            network13.getClass();
        }
        if (network14 != null) {
            network14.getClass();
        }
    }

    /**
     * Same null-skipping walk and order as dispatchCreate, passing the resumed activity to each
     * existing network's onResume.
     */
    static void dispatchResume(Activity activity) {
        if (network1 != null) {
            network1.onResume(activity);
        }
        if (network2 != null) {
            network2.onResume(activity);
        }
        if (network3 != null) {
            network3.onResume(activity);
        }
        if (network4 != null) {
            network4.onResume(activity);
        }
        if (network5 != null) {
            network5.onResume(activity);
        }
        if (network6 != null) {
            network6.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (network7 != null) {
            network7.onResume(activity);
        }
        if (network8 != null) {
            network8.onResume(activity);
        }
        if (network9 != null) {
            network9.onResume(activity);
        }
        if (network10 != null) {
            network10.onResume(activity);
        }
        if (network11 != null) {
            network11.onResume(activity);
        }
        if (network12 != null) {
            network12.onResume(activity);
        }
        if (network13 != null) {
            network13.onResume(activity);
        }
        if (network14 != null) {
            network14.onResume(activity);
        }
    }

    static void checkPauseNetworks() {
        if (network1 != null) {
            network1.getClass();
        }
        if (network2 != null) {
            network2.getClass();
        }
        if (network3 != null) {
            network3.getClass();
        }
        if (network4 != null) {
            network4.getClass();
        }
        if (network5 != null) {
            network5.getClass();
        }
        if (network6 != null) {
            network6.getClass();
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.getClass();
        }
        if (network7 != null) {
            network7.getClass();
        }
        if (network8 != null) {
            network8.getClass();
        }
        if (network9 != null) {
            network9.getClass();
        }
        if (network10 != null) {
            network10.getClass();
        }
        if (network11 != null) {
            network11.getClass();
        }
        if (network12 != null) {
            network12.getClass();
        }
        if (network13 != null) {
            network13.getClass();
        }
        if (network14 != null) {
            network14.getClass();
        }
    }

    /**
     * Mirrors dispatchResume for onPause; a network created after the last resume still receives
     * this pause even though it never saw that resume.
     */
    static void dispatchPause(Activity activity) {
        if (network1 != null) {
            network1.onPause(activity);
        }
        if (network2 != null) {
            network2.onPause(activity);
        }
        if (network3 != null) {
            network3.onPause(activity);
        }
        if (network4 != null) {
            network4.onPause(activity);
        }
        if (network5 != null) {
            network5.onPause(activity);
        }
        if (network6 != null) {
            network6.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (network7 != null) {
            network7.onPause(activity);
        }
        if (network8 != null) {
            network8.onPause(activity);
        }
        if (network9 != null) {
            network9.onPause(activity);
        }
        if (network10 != null) {
            network10.onPause(activity);
        }
        if (network11 != null) {
            network11.onPause(activity);
        }
        if (network12 != null) {
            network12.onPause(activity);
        }
        if (network13 != null) {
            network13.onPause(activity);
        }
        if (network14 != null) {
            network14.onPause(activity);
        }
    }

    /**
     * Every network field is static and starts null, and the dispatch methods skip a field until
     * some code assigns it.
     */
    private static FallbackNetwork1 network1;
    private static FallbackNetwork2 network2;
    private static FallbackNetwork3 network3;
    private static FallbackNetwork4 network4;
    private static NoOpAdNetworkA network5;
    private static FallbackNetwork6 network6;
    /**
     * This network field is the one the code here fills: it is created on first selection in
     * loadNextFallbackNetwork and reused after that.
     */
    private static LeadBoltAdNetwork leadBoltNetwork;
    private static FallbackNetwork7 network7;
    private static NoOpAdNetworkD network8;
    private static FallbackNetwork9 network9;
    private static NoOpAdNetworkE network10;
    private static FallbackNetwork11 network11;
    private static NoOpAdNetworkC network12;
    private static NoOpAdNetworkB network13;
    private static FallbackNetwork14 network14;
    /**
     * Shared position in the fallback order: zero after resetFallbackIndex, and raised by one at
     * the start of each loadNextFallbackNetwork call that receives a non-null banner.
     */
    private static int currentFallbackIndex;
    /**
     * Final and false from the static block; it feeds the maxIndex computation and is also
     * required for the leadBoltNetwork selection in loadNextFallbackNetwork.
     */
    private static final boolean flagA;
    private static final boolean flagB;
    private static int valueC;
    private static int valueD;
    private static int valueE;
    private static int valueF;
    private static int valueG;
    private static int valueH;
    private static int valueI;
    private static int valueJ;
    private static int valueK;
    private static int valueL;
    private static int valueM;
    private static int valueN;
    private static int valueO;
    private static int valueP;
    private static int valueQ;
    private static int valueR;
    private static int valueS;
    private static int valueT;
    private static int valueU;
    private static int valueV;
    private static int valueW;
    private static int valueX2;
    private static int valueY;
    private static int valueZ;
    private static int valueUpperA;
    private static int valueUpperB;
    private static int valueUpperC;
    private static int valueUpperD;
    private static int valueUpperE;
    private static int valueUpperF;
    private static boolean flagG;
    /**
     * Final and set only in the static block, after flagA, because its value depends on flagA.
     */
    private static final int maxIndex;

    static void noop() {
    }

    @Override
    public final void resetFallbackIndex() {
        // Returns the sequence to its start, so the next loadNextFallbackNetwork call stores and
        // searches from index 0 + 1 = 1.
        currentFallbackIndex = 0;
    }

    @Override
    public final void loadNextFallbackNetwork(Activity activity, View banner) {
        // A null banner makes the whole call do nothing; the index is not advanced either.
        if (banner != null) {
            AdNetwork nextNetwork = null;
            // The index is stored before the search, so a call that selects nothing still moves
            // the position on; from 0 the search covers 1 through maxIndex, which is 9.
            int i = currentFallbackIndex + 1;
            currentFallbackIndex = i;
            for (; i <= maxIndex; i++) {
                if (flagA && i == -1) {
                    currentFallbackIndex = i;
                    // The network is created on first need and kept in the static field, so later
                    // selections and the lifecycle dispatch methods reach the same instance.
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltAdNetwork();
                    }
                    nextNetwork = leadBoltNetwork;
                    break;
                }
            }
            if (nextNetwork != null) {
                // The listener and the fallback mark are set before showBanner is called below, so
                // the network already carries them when asked to show.
                nextNetwork.listener = this;
                nextNetwork.fallback = true;
            }
            if (nextNetwork != null) {
                // The banner's child view is looked up by the network's own view id; if the layout
                // has no such view nothing is shown, but the index stays advanced.
                View bannerView = ViewUtils.findView(banner, nextNetwork.getBannerViewId());
                if (bannerView != null) {
                    nextNetwork.showBanner(activity, bannerView);
                }
            }
        }
    }
}
