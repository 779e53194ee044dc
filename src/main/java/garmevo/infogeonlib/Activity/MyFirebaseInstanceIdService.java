/*
 * Logs the refreshed Firebase registration token under the tag "MyRefreshedToken" whenever a token
 * refresh is reported.
 */
package garmevo.infogeonlib.Activity;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyRefreshedToken", refreshToken);
    }
}
