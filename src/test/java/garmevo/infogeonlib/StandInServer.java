package garmevo.infogeonlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import infogeonserver.Store;
import infogeonserver.StubServer;

/**
 * Test rule: starts the stand-in server (stubs/server) on a free port with a fresh store read
 * from the seed, points "infogeon.server" at it, and stops it after the test.
 *
 *   {@literal @}Rule public StandInServer server = new StandInServer();
 *   server.login("ravi@company.example", "Field2024");  // session into the app's preferences
 *   server.store().list("reports")                        // the server's data, to arrange or check
 */
public class StandInServer extends ExternalResource {
    private StubServer server;
    private String previous;
    /** The session of the last login(): "session_name=sessid" and the CSRF token. */
    public String cookie, token, uid;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        previous = System.getProperty("infogeon.server");
        System.setProperty("infogeon.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        if (previous == null) System.clearProperty("infogeon.server");
        else System.setProperty("infogeon.server", previous);
    }

    public StubServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    /**
     * Logs in through WebServiceUtil and stores the session in the "infogeon" preferences the
     * way the login screen does (Cookie, token, uid, already_login, username, password).
     */
    public void login(String username, String password) throws Exception {
        String reply = WebServiceUtil.callWebserviceLoginUser(username, password, WebServiceUtil.serverUrl() + "/infocapture/infogeon");
        if (!WebServiceUtil.responseMessageCode.equals("200")) {
            throw new IllegalStateException("login refused: " + WebServiceUtil.responseMessageCode + " " + reply);
        }
        JSONObject json = new JSONObject(reply);
        cookie = json.getString("session_name") + "=" + json.getString("sessid");
        token = json.getString("token");
        uid = json.getJSONObject("user").getString("uid");
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit();
        editor.putString("Cookie", cookie).putString("token", token).putString("uid", uid)
                .putBoolean("already_login", true).putString("username", username).commit();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on (8 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }
}
