// Stand-in for ExoPlayer 2's TrackSelectionArray (com.google.android.exoplayer2, not served by any registry): a type the
// listener callbacks carry; this player over MediaPlayer reports none.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
