package com.braneno.bus.telolet.player.mania;

/**
 * The owner that a TrackInfo is created for; it holds nothing of its own.
 */
final class TrackInfoSource {
}
