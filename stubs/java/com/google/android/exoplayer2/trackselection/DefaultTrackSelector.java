// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served by any registry): MediaPlayer picks
// the tracks itself, so it carries nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
