package com.braneno.bus.telolet.player.mania;

/**
 * Stand-in for the ad network of fallback slot 11, whose SDK the app does not ship: a
 * placeholder like NoOpAdNetworkA.
 */
public final class FallbackNetwork11 extends NoOpAdNetworkA {
}
