// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (ExoPlayer is not served): its sources read an http(s) URL
// with the given user agent.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each source opens a plain HttpURLConnection that sends only the user agent. A status outside 200
 * to 299 closes the connection and throws a plain IOException, where ExoPlayer throws its
 * InvalidResponseCodeException.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream in;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    close();
                    throw new IOException("Response code: " + code);
                }
                in = connection.getInputStream();
                uri = dataSpec.uri;
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return in.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                uri = null;
                try {
                    if (in != null) in.close();
                } finally {
                    in = null;
                    if (connection != null) connection.disconnect();
                    connection = null;
                }
            }
        };
    }
}
