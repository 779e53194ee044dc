// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (ExoPlayer is not served).
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
