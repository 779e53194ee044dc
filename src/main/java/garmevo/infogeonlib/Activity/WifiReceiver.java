package garmevo.infogeonlib.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts the ConnectionPushDataToSever service when a broadcast is received.
 * On Android 7.0 and lower the service is also started as a wakeful service.
 */
public class WifiReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(),
                ConnectionPushDataToSever.class.getName());

        // startService throws IllegalStateException where background starts are not allowed; that
        // failure is ignored.
        try {
            context.startService(new Intent(context, ConnectionPushDataToSever.class));
        } catch (IllegalStateException ex) {
        }

        // On Android 7.0 and lower the service is started again as wakeful, holding a wake lock
        // until it completes the intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            startWakefulService(context, (intent.setComponent(comp)));
        }

}
}
