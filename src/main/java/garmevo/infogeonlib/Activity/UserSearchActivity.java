/*
 * Loads the company's users from the server in a background task, keeps the full list in userList,
 * and shows a filtered subset that follows the search text. The same response fills static maps
 * (groups, reverse groups, roles, approval flag) that the invite screens read, while allAttributes
 * is passed to InviteUserActivity as an extra. The invite button clears the static invite state
 * before opening the invite flow. An intent that comes back with isFromBack set and no action
 * performed redisplays the list it carries instead of fetching again.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Admin's user list (drawer "Users"): the company's users from the server, searched by name,
 * email or mobile number, and the way into InviteUserActivity. It also holds the invite flow's
 * shared state: the groups, roles and approval rule read with the list, and the new user's details
 * and choices that InviteFragmentOne/Two fill and InviteFragmentThree posts.
 */
public class UserSearchActivity extends AppCompatActivity {

    /**
     * loadList reads isFromBack and actionPerformed: a return with isFromBack = 1 and
     * actionPerformed = 0 skips the network fetch.
     */
    static int isFromBack, isScrollTask, isFromInvite, actionPerformed;
    /**
     * Stays "0" until the server response supplies a value. A missing key also gives "0".
     */
    static String approvalReqd = "0";
    static HashMap<String, String> groups = new HashMap<String, String>();
    /**
     * Maps group name to gid. If two groups share a name, the one iterated last wins.
     */
    static HashMap<String, String> groupsValueAsKey = new HashMap<String, String>();
    static HashMap<String, String> roles = new HashMap<String, String>();
    /**
     * These hold the groups picked during an invite. They are replaced with fresh objects each
     * time a new invite starts.
     */
    static SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    static ArrayList<String> grpsArray = new ArrayList<String>();
    static String countryCode = "", emailId = "", mobNo = "", fName = "", lastname = "";
    static JSONObject jsonObjectParent = new JSONObject();
    static HashMap<String, String> attributesForSubmission = new HashMap<String, String>();

