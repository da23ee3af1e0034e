// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served by any registry): MediaPlayer
// measures nothing, so it carries nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
