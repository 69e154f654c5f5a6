package com.braneno.bus.telolet.player.mania;

/**
 * Stand-in for an ad SDK's banner listener, which loadAd hands to the network; no network here
 * loads an ad, so nothing is ever reported to it.
 */
public interface AdListener {
}
