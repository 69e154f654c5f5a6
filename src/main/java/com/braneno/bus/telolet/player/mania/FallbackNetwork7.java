package com.braneno.bus.telolet.player.mania;

/**
 * Stand-in for the ad network of fallback slot 7, whose SDK the app does not ship: a
 * placeholder like NoOpAdNetworkA.
 */
public final class FallbackNetwork7 extends NoOpAdNetworkA {
}
