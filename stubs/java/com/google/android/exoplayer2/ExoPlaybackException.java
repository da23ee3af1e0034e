// Stand-in for ExoPlayer 2's ExoPlaybackException (not served by any registry): the error a
// player reports to its listeners, with the failure as its cause.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
