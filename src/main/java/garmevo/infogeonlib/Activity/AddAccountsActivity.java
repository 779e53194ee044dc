/*
 * Builds an account from the form's trimmed fields, the country, state and city spinners and an
 * optional map marker. On submit it validates the account, stores it as a local account row plus
 * two pending rows (account JSON and address JSON), and, when online, posts each JSON in a
 * background task whose reply updates those rows. Each spinner selection refills the next spinner
 * with the children of the picked term. Picking a place suggestion puts a draggable marker on the
 * map, and its position is read only at submit time. The guid made at creation ties the local row,
 * the pending rows and both uploads together.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garmevo.infogeonlib.CustomFonts.CustomButtonText;
import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.LocationParser.PlaceDetailsJSONParser;
import garmevo.infogeonlib.LocationParser.PlaceJSONParser;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Creates a new account: the form of AccountInformationActivity, empty. The account gets a new guid,
 * is stored locally (id "0" until the server's list brings its id), queued as pending account and
 * address rows, and uploaded when online. The lists that open this screen reload on return.
 */
public class AddAccountsActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    RelativeLayout fullLayout;
    CustomFontEditTextView ed_account_name, ed_cust_id, ed_master_name, ed_website, ed_email, ed_contact, ed_address_one, ed_address_two;
    CustomFontEditTextView ed_facebook, ed_linkedin, ed_twitter;
    CustomButtonText submitButton;
    Spinner sp_country, sp_state, sp_city;
    AutoCompleteTextView atvPlaces;
    ImageView im_back, clear_image;

    /**
     * Local store for the taxonomy terms, the account rows and the pending upload rows.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    Tracker tracker;
    /**
     * Session cookie and CSRF token are read once at creation; both uploads send them as request
     * headers.
     */
    private String cookie;
    private String token;
    /**
     * Made once per screen. The local row, both pending rows and both JSON bodies carry it, and
     * the upload replies find their rows by it.
     */
    private String guid;
    /**
     * Null until onMapReady; the place details task draws no marker while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Set by the place details task. Null means no place was picked, and the account's lat_lng is
     * then stored as "0".
     */
    Marker locationMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_information);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        tracker = ((GoogleAnalyticsApplication) this.getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        HashMap<String,String> tokenData = InfogeonUtil.getCookieToken(this);
        cookie = tokenData.get("Cookie");
        token = tokenData.get("token");
        guid = InfogeonUtil.getGUID();

        fullLayout = (RelativeLayout) findViewById(R.id.full_layout);
        ed_account_name = (CustomFontEditTextView) findViewById(R.id.ed_account_name);
        ed_cust_id = (CustomFontEditTextView) findViewById(R.id.ed_customer_id);
        ed_master_name = (CustomFontEditTextView) findViewById(R.id.ed_master_name);
        ed_website = (CustomFontEditTextView) findViewById(R.id.ed_website);
        ed_email = (CustomFontEditTextView) findViewById(R.id.ed_email);
        ed_contact = (CustomFontEditTextView) findViewById(R.id.ed_contact_no);
        ed_address_one = (CustomFontEditTextView) findViewById(R.id.ed_address_one);
        ed_address_two = (CustomFontEditTextView) findViewById(R.id.ed_address_two);
        sp_country = (Spinner) findViewById(R.id.ed_country);
        sp_state = (Spinner) findViewById(R.id.ed_state);
        sp_city = (Spinner) findViewById(R.id.ed_city);
        ed_facebook = (CustomFontEditTextView) findViewById(R.id.ed_facebook);
        ed_linkedin = (CustomFontEditTextView) findViewById(R.id.ed_linkedin);
        ed_twitter = (CustomFontEditTextView) findViewById(R.id.ed_twitter);
        // Gives the contact field a number-only keyboard.
        ed_contact.setInputType(InputType.TYPE_CLASS_NUMBER);

        submitButton = (CustomButtonText) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        // Goes through onBackPressed so the closing screen uses the slide-out transition.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Country, then the states of the picked country, then its cities ("Country_List" terms).
        setSpinner(sp_country, "-Select Country-", "0");
        // Picking a country refills the state spinner from that country's children, and picking a
        // state refills the city spinner from its children.
        sp_country.setOnItemSelectedListener(new ChildListener(sp_country, sp_state, "-Select State-"));
        sp_state.setOnItemSelectedListener(new ChildListener(sp_state, sp_city, "-Select City-"));

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Without a map fragment in the layout no map is requested, googleMap stays null and no
        // marker can be placed.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        atvPlaces = (AutoCompleteTextView) findViewById(R.id.ed_map_search);
        // Suggestions start from the first typed character.
        atvPlaces.setThreshold(1);
        clear_image = (ImageView) findViewById(R.id.clear_image);
        clear_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atvPlaces.setText("");
            }
        });
        atvPlaces.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change of text starts its own autocomplete request. When offline, the toast
                // shows on every keystroke instead.
                if (InfogeonUtil.isOnline(AddAccountsActivity.this)) {
                    new PlacesTask().execute(s.toString());
                } else {
                    InfogeonUtil.showToast(AddAccountsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        atvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestion rows are the parser's maps; their "reference" value names the place
                // for the details request.
                HashMap<String,String> hm = (HashMap<String,String>) parent.getItemAtPosition(position);
                new PlacesDetailsTask().execute(hm.get("reference"));
            }
        });
    }

    /**
     * Puts a placeholder at position 0, followed by the "Country_List" terms whose parent id is
     * pid, and keeps the term list as the spinner's tag. Names are therefore one position ahead of
     * terms: terms [A, B] give [placeholder, A, B], so position 2 is term index 1. Countries use
     * pid "0".
     */
    private void setSpinner(Spinner spinner, String first, String pid) {
        List<String> names = new ArrayList<String>();
        names.add(first);
        List<TaxonomyTermBean> terms = infogeonDatabaseHandler.getAllTaxonomyByPid(pid, "Country_List");
        for (TaxonomyTermBean bean : terms) {
            names.add(bean.getTaxo_name());
        }
        spinner.setTag(terms);
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_spinner, names));
    }

    /**
     * Links a parent spinner to the child it refills. Any selection in the parent, the placeholder
     * included, rebuilds the child's list from the parent's selected term id.
     */
    private class ChildListener implements AdapterView.OnItemSelectedListener {
        Spinner parentSpinner, child;
        String first;

        ChildListener(Spinner parentSpinner, Spinner child, String first) {
            this.parentSpinner = parentSpinner;
            this.child = child;
            this.first = first;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            setSpinner(child, first, String.valueOf(AccountInformationActivity.selectedTid(parentSpinner)));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    /**
     * Term id of the spinner's selection, or "0" when selectedTid gives null, so the stored row
     * and the address JSON always get a value.
     */
    private String tid(Spinner spinner) {
        String tid = AccountInformationActivity.selectedTid(spinner);
        return tid != null ? tid : "0";
    }

    /**
     * Trimmed text, so a field of only spaces counts as empty in validation and is saved as "".
     */
    private String text(CustomFontEditTextView ed) {
        return ed.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // Disabled before validating so a second tap cannot save the account twice. It is
            // enabled again only when validation or the save fails, because a good save finishes
            // the screen.
            submitButton.setEnabled(false);
            if (validateFields()) {
                saveAndSend();
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its snackbar: an empty name,
     * a stored account with this name and customer id, a customer id already used, then email
     * format and website format. Customer id, email and website are only checked when filled in,
     * so blank ones pass.
     */
    private boolean validateFields() {
        // Both lookups run before the empty-name check, so they also run when the name is empty.
        List<String> listOfAccountsCid = infogeonDatabaseHandler.getAllAccountsCustomerIds(guid, text(ed_account_name));
        String duplicate = infogeonDatabaseHandler.checkDuplicateAccount(guid, text(ed_account_name), text(ed_cust_id));
        if (text(ed_account_name).equals("")) {
            Snackbar.make(fullLayout, "Account Name field should not be empty.", Snackbar.LENGTH_LONG).show();
            return false;
        } else if (!duplicate.equals("")) {
            Snackbar.make(fullLayout, "This account is already exists.", Snackbar.LENGTH_LONG).show();
            return false;
        } else if (!text(ed_cust_id).equals("") && listOfAccountsCid.contains(text(ed_cust_id))) {
            Snackbar.make(fullLayout, "This account id is already exists.", Snackbar.LENGTH_LONG).show();
            return false;
        } else if (!text(ed_email).equals("") && !InfogeonUtil.isEmailValid(text(ed_email))) {
            Snackbar.make(fullLayout, "Account email Id field is invalid.", Snackbar.LENGTH_LONG).show();
            return false;
        } else if (!text(ed_website).equals("") && !Patterns.WEB_URL.matcher(text(ed_website)).matches()) {
            Snackbar.make(fullLayout, "Account website url field is invalid.", Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Writes the local row first, then queues the two pending rows, then uploads if online. Any
     * exception along the way re-enables submit and reports a non-fatal exception to analytics.
     * Whatever was already written stays in place.
     */
    private void saveAndSend() {
        try {
            // Stays "0" without a marker. With a marker it is latitude and longitude joined by a
            // comma: 12.97 and 77.59 give "12.97,77.59". A dragged marker is read at its new
            // position.
            String latLng = "0";
            if (locationMarker != null && locationMarker.getPosition() != null) {
                latLng = locationMarker.getPosition().latitude + "," + locationMarker.getPosition().longitude;
            }

            AccountsDetailsBean bean = new AccountsDetailsBean();
            // Server ids are not known yet, so the account id and the address id are stored as
            // "0".
            bean.setAccount_id("0");
            bean.setGuid(guid);
            bean.setAccount_name(text(ed_account_name));
            bean.setAccount_cust_id(text(ed_cust_id));
            bean.setAccount_master_name(text(ed_master_name));
            bean.setAccount_email(text(ed_email));
            bean.setAccount_contact(text(ed_contact));
            bean.setAccount_website(text(ed_website));
            bean.setAccount_logo_url("");
            bean.setAccount_fb_url(text(ed_facebook));
            bean.setAccount_linkedin_url(text(ed_linkedin));
            bean.setAccount_twitter_url(text(ed_twitter));
            bean.setAccount_address_one(text(ed_address_one));
            bean.setAccount_address_two(text(ed_address_two));
            bean.setAccount_country(tid(sp_country));
            bean.setAccount_state(tid(sp_state));
            bean.setAccount_city(tid(sp_city));
            bean.setAccount_latLng(latLng);
            bean.setAccount_address_id("0");
            bean.setAccount_status("0");
            List<AccountsDetailsBean> beans = new ArrayList<AccountsDetailsBean>();
            beans.add(bean);
            // The new row is inserted together with the list of guids already stored.
            infogeonDatabaseHandler.insertAccountsData(beans, infogeonDatabaseHandler.getAllAccountsGuids());

            // The account JSON is wrapped as {"data": {...}}. The address JSON below is wrapped
            // the same way and also carries the social links.
            JSONObject account = new JSONObject();
            account.put("account_name", text(ed_account_name));
            account.put("customer_id", text(ed_cust_id));
            account.put("master_account_name", text(ed_master_name));
            account.put("email", text(ed_email));
            account.put("contact_no", text(ed_contact));
            account.put("website", text(ed_website));
            account.put("guid", guid);
            JSONObject main_obj = new JSONObject();
            main_obj.put("data", account);

            JSONObject address = new JSONObject();
            address.put("guid", guid);
            address.put("street", text(ed_address_one));
            address.put("locality", text(ed_address_two));
            address.put("country", tid(sp_country));
            address.put("state", tid(sp_state));
            address.put("city", tid(sp_city));
            address.put("lat_lng", latLng);
            address.put("account_fburl", text(ed_facebook));
            address.put("account_linkedurl", text(ed_linkedin));
            address.put("account_twitterurl", text(ed_twitter));
            JSONObject address_main_obj = new JSONObject();
            address_main_obj.put("data", address);

            // Queued before any upload, so an offline save or a failed upload still leaves both
            // rows to send later.
            infogeonDatabaseHandler.insertAccountPendingData(pendingRow(main_obj.toString()));
            infogeonDatabaseHandler.insertAccountAddressPendingData(pendingRow(address_main_obj.toString()));

            // The success toast shows as soon as the uploads start, not when the server replies.
            if (InfogeonUtil.isOnline(this)) {
                upload("/infocapture/add_accounts/upload", main_obj.toString(), false);
                upload("/infocapture/add_accounts/address", address_main_obj.toString(), true);
                InfogeonUtil.showCustomToast(this, "You have successfully added account.", "Success");
            } else {
                InfogeonUtil.showCustomToast(this, "Hi! Looks like you are not connected. We will send it to the server the next time you connect.", "No internet");
            }
            // The screen closes while the uploads run; their replies still update the database
            // afterwards.
            finish();
        } catch (Exception e) {
            submitButton.setEnabled(true);
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Builds one pending row for the given JSON, stamped with the current Unix time and upload
     * status "0". The account row and the address row get the same name and guid.
     */
    private AccountPendingBean pendingRow(String json) {
        AccountPendingBean pending = new AccountPendingBean();
        pending.setAcc_name(text(ed_account_name));
        pending.setJson(json);
        pending.setId(0);
        pending.setTime(InfogeonUtil.getUnixTime());
        pending.setUpload_status("0");
        pending.setGuid(guid);
        return pending;
    }

    /**
     * Account reply: "1" sent, "2" duplicate customer id. Address reply: "-1" duplicate, "0"
     * failure, else the new address id. A sent row leaves the pending table (the account's rows are
     * told apart by its guid in the stored JSON).
     */
    private void upload(final String path, final String json_string, final boolean isAddress) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // A new client is made per request and shut down in finally, whatever the outcome.
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(WebServiceUtil.serverUrl() + path);
                    StringEntity se = new StringEntity(json_string, "UTF-8");
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(se);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    org.apache.http.HttpResponse response = httpClient.execute(httpPost);
                    String msg = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: " + msg);
                    // Only a 200 reply is parsed. Any other status, a reply without "result", or a
                    // network error returns "FALSE".
                    if (response.getStatusLine().getStatusCode() == 200) {
                        return new JSONObject(msg).getString("result");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return "FALSE";
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // "FALSE" changes nothing, so the pending rows stay for a later attempt.
                    if (result.equals("FALSE")) {
                        return;
                    }
                    if (!isAddress && result.equals("1")) {
                        infogeonDatabaseHandler.deletePendingAccountData(guid);
                    } else if ((!isAddress && result.equals("2")) || (isAddress && result.equals("-1"))) {
                        infogeonDatabaseHandler.updatePendingAccountUploadStatus(guid, "2");
                        InfogeonUtil.showToast(AddAccountsActivity.this, "Duplicate Customer Id");
                    } else if (isAddress && !result.equals("0")) {
                        infogeonDatabaseHandler.deletePendingAccountAddressData(guid);
                        List<AccountsDetailsBean> saved = infogeonDatabaseHandler.getAllAccountsData(guid);
                        // With no stored row for this guid, only the pending address row is
                        // removed.
                        if (saved.size() > 0) {
                            saved.get(0).setAccount_address_id(result);
                            infogeonDatabaseHandler.insertAccountsData(saved, infogeonDatabaseHandler.getAllAccountsGuids());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Kept for the place details task, with the zoom buttons turned on.
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Reads a whole response body as one string with the line breaks dropped. On any error it
     * returns what was read so far, often "", and the callers' JSON parsing then fails.
     */
    private String downloadUrl(String strUrl) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        try {
            urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            InputStream iStream = urlConnection.getInputStream();
            br = new BufferedReader(new InputStreamReader(iStream));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            System.out.println("url " + e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return sb.toString();
    }

    /** Google Places autocomplete for the typed text; the suggestions fill the search box's list. */
    private class PlacesTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        @Override
        protected List<HashMap<String, String>> doInBackground(String... place) {
            try {
                String url = WebServiceUtil.serverUrl() + "/maps/api/place/autocomplete/json?input="
                        + URLEncoder.encode(place[0], "utf-8") + "&types=geocode&sensor=false&key=YOUR_API_KEY";
                // Any failure returns null, and onPostExecute then keeps the previous suggestions.
                return new PlaceJSONParser().parse(new JSONObject(downloadUrl(url)));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            if (result != null) {
                atvPlaces.setAdapter(new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1,
                        new String[]{"description"}, new int[]{android.R.id.text1}));
            }
        }
    }

    /** Google Places details of the picked suggestion: a draggable marker at the place. */
    private class PlacesDetailsTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        @Override
        protected List<HashMap<String, String>> doInBackground(String... reference) {
            try {
                String url = WebServiceUtil.serverUrl() + "/maps/api/place/details/json?reference=" + reference[0]
                        + "&sensor=false&key=YOUR_API_KEY";
                // Any failure gives an empty list, so no marker is drawn.
                return new PlaceDetailsJSONParser().parse(new JSONObject(downloadUrl(url)));
            } catch (Exception e) {
                return new ArrayList<HashMap<String, String>>();
            }
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            if (result.size() > 0 && googleMap != null) {
                HashMap<String, String> hmPlace = result.get(0);
                LatLng latlng = new LatLng(Double.parseDouble(hmPlace.get("lat")), Double.parseDouble(hmPlace.get("lng")));
                // Clearing the map first keeps at most one marker, which is the one saveAndSend
                // reads.
                googleMap.clear();
                locationMarker = googleMap.addMarker(new MarkerOptions().position(latlng).title(hmPlace.get("formatted_address")));
                locationMarker.setDraggable(true);
                // Zoom level 18 centres closely on the place.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the closing screen slides out with these
        // animations.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }
}
