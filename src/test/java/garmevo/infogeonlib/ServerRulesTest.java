/*
 * Checks the web-service rules the sync relies on by calling WebServiceUtil against StubServer,
 * which the StandInServer rule starts for each test and points "infogeon.server" at. After each
 * call the test reads the static WebServiceUtil.responseMessageCode for that call's status.
 * Authenticated calls use the cookie and token that the rule's login() stored. The rules covered
 * are login refusal, session and token checks, report lists by last-pulled time, and profile
 * picture upload.
 */
package garmevo.infogeonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import infogeonserver.Store;

/** The rules the sync rests on, through WebServiceUtil against the running stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aBadPasswordIsRefusedAndCallsNeedTheSessionOfAGoodOne() throws Exception {
        String base = WebServiceUtil.serverUrl() + "/infocapture/infogeon";
        WebServiceUtil.callWebserviceLoginUser("ravi@company.example", "wrong", base);
        assertEquals("401", WebServiceUtil.responseMessageCode);

        server.login("ravi@company.example", "Field2024");
        // The session cookie is valid but the token is wrong: 401, while an unknown session with
        // the right token is 403.
        WebServiceUtil.callWebServicesUserProfile(server.cookie, "not-the-token");
        assertEquals("401", WebServiceUtil.responseMessageCode);
        WebServiceUtil.callWebServicesUserProfile("SESSx=unknown", server.token);
        assertEquals("403", WebServiceUtil.responseMessageCode);
        JSONObject profile = new JSONObject(WebServiceUtil.callWebServicesUserProfile(server.cookie, server.token));
        assertEquals("200", WebServiceUtil.responseMessageCode);
        assertEquals("Ravi", profile.getJSONObject("user_attributes").getString("first_name"));
    }

    @Test
    public void aListBringsOnlyWhatChangedAfterTheLastPulledTime() throws Exception {
        server.login("ravi@company.example", "Field2024");
        // A last-pulled time of "0" returns every report the user's groups may see.
        JSONArray all = new JSONArray(WebServiceUtil.callWebServiceReportList(server.cookie, server.token, "0"));
        assertEquals(3, all.length()); // the forms of ravi's groups only
        String now = String.valueOf(Store.now());
        // Nothing changed after the current server time, so the reply is an empty JSON array.
        assertEquals("[]", WebServiceUtil.callWebServiceReportList(server.cookie, server.token, now));

        Map<String, Object> report = server.store().find("reports", "rid", 2);
        report.put("title", "Competitor Sighting (new)");
        // Marking the change one second after the time passed makes this report the only one newer
        // than it.
        report.put("_changed", Store.now() + 1);
        JSONArray changed = new JSONArray(WebServiceUtil.callWebServiceReportList(server.cookie, server.token, now));
        assertEquals(1, changed.length());
        assertEquals("Competitor Sighting (new)", changed.getJSONObject(0).getString("title"));
    }

    @Test
    public void anUploadedProfilePictureShowsInTheNextProfile() throws Exception {
        server.login("ravi@company.example", "Field2024");
        String before = new JSONObject(WebServiceUtil.callWebServicesUserProfile(server.cookie, server.token)).getString("user_pic");
        String reply = WebServiceUtil.callProfileImageUploadWebservice(new byte[]{1, 2, 3}, "png", server.cookie, server.token);
        assertEquals("200", WebServiceUtil.responseMessageCode);
        String uploaded = new JSONObject(reply).getString("user_pic");
        assertNotEquals(before, uploaded);
        assertEquals(uploaded, new JSONObject(WebServiceUtil.callWebServicesUserProfile(server.cookie, server.token)).getString("user_pic"));
        assertTrue(uploaded.startsWith(WebServiceUtil.serverUrl() + "/files/"));
        // The file name after the last '/' of the picture URL is enough to fetch the image again.
        assertFalse(WebServiceUtil.callGetImageUrl(server.cookie, server.token, uploaded.substring(uploaded.lastIndexOf('/') + 1)).isEmpty());
    }
}
