package garmevo.infogeonlib.Activity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {


            if (remoteMessage.getData() != null) {
                Map<String, String> data = remoteMessage.getData();
                JSONObject json = new JSONObject(data);
                remoteMessage.getMessageType();
                // Expects a "message" key in the data payload. Without it getString throws, the
                // catch below swallows the error, and no notification is shown.
                String title = json.getString("message");
                MyNotificationManager.getInstance(this).displayNotification(title, "");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
