package garmevo.infogeonlib.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import garmevo.infogeonlib.R;

public class MyNotificationManager {

    /**
     * On Android 8 and later this id must name an existing notification channel, or the
     * notification is not shown; displayNotification creates it.
     */
    public static final String CHANNEL_ID = "fitbit_learn_channel";

    private Context mCtx;
    private static MyNotificationManager mInstance;

    private MyNotificationManager(Context context) {
        mCtx = context.getApplicationContext();
    }

    /**
     * Keeps the application Context of the first caller for the life of the process; later calls reuse it and
     * ignore their own argument.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    public void displayNotification(String title, String body) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mCtx, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body);
        Intent notificationIntent = new Intent(mCtx, LauncherActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
        // notification.
        PendingIntent intent = PendingIntent.getActivity(mCtx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);
        NotificationManager mNotifyMgr = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mCtx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (mNotifyMgr != null) {
            // A fixed id of 1 means each new notification replaces the previous one.
            mNotifyMgr.notify(1, mBuilder.build());
        }
    }
}
