// Stand-in for ExoPlayer 2's DefaultRenderersFactory (ExoPlayer is not served).
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
