package com.braneno.bus.telolet.player.mania;

/**
 * Stand-in for the ad network of fallback slot 6, whose SDK the app does not ship: a
 * placeholder like NoOpAdNetworkA.
 */
public final class FallbackNetwork6 extends NoOpAdNetworkA {
}
