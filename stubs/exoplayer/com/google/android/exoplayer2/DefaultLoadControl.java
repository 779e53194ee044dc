// Stand-in for ExoPlayer 2's DefaultLoadControl (ExoPlayer is not served); the stand-in player loads a source whole.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
    public DefaultLoadControl() {
    }
}
