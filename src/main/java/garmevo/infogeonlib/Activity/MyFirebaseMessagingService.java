/*
 * Handles incoming Firebase data messages. It converts the data map to JSON and takes the
 * "message" value as the text. It then saves a NotificationDataBean with the optional nid,
 * entity_id and entity_type and the current Unix time to the local database. Finally it shows a
 * notification through the MyNotificationManager singleton, with that text as the title and an
 * empty body. Any exception is printed, and the message is then dropped.
 */
package garmevo.infogeonlib.Activity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.NotificationDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;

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
                // getString throws when "message" is absent, which skips both the save and the
                // display. The optString calls below give "" for missing keys instead.
                String title = json.getString("message");
                // kept for the notifications list (entity_id / entity_type say what a tap opens)
                NotificationDataBean notification = new NotificationDataBean();
                notification.setNid(json.optString("nid"));
                notification.setEntity_id(json.optString("entity_id"));
                notification.setEntity_type(json.optString("entity_type"));
                notification.setMessage(title);
                notification.setCreated_date(InfogeonUtil.getUnixTime());
                new InfogeonDatabaseHandler(this).insertNotificationData(notification);
                MyNotificationManager.getInstance(this).displayNotification(title, "");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
