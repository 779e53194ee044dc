// Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer is not served).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector() {
    }
}
