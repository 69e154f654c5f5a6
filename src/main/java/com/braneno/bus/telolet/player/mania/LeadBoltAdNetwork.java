package com.braneno.bus.telolet.player.mania;

/**
 * Stand-in for the LeadBolt ad network, whose SDK the app does not ship: a
 * placeholder like NoOpAdNetworkA.
 */
public final class LeadBoltAdNetwork extends NoOpAdNetworkA {
}