    /**
     * Maps attribute name to its key-to-label map. It is rebuilt on each successful load and
     * handed to the invite screen.
     */
    HashMap<String, HashMap<String, String>> allAttributes = new HashMap<String, HashMap<String, String>>();
    ArrayList<UserListItemBean> userList = new ArrayList<UserListItemBean>();
    /**
     * The users currently shown. Row i of the adapter describes filteredList element i, because
     * showList builds both from the same list in order.
     */
    ArrayList<UserListItemBean> filteredList = new ArrayList<UserListItemBean>();
    ArrayAdapter<String> adapter;
    ListView listView;
    EditText search;
    TextView emptyView, inviteUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Users");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.user_listview);
        search = (EditText) findViewById(R.id.ed_user_search);
        emptyView = (TextView) findViewById(R.id.empty_view);
        inviteUser = (TextView) findViewById(R.id.invite_user);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke against the in-memory userList, with no
                // network call.
                filter(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        inviteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a new invite starts with empty details and no groups picked
                fName = lastname = emailId = mobNo = countryCode = "";
                grpsArray = new ArrayList<String>();
                sparseBooleanArray = new SparseBooleanArray();
                jsonObjectParent = new JSONObject();
                attributesForSubmission = new HashMap<String, String>();
                InviteFragmentOne.resetDetails();
                // Reset so that returning without sending is treated as nothing done, and the old
                // list can be reused.
                actionPerformed = 0;
                Intent intent = new Intent(UserSearchActivity.this, InviteUserActivity.class);
                // HashMap and ArrayList are Serializable, so both can go as intent extras. The
                // invite screen can send filteredList back for redisplay.
                intent.putExtra("allAttributes", allAttributes);
                intent.putExtra("filteredlist", filteredList);
                startActivity(intent);
            }
        });

        loadList(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an already running instance takes the same path as the launch
        // intent.
        loadList(intent);
    }

    private void loadList(Intent intent) {
        // Null when the intent has no such extra, which forces a fresh fetch.
        ArrayList<UserListItemBean> back = (ArrayList<UserListItemBean>) intent.getSerializableExtra("filteredlist");
        // back from the invite screen with nothing sent: show the list as it was left
        if (isFromBack == 1 && back != null && actionPerformed == 0) {
            // The flag is used up here, so the next intent fetches again unless the invite flow
            // sets it again.
            isFromBack = 0;
            showList(back);
            return;
        }
        // Both flags are cleared before fetching, so a stale back state cannot affect a later
        // return.
        isFromBack = 0;
        actionPerformed = 0;
        if (InfogeonUtil.isOnline(this)) {
            new getUserListAsyncTask().execute();
        } else {
            InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
        }
    }

    private void showList(ArrayList<UserListItemBean> list) {
        // Copied, so later changes to the list passed in do not change what is held as shown.
        filteredList = new ArrayList<UserListItemBean>(list);
        adapter.clear();
        for (UserListItemBean user : list) {
            // Each row is two lines: "First Last" on the first, then email and mobile number
            // separated by two spaces.
            adapter.add(user.getFirstName() + " " + user.getLastName() + "\n" + user.getEmail() + "  " + user.getMobileNo());
        }
        adapter.notifyDataSetChanged();
    }

    private void filter(String word) {
        // An empty or all-space query becomes "", which every user's text contains, so the whole
        // list shows.
        word = word.trim().toLowerCase();
        ArrayList<UserListItemBean> hits = new ArrayList<UserListItemBean>();
        for (UserListItemBean user : userList) {
            // All fields are joined by spaces, so a query that spans first and last name matches:
            // "jo sm" finds "Jo Smith".
            String text = (user.getFirstName() + " " + user.getLastName() + " " + user.getEmail() + " " + user.getMobileNo()).toLowerCase();
            if (text.contains(word)) {
                hits.add(user);
            }
        }
        showList(hits);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** GET user_list: {"approval_required","users":[...],"groups":{gid:name},"roles":{rid:name},"attributes":{name:{key:label}}} */
    private class getUserListAsyncTask extends AsyncTask<String, Integer, String> {

        ArrayList<UserListItemBean> loaded;

        @Override
        protected String doInBackground(String... params) {
            // An empty string means a failure with no status code. onPostExecute treats anything
            // but "200" as an error.
            String rCode = "";
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                // The preferences are read only for the uid in the log line below.
                SharedPreferences sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);
                HashMap<String, String> tokenCookie = InfogeonUtil.getCookieToken(UserSearchActivity.this);
                HttpGet httpGet = new HttpGet(WebServiceUtil.serverUrl() + "/infocapture/user_list");
                // The CSRF token and session cookie come from the stored login, and both are
                // needed for the request to be authorised.
                httpGet.setHeader("X-CSRF-Token", tokenCookie.get("token"));
                httpGet.setHeader("Cookie", tokenCookie.get("Cookie"));
                HttpResponse response = client.execute(httpGet);
                rCode = String.valueOf(response.getStatusLine().getStatusCode());
                String responseString = EntityUtils.toString(response.getEntity()).trim();
                System.out.println("user_list " + rCode + " for uid " + sharedPreferences.getString("uid", ""));
                // For a non-200 status the body is not parsed and the static maps keep their
                // earlier values.
                if (!rCode.equals("200")) {
                    return rCode;
                }
                JSONObject reply = new JSONObject(responseString);
                // The static maps are written here on the background thread, before the list
                // reaches the screen.
                approvalReqd = reply.optString("approval_required", "0");
                groups = toMap(reply.optJSONObject("groups"));
                // The reverse map is rebuilt from scratch, so groups that were removed do not
                // linger.
                groupsValueAsKey = new HashMap<String, String>();
                for (String key : groups.keySet()) {
                    groupsValueAsKey.put(groups.get(key), key);
                }
                roles = toMap(reply.optJSONObject("roles"));
                allAttributes = new HashMap<String, HashMap<String, String>>();
                JSONObject attributes = reply.optJSONObject("attributes");
                if (attributes != null) {
                    Iterator<String> names = attributes.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        allAttributes.put(name, toMap(attributes.optJSONObject(name)));
                    }
                }
                // loaded is set only on this path, and onPostExecute reads it only after a "200"
                // result.
                loaded = new ArrayList<UserListItemBean>();
                JSONArray users = reply.optJSONArray("users");
                for (int i = 0; users != null && i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    // optString gives "" for a missing key, so absent user fields become empty
                    // text and do not throw.
                    loaded.add(new UserListItemBean(u.optString("uid"), u.optString("first_name"), u.optString("last_name"),
                            u.optString("email"), u.optString("mobile_no"), u.optString("role"), u.optString("status")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception, even after a 200 status, turns the result into a failure. Static
                // maps assigned before the exception keep their new values.
                rCode = "";
            } finally {
                // Shutting down in finally releases the client's connections on success, early
                // return and failure alike.
                client.getConnectionManager().shutdown();
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String rCode) {
            if (rCode.equals("200")) {
                userList = loaded;
                // Re-applying the current search text means a query typed while loading still
                // applies once the list arrives.
                filter(search.getText().toString());
            } else {
                InfogeonUtil.showCustomToast(UserSearchActivity.this, "Could not load the users. Please try again.", "Error");
            }
        }
    }

    /**
     * A null object gives an empty map. Values go through optString, so {"5":"Sales"} becomes 5 →
     * "Sales" and number values become strings.
     */
    private static HashMap<String, String> toMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}
