/*
 * Runs as a foreground service that shows a "Recording.." notification for as long as it is
 * started. Tapping the notification reopens the activity chosen by the "classType" extra. Nothing
 * binds to it, and START_NOT_STICKY means the system does not restart it after killing it.
 */
package garmevo.infogeonlib.Activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import garmevo.infogeonlib.R;

public class VoiceForegroundService extends Service {

    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Values 1 to 4 select the matching form activity. Any other value, including a missing
        // extra (0), opens LauncherActivity.
        int classType = intent.getIntExtra("classType", 0);
        createNotificationChannel();

        String appName = getResources().getString(R.string.app_name);

        Intent notificationIntent;
        if (classType == 1) {
            notificationIntent = new Intent(this, OnDemandFromActivity.class);
        } else if (classType == 2) {
            notificationIntent = new Intent(this, OnDemandFromBranchActivity.class);
        } else if (classType == 3) {
            notificationIntent = new Intent(this, SalesCaptureFormActivity.class);
        } else if (classType == 4) {
            notificationIntent = new Intent(this, SalesCaptureBranchFormActivity.class);
        } else {
            notificationIntent = new Intent(this, LauncherActivity.class);
        }

        // These flags bring an existing instance of the target activity back to the top instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras on each start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(appName)
                .setContentText("Recording..")
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(pendingIntent)
                .build();
        // Notification id 1 is reused on every start, so repeated starts update the same
        // notification instead of adding new ones.
        startForeground(1, notification);


        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service, so it returns no binder.
        return null;
    }

    private void createNotificationChannel() {
        // Android 8.0 and later require a channel before a notification can be posted. Creating a
        // channel that already exists with the same id is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

}
