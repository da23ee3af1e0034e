// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served by any registry): keeps the
// context the media is opened with.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public final Context context;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
    }
}
