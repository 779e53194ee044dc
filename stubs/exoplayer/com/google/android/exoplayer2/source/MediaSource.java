// Stand-in for ExoPlayer 2's MediaSource (ExoPlayer is not served): where the player reads its media.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {
    Uri getUri();

    DataSource.Factory getDataSourceFactory();
}
