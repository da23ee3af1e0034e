// Stand-in for ExoPlayer 2's BandwidthMeter (not served by any registry).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
