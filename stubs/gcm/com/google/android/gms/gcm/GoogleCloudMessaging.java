// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm is not served).
// register() hands out a registration id for the sender, as the GCM service would; with no
// network it fails with the service's "SERVICE_NOT_AVAILABLE" IOException.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Blocking; call it off the main thread. */
    public String register(String... senderIds) throws IOException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        if (senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return String.join(",", senderIds) + ":" + context.getPackageName() + ":"
                + UUID.randomUUID().toString().replace("-", "");
    }
}
