/*
 * Builds and posts a "Reminder" notification whose title text and expanded text both come from the
 * "msg" extra. Tapping it opens the activity named by the filename_launcher string resource, with
 * type "Lead". On Oreo and above a high-importance channel is created first. The fixed
 * notification id 1 makes each reminder replace the previous one.
 */
package garmevo.infogeonlib.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import garmevo.infogeonlib.R;

/**
 * To manage the reminder service.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private NotificationManager mNotificationManager;
    /**
     * Used both by the builder and by the channel created on Oreo and above, so the two must stay
     * equal.
     */
    static final String NOTIFICATION_CHANNEL_ID = "22";

    @Override
    public void onReceive(Context context, Intent intent) {

        String data = intent.getStringExtra("msg");

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Reminder")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data))
                .setContentText(data)
                .setSound(alarmSound);
        mBuilder.setAutoCancel(true);
        mBuilder.build();
        Intent notifyIntent = null;
        try {
            /*Desc: Launch the launcher activity with it own functionality
             *     initiate the Launcher activity of the project */
            notifyIntent = new Intent(context, Class.forName(context.getString(R.string.filename_launcher)));
            notifyIntent.putExtra("type", "Lead");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward instead of
        // stacking a new one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        mBuilder.setContentIntent(pendingIntent);
        //Set notification channel for the Android version Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100L});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Id 1 is fixed, so a newer reminder overwrites the one still showing.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
