/*
 * Edits one stored account, chosen by the "guid" intent extra. The form is filled from the local
 * database. Country, state and city spinners cascade through a taxonomy tree, a map lets the user
 * search for or drag a location, and extra profile fields are built at runtime as text boxes or
 * spinners. On submit the input is validated, written to the local account table and queued as
 * JSON rows in pending tables, then posted to the server when online; each upload's reply decides
 * whether its pending row is deleted or flagged. Place search chains background tasks
 * (autocomplete download, JSON parse, place details) that end by placing the draggable marker
 * whose position is saved.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomButtonText;
import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.LocationParser.PlaceDetailsJSONParser;
import garmevo.infogeonlib.LocationParser.PlaceJSONParser;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Handles the submit tap itself through onClick and receives the map through onMapReady. The
 * fields below are shared by onCreate, the spinner listeners, the background tasks and the submit
 * path, so most methods assume onCreate has already set them.
 */
public class AccountInformationActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    RelativeLayout fullLayout;
    /**
     * Built once in onCreate from the asset named by fontName and applied to the closed view of
     * every spinner adapter built here.
     */
    Typeface gothamBook;

    CustomFontEditTextView ed_account_name, ed_cust_id, ed_master_name, ed_website, ed_email, ed_contact, ed_address_one, ed_address_two;
    CustomButtonText submitButton;
    Spinner sp_country, sp_state, sp_city;
    /**
     * stateAd and cityAd are rebuilt on each selection of the parent spinner, so they always hold
     * the children of the current country or state; setStateTaxoParameters and
     * setCityTaxoParameters search them by name.
     */
    ArrayAdapter countryAd, cityAd, stateAd;
    ImageView im_back, im_account_id, im_master_id, transparentImageView;
    TextView acc_name, macc_name, address_one, address_two;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    Intent intent;
    /**
     * Key of the account being edited. Every database read, pending row and upload payload in this
     * activity uses it.
     */
    private String guid;
    /**
     * Rows read for guid. Only index 0 is read; it supplies the saved tids, lat_lng, logo url and
     * ids that the form does not edit, so an empty list makes each of those reads throw into its
     * method's catch.
     */
    List<AccountsDetailsBean> accountItems = new ArrayList<AccountsDetailsBean>();
    HashMap<Integer,String> taxo_hash_tid = new HashMap<Integer,String>();
    CustomFontEditTextView ed_facebook, ed_linkedin, ed_twitter;
    ScrollView mainScrollView;

    Tracker tracker;
    private String fontName;
    /**
     * cookie and token are read from the stored session in onCreate and sent as the Cookie and
     * X-CSRF-Token headers on every server POST below.
     */
    private String cookie;
    private String token;

    AutoCompleteTextView atvPlaces;
    ImageView clear_image;
    ParserTask parserTask;
    PlacesTask placesTask;
    private GoogleMap googleMap;
    /**
     * Set on the map thread by setLocationNameToMap, from the saved lat_lng or the last-known fix,
     * and read by the marker Runnable that is posted to refresh.
     */
    LatLng currntLatLng = null;
    String curlocName = "Your Location";
    /**
     * The most recently placed marker. Submit saves its position, so whichever path placed the
     * latest marker (saved location, place details or geocoder) decides the stored coordinates.
     */
    Marker locationMarker;

    /**
     * One-shot guards. The first selection callback of the country spinner also restores the saved
     * state, and the first one of the state spinner restores the saved city; later selections only
     * rebuild the child list.
     */
    private boolean stateFlag = true;
    private boolean cityFlag = true;
    /**
     * Time of the last accepted submit tap in SystemClock.elapsedRealtime() milliseconds, starting
     * at 0 so the first tap always passes the one-second check.
     */
    private long mLastClickTime = 0;

    /**
     * allFields holds every profile field row (database filter ""), listOfFields the rows turned
     * into form inputs (filter "0"), and dataBeans the values already stored for this account.
     */
    List<AccounProfileFieldBean> allFields = new ArrayList<AccounProfileFieldBean>();
    List<AccounProfileFieldBean> listOfFields = new ArrayList<AccounProfileFieldBean>();
    List<AccountProfileFieldDataBean> dataBeans = new ArrayList<AccountProfileFieldDataBean>();

    LinearLayout lm;
    TableRow.LayoutParams params;
    LinearLayout.LayoutParams spParams;
    private ArrayAdapter<String> myAdapter1;
    /**
     * Filled by createProfileFieldForm in listOfFields order, text fields in allEds and option
     * fields in allSp. setUpProfileAccountsDataToSend walks listOfFields again with one counter
     * per list, so both walks must keep the same order.
     */
    List<EditText> allEds = new ArrayList<EditText>();
    List<Spinner> allSp = new ArrayList<Spinner>();
    /**
     * Static, so entries are shared by all instances and outlive the activity. spinnerKey maps a
     * field id to the chosen position plus one; spinnerKeyValue maps a field id to its table of
     * value id to value name.
     */
    static LinkedHashMap<String, String> spinnerKey = new LinkedHashMap<String, String>();
    static LinkedHashMap<String, LinkedHashMap<String, String>> spinnerKeyValue = new LinkedHashMap<String, LinkedHashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_information);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // Analytics tracker that the catch blocks below use to report caught exceptions as
        // non-fatal.
        tracker = ((GoogleAnalyticsApplication) this.getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        fontName = getResources().getString(R.string.gotham_book);
        gothamBook = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);

        fullLayout = (RelativeLayout) findViewById(R.id.full_layout);

        // Read before any upload can start, since every POST sends both values as headers.
        HashMap<String,String> tokenData = InfogeonUtil.getCookieToken(this);
        cookie = tokenData.get("Cookie");
        token = tokenData.get("token");

        // Tid to name, for preselecting a saved value; a selection is turned back into its tid by
        // its position (selectedTid).
        taxo_hash_tid = infogeonDatabaseHandler.getAllTaxonomyTermInHashMapByTid("Country_List");

        // Runs before the map is requested. When permission is already held, startLocationUpdate
        // sets the provider flags that getLastKnownLocation reads once the map is ready.
        marshmallowGPSPremissionCheck();

        ed_account_name = (CustomFontEditTextView) findViewById(R.id.ed_account_name);
        ed_cust_id = (CustomFontEditTextView) findViewById(R.id.ed_customer_id);
        ed_master_name = (CustomFontEditTextView) findViewById(R.id.ed_master_name);
        ed_website = (CustomFontEditTextView) findViewById(R.id.ed_website);
        ed_email = (CustomFontEditTextView) findViewById(R.id.ed_email);
        ed_contact = (CustomFontEditTextView) findViewById(R.id.ed_contact_no);
        ed_address_one = (CustomFontEditTextView) findViewById(R.id.ed_address_one);
        ed_address_two = (CustomFontEditTextView) findViewById(R.id.ed_address_two);
        sp_country = (Spinner) findViewById(R.id.ed_country);
        sp_state= (Spinner) findViewById(R.id.ed_state);
        sp_city = (Spinner) findViewById(R.id.ed_city);
        ed_facebook = (CustomFontEditTextView) findViewById(R.id.ed_facebook);
        ed_linkedin = (CustomFontEditTextView) findViewById(R.id.ed_linkedin);
        ed_twitter = (CustomFontEditTextView) findViewById(R.id.ed_twitter);

        // Restricts the contact field to the numeric keyboard and digits.
        ed_contact.setInputType(InputType.TYPE_CLASS_NUMBER);

        im_back = (ImageView) findViewById(R.id.im_back_button);
        im_account_id = (ImageView) findViewById(R.id.im_acc_id);
        im_master_id = (ImageView) findViewById(R.id.im_master_id);
        mainScrollView = (ScrollView) findViewById(R.id.scLay);
        transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        atvPlaces = (AutoCompleteTextView) findViewById(R.id.ed_map_search);
        // Suggestions are requested from the first typed character on.
        atvPlaces.setThreshold(1);
        clear_image = (ImageView) findViewById(R.id.clear_image);
        // The icon doubles as a clear button; tapping it empties the search text and resets the
        // icon to the search image.
        clear_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atvPlaces.setText("");
                clear_image.setImageResource(R.drawable.ic_action_search);
            }
        });

        submitButton = (CustomButtonText) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // getOfflineData must run before addSpinnerItems and before the map is set up, because
        // both read accountItems.get(0) for the saved region tids and coordinates.
        intent = getIntent();
        guid = intent.getStringExtra("guid");
        getOfflineData();

        addSpinnerItems();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then googleMap is null and nothing may
        // draw on it.
        mapFragment.getMapAsync(this);

        im_account_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfogeonUtil.showDialog(AccountInformationActivity.this,"Please enter the account id provided by your admin.","Account Id");
            }
        });

        im_master_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfogeonUtil.showDialog(AccountInformationActivity.this,"Please enter the master account name provided by your admin.","Master Account");
            }
        });

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
            }
        });



        lm = (LinearLayout) findViewById(R.id.linearMain);
        params = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Height 30 is in pixels. The generated option spinners get these params first, but
        // addView in createProfileFieldForm later passes childParams instead.
        spParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);

        // getOfflineProfileFields fills the three field lists and sets the submit button's
        // visibility; createProfileFieldForm then turns listOfFields into views inside lm, so
        // these two calls must stay in this order.
        getOfflineProfileFields();
        createProfileFieldForm();

        try {
            // Keeps the scroll view from stealing touch events while the map is being panned
            transparentImageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN and MOVE stop the scroll view from intercepting and return false so the
                    // touch falls through the overlay image to the map; UP releases the scroll
                    // view again.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        case MotionEvent.ACTION_UP:
                            mainScrollView.requestDisallowInterceptTouchEvent(false);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        default:
                            return true;
                    }
                }
            });

            atvPlaces.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each text change starts a new PlacesTask, so every keystroke is one request.
                    // Offline, only a toast is shown; with both location providers off,
                    // checkLocationEnabled opens the settings dialog and no request is made.
                    if (InfogeonUtil.isOnline(AccountInformationActivity.this)) {
                        if (checkLocationEnabled()) {
                            placesTask = new PlacesTask();
                            placesTask.execute(s.toString());
                        }
                    } else {
                        InfogeonUtil.showToast(AccountInformationActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace-only text counts as empty and keeps the search icon.
                    if (s.toString().trim().length()>0){
                        clear_image.setImageResource(R.drawable.ic_clear_search);
                    } else {
                        clear_image.setImageResource(R.drawable.ic_action_search);
                    }
                }
            });

            atvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter set by ParserTask holds the parser's maps, so the clicked item
                    // is one of them and its "reference" entry names the place that
                    // PlacesDetailsTask looks up.
                    HashMap<String,String> hm = (HashMap<String,String>) parent.getItemAtPosition(position);
                    String reference = hm.get("reference");

                    PlacesDetailsTask placesDetailsTask = new PlacesDetailsTask();
                    placesDetailsTask.execute(reference);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // locationListener is set only by startLocationUpdate, so without granted permission this
        // check skips removeUpdates.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Runs on the thread started by setUpMap, because geocoding blocks. It picks the coordinates,
     * resolves a label for them and posts the marker drawing to the main thread.
     */
    private void setLocationNameToMap(){
        try {
            System.out.println("locc>>"+accountItems.get(0).getAccount_latLng());
            // A saved value longer than 8 characters is taken as "lat,lng"; shorter ones such as
            // "0" or "" fall back to the device's last-known fix. Example: "18.52, 73.85" splits
            // on the comma and its surrounding spaces into 18.52 and 73.85.
            if (accountItems.get(0).getAccount_latLng().length()>8){
                String[] parts = accountItems.get(0).getAccount_latLng().split("\\s*,\\s*");
                currntLatLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            } else {
                currntLatLng = getLastKnownLocation();
            }
        } catch (Exception e) {
            // A missing second part, a bad number or a null saved value also falls back to the
            // last-known fix; if that also throws, the method stops with no marker.
            try {
                e.printStackTrace();
                currntLatLng = getLastKnownLocation();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            curlocName = "Your Location";
            // The label starts as "Your Location" and getAddressFromLatLng returns the same text
            // on any failure. With no coordinates (null currntLatLng) the print below throws, and
            // the catch leaves the map without a marker.
            curlocName = getAddressFromLatLng(currntLatLng);
            System.out.println("lat>>" + currntLatLng.latitude + "==long>>" + currntLatLng.longitude);
            // Map objects are touched only on the main thread, so the marker work is posted to
            // refresh, whose Handler is bound to that thread. The marker is draggable and zoom 18
            // centres closely on it.
            refresh.post(new Runnable() {
                public void run() {
                    googleMap.clear();
                    locationMarker = googleMap.addMarker(new MarkerOptions()
                            .position(currntLatLng)
                            .title(curlocName));
                    locationMarker.setDraggable(true);
                    locationMarker.showInfoWindow();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currntLatLng, 18));
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    private String getAddressFromLatLng( LatLng latLng ) {
        String complete_add = "Your Location";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault() );
            List<Address> addresses = geocoder.getFromLocation( latLng.latitude, latLng.longitude, 1 );
            String fullAddress = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            addresses.get(0).getAdminArea();
            complete_add = fullAddress + (addresses.get(0).getAddressLine(1) != null ? "," + addresses.get(0).getAddressLine(1) : "") + (city != null ? "," + city : "");
        } catch ( Exception e ) { }
        return complete_add;
    }

    /**
     * Returns false and opens the settings dialog only when both the GPS and the network provider
     * are off; one enabled provider is enough. It also stores the manager in the locationManager
     * field.
     */
    private boolean checkLocationEnabled(){
        locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        if ((!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) &&
                (!locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))) {
            showDialog(this);
            return false;
        }
        return true;
    }

    /**
     * Shows a non-cancelable prompt built from the shared confirm layout with new texts. Cancel
     * only closes it; OK closes it and opens the system location settings. A failure while
     * building it is reported to analytics instead of being shown.
     */
    public void showDialog(Context context) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.delete_account_layout);
            Button btn_cancel = (Button) dialog.findViewById(R.id.getCancel);
            Button btn_ok = (Button) dialog.findViewById(R.id.getConfirm);
            btn_ok.setText("OK");
            TextView confimMessage = (TextView) dialog.findViewById(R.id.confirmMessage);
            TextView headMessage = (TextView) dialog.findViewById(R.id.confirmMessageTitle);
            confimMessage.setText("Please enable GPS location service to continue.");
            headMessage.setText("Location required");
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            });
            dialog.show();
        } catch (Exception e) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Fills the country spinner with the root terms (parent "0") and wires the cascade: choosing a
     * country rebuilds the state list and choosing a state rebuilds the city list, each from its
     * children in the Country_List taxonomy.
     */
    private void addSpinnerItems(){
        try {
            List<TaxonomyTermBean> taxoDataList;
            taxoDataList = infogeonDatabaseHandler.getAllTaxonomyByPid("0","Country_List");
            final List<String> taxo_list = new ArrayList<String>();
            // Index 0 is a placeholder and has no term.
            taxo_list.add("-Select Country-");
            for (int i = 0; i < taxoDataList.size(); i++) {
                taxo_list.add(taxoDataList.get(i).getTaxo_name());
            }

            countryAd = new ArrayAdapter<String>(AccountInformationActivity.this, R.layout.custom_spinner,taxo_list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setGravity(Gravity.CENTER);
                    tv.setTypeface(gothamBook);
                    tv.setTextColor(getResources().getColor(R.color.pGray));
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return super.getDropDownView(position, convertView, parent);
                }
            };
            sp_country.setAdapter(countryAd);
            // The tag keeps the term list in adapter order after the first entry, which is what
            // selectedTid reads to turn a position back into a tid.
            sp_country.setTag(taxoDataList);

            // Saved tid to name to adapter position. Example: saved country "7" maps through
            // taxo_hash_tid to its name, and getPosition finds that name after "-Select Country-",
            // so the list's entry 0 sits at position 1. Empty and "0" mean no country was saved.
            if (!accountItems.get(0).getAccount_country().equals("") && !accountItems.get(0).getAccount_country().equals("0")){
                String oragtid_1 = taxo_hash_tid.get(Integer.parseInt(accountItems.get(0).getAccount_country()));
                int pos = countryAd.getPosition(oragtid_1);
                sp_country.setSelection(pos);
            }

            sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    List<TaxonomyTermBean> taxoDataList_2;
                    try {
                        String pid = String.valueOf(selectedTid(sp_country));
                        taxoDataList_2 = infogeonDatabaseHandler.getAllTaxonomyByPid(pid,"Country_List");
                        final List<String> taxo_list_2 = new ArrayList<String>();
                        taxo_list_2.add("-Select State-");
                        for (int i = 0; i < taxoDataList_2.size(); i++) {
                            taxo_list_2.add(taxoDataList_2.get(i).getTaxo_name());
                        }
                        stateAd = new ArrayAdapter<String>(AccountInformationActivity.this, R.layout.custom_spinner, taxo_list_2) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setGravity(Gravity.CENTER);
                                tv.setTypeface(gothamBook);
                                tv.setTextColor(getResources().getColor(R.color.pGray));
                                return view;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                return super.getDropDownView(position, convertView, parent);
                            }
                        };
                        sp_state.setAdapter(stateAd);
                        sp_state.setTag(taxoDataList_2);
                        // The saved state is restored only on the first callback, after stateAd
                        // has been rebuilt for the restored country, so later changes by the user
                        // are not overwritten.
                        if (stateFlag){
                            stateFlag = false;
                            setStateTaxoParameters();
                        }
                    } catch (Exception e) { e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });

            sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    List<TaxonomyTermBean> taxoDataList_3;
                    try {
                        // Same cascade one level down: the selected state's tid is the parent used
                        // to list the cities.
                        String pid = String.valueOf(selectedTid(sp_state));
                        taxoDataList_3 = infogeonDatabaseHandler.getAllTaxonomyByPid(pid,"Country_List");
                        final List<String> taxo_list_3 = new ArrayList<String>();
                        taxo_list_3.add("-Select City-");
                        for (int i = 0; i < taxoDataList_3.size(); i++) {
                            taxo_list_3.add(taxoDataList_3.get(i).getTaxo_name());
                        }
                        cityAd = new ArrayAdapter<String>(AccountInformationActivity.this, R.layout.custom_spinner, taxo_list_3) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setGravity(Gravity.CENTER);
                                tv.setTypeface(gothamBook);
                                tv.setTextColor(getResources().getColor(R.color.pGray));
                                return view;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                return super.getDropDownView(position, convertView, parent);
                            }
                        };
                        sp_city.setAdapter(cityAd);
                        sp_city.setTag(taxoDataList_3);
                        // The saved city is restored once, after cityAd holds the children of the
                        // restored state.
                        if (cityFlag){
                            cityFlag = false;
                            setCityTaxoParameters();
                        }
                    } catch (Exception e) { }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tid of the term picked in a region spinner, whose tag holds the terms listed after its
     * placeholder; null for the placeholder. Names may repeat under other parents, so the pick is
     * found by its position. AddAccountsActivity's spinners hold their terms the same way.
     */
    @SuppressWarnings("unchecked")
    static String selectedTid(Spinner spinner) {
        int position = spinner.getSelectedItemPosition();
        // Example: position 3 returns the tid of entry 2 of the tag list, since position 0 is the
        // first "-Select-" entry and not in the tag.
        return position > 0 ? ((List<TaxonomyTermBean>) spinner.getTag()).get(position - 1).getTid() : null;
    }

    /**
     * Looks the saved state tid up in taxo_hash_tid, the same map used for countries, then selects
     * that name's position in the current stateAd; empty and "0" mean none was saved.
     */
    private void setStateTaxoParameters(){
        try {
            if (!accountItems.get(0).getAccount_state().equals("") && !accountItems.get(0).getAccount_state().equals("0")){
                String oragtid_2 = taxo_hash_tid.get(Integer.parseInt(accountItems.get(0).getAccount_state()));
                int pos_st = stateAd.getPosition(oragtid_2);
                System.out.println("state pos>>>"+pos_st);
                sp_state.setSelection(pos_st);
            }
        } catch (Exception e) {e.printStackTrace();
        }
    }

    /**
     * Same as setStateTaxoParameters for the city, using cityAd, which must already hold the saved
     * state's children.
     */
    private void setCityTaxoParameters(){
        try {
            if (!accountItems.get(0).getAccount_city().equals("") && !accountItems.get(0).getAccount_city().equals("0")){
                String oragtid_3 = taxo_hash_tid.get(Integer.parseInt(accountItems.get(0).getAccount_city()));
                int pos_ct = cityAd.getPosition(oragtid_3);
                System.out.println("state pos>>>"+pos_ct);
                sp_city.setSelection(pos_ct);
            }
        } catch (Exception e) {e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Example of the debounce: taps at 5000 ms and 5600 ms are 600 ms apart, so the second
        // returns at once; a tap at 6100 ms is accepted.
        if (v.getId() == R.id.submit) {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // Disabled before saving so a second submit cannot start. Each catch in the save chain
            // re-enables it, and the profile step below runs only while it is still disabled.
            submitButton.setEnabled(false);

            if (validateFields()) {
                setUpAccountsDataToSend();
                // Account data is saved first, then the profile fields, and only when the account
                // step succeeded and there are profile fields to show.
                if(listOfFields.size() > 0 && !submitButton.isEnabled()) {
                    setUpProfileAccountsDataToSend();
                }
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Builds two payloads wrapped as {"data": {...}}: the account fields, and the address with
     * region tids, coordinates and social urls. Each is queued in its pending table with upload
     * status "0" and the current Unix time before any upload, then both are posted when online;
     * the activity finishes in both cases.
     */
    private void setUpDataToSendToServer(String aid){
        try {
            JSONObject account_main_Object = new JSONObject();
            account_main_Object.put("account_name",ed_account_name.getText().toString().trim());
            account_main_Object.put("customer_id",ed_cust_id.getText().toString().trim());
            account_main_Object.put("master_account_name",ed_master_name.getText().toString().trim());
            account_main_Object.put("email",ed_email.getText().toString().trim());
            account_main_Object.put("contact_no",ed_contact.getText().toString().trim());
            account_main_Object.put("website",ed_website.getText().toString().trim());
            account_main_Object.put("guid",guid);

            JSONObject main_obj = new JSONObject();
            main_obj.put("data",account_main_Object);

            AccountPendingBean account_pending_bean = new AccountPendingBean();
            account_pending_bean.setAcc_name(ed_account_name.getText().toString().trim());
            account_pending_bean.setJson(main_obj.toString());
            // aid must be numeric; if parseInt throws, the catch re-enables submit before any
            // pending row is written.
            account_pending_bean.setId(Integer.parseInt(aid));
            account_pending_bean.setTime(InfogeonUtil.getUnixTime());
            account_pending_bean.setUpload_status("0");
            account_pending_bean.setGuid(guid);

            // Queued first, so the data survives a failed upload or an offline device and can be
            // sent later; the upload replies decide whether the row is deleted.
            infogeonDatabaseHandler.insertAccountPendingData(account_pending_bean);

            JSONObject accaddress_Object = new JSONObject();
            accaddress_Object.put("guid", guid);
            accaddress_Object.put("street",ed_address_one.getText().toString().trim());
            accaddress_Object.put("locality",ed_address_two.getText().toString().trim());
            // The placeholder entries such as "-Select Country-" have no tid, so an
            // unselected spinner is sent as "0".
            if (selectedTid(sp_country) != null){
                accaddress_Object.put("country",String.valueOf(selectedTid(sp_country)));
            } else {
                accaddress_Object.put("country","0");
            }

            if (selectedTid(sp_state) != null){
                accaddress_Object.put("state",String.valueOf(selectedTid(sp_state)));
            } else {
                accaddress_Object.put("state","0");
            }

            if (selectedTid(sp_city) != null){
                accaddress_Object.put("city",String.valueOf(selectedTid(sp_city)));
            } else {
                accaddress_Object.put("city","0");
            }

            // The marker position is sent as "lat,lng". Example: a marker at 12.5, 77.25 gives
            // "12.5,77.25". Without a marker, the saved string is sent as is, and "0" only when
            // that is null.
            if (locationMarker != null && locationMarker.getPosition() != null){
                accaddress_Object.put("lat_lng",String.valueOf(locationMarker.getPosition().latitude+","+String.valueOf(locationMarker.getPosition().longitude)));
            }else if(accountItems.get(0).getAccount_latLng() != null){
                accaddress_Object.put("lat_lng",accountItems.get(0).getAccount_latLng());
            } else {
                accaddress_Object.put("lat_lng","0");
            }

            accaddress_Object.put("account_fburl",ed_facebook.getText().toString().trim());
            accaddress_Object.put("account_linkedurl",ed_linkedin.getText().toString().trim());
            accaddress_Object.put("account_twitterurl",ed_twitter.getText().toString().trim());

            JSONObject address_main_obj = new JSONObject();
            address_main_obj.put("data",accaddress_Object);

            AccountPendingBean account_pending_address_bean = new AccountPendingBean();
            account_pending_address_bean.setAcc_name(ed_account_name.getText().toString().trim());
            account_pending_address_bean.setJson(address_main_obj.toString());
            account_pending_address_bean.setId(Integer.parseInt(aid));
            account_pending_address_bean.setTime(InfogeonUtil.getUnixTime());
            account_pending_address_bean.setUpload_status("0");
            account_pending_address_bean.setGuid(guid);

            infogeonDatabaseHandler.insertAccountAddressPendingData(account_pending_address_bean);

            // The activity finishes without waiting for the uploads; their replies are handled
            // later in onPostExecute, which updates the pending and account tables.
            if (InfogeonUtil.isOnline(AccountInformationActivity.this)){
                uploadData(main_obj.toString());
                uploadAddressData(address_main_obj.toString());
                InfogeonUtil.showCustomToast(AccountInformationActivity.this,"You have successfully updated account.","Success");
                finish();
            } else {
                InfogeonUtil.showCustomToast(AccountInformationActivity.this,"Hi! Looks like you are not connected. We will send it to the server the next time you connect.","No internet");
                finish();
            }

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
     * Writes the edited account to the local account table first, then hands off to
     * setUpDataToSendToServer with the stored account id; the payloads are built only after the
     * local save succeeds.
     */
    private void setUpAccountsDataToSend(){
        try {
            List<String> listGuidsSaved = infogeonDatabaseHandler.getAllAccountsGuids();
            List<AccountsDetailsBean> allAccountBeans = new ArrayList<AccountsDetailsBean>();

            AccountsDetailsBean accountsDetailsBean = new AccountsDetailsBean();
            accountsDetailsBean.setAccount_name(ed_account_name.getText().toString().trim());
            accountsDetailsBean.setAccount_email(ed_email.getText().toString().trim());
            accountsDetailsBean.setAccount_contact(ed_contact.getText().toString().trim());
            accountsDetailsBean.setAccount_cust_id(ed_cust_id.getText().toString().trim());
            accountsDetailsBean.setAccount_master_name(ed_master_name.getText().toString().trim());
            accountsDetailsBean.setAccount_website(ed_website.getText().toString().trim());
            // Logo url and address id are not edited on this screen, so they are copied from the
            // loaded record to keep them in the saved row.
            accountsDetailsBean.setAccount_logo_url(accountItems.get(0).getAccount_logo_url());
            accountsDetailsBean.setAccount_fb_url(ed_facebook.getText().toString().trim());
            accountsDetailsBean.setAccount_linkedin_url(ed_linkedin.getText().toString().trim());
            accountsDetailsBean.setAccount_twitter_url(ed_twitter.getText().toString().trim());
            // Status "0" marks the local row before the upload replies; uploadData sets "1" if the
            // server reports a duplicate customer id.
            accountsDetailsBean.setAccount_status("0");
            accountsDetailsBean.setGuid(guid);
            accountsDetailsBean.setAccount_address_one(ed_address_one.getText().toString().trim());
            accountsDetailsBean.setAccount_address_two(ed_address_two.getText().toString().trim());
            if (selectedTid(sp_city) != null){
                accountsDetailsBean.setAccount_city(String.valueOf(selectedTid(sp_city)));
            } else {
                accountsDetailsBean.setAccount_city("0");
            }

            if (selectedTid(sp_state) != null){
                accountsDetailsBean.setAccount_state(String.valueOf(selectedTid(sp_state)));
            } else {
                accountsDetailsBean.setAccount_state("0");
            }

            if (selectedTid(sp_country) != null){
                accountsDetailsBean.setAccount_country(String.valueOf(selectedTid(sp_country)));
            } else {
                accountsDetailsBean.setAccount_country("0");
            }

            if (locationMarker != null && locationMarker.getPosition() != null){
                accountsDetailsBean.setAccount_latLng(String.valueOf(locationMarker.getPosition().latitude+","+String.valueOf(locationMarker.getPosition().longitude)));
            }else if(accountItems.get(0).getAccount_latLng() != null){
                accountsDetailsBean.setAccount_latLng(accountItems.get(0).getAccount_latLng());
            } else {
                accountsDetailsBean.setAccount_latLng("0");
            }

            accountsDetailsBean.setAccount_address_id(accountItems.get(0).getAccount_address_id());
            allAccountBeans.add(accountsDetailsBean);

            // The list of guids already stored is passed along with the row, so insertAccountsData
            // can match this guid against existing accounts.
            infogeonDatabaseHandler.insertAccountsData(allAccountBeans, listGuidsSaved);
            setUpDataToSendToServer(accountItems.get(0).getAccount_id());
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
     * Checks run in order and the first failure shows a snackbar and returns false: empty name,
     * name and customer id already used, customer id already used, invalid email, invalid website.
     * If any lookup throws, the catch lets the method return true.
     */
    private boolean validateFields(){
        try {
            infogeonDatabaseHandler.getAllAccountsName(guid);
            List<String> listOfAccountsCid = infogeonDatabaseHandler.getAllAccountsCustomerIds(guid,ed_account_name.getText().toString().trim());
            // A non-empty result from the duplicate check counts as an existing account with this
            // name and customer id.
            String validateAccName_By_Cid = infogeonDatabaseHandler.checkDuplicateAccount(guid,ed_account_name.getText().toString().trim(),ed_cust_id.getText().toString().trim());
            if (ed_account_name.getText().toString().trim().equals("")){
                Snackbar.make(fullLayout, "Account Name field should not be empty.", Snackbar.LENGTH_LONG).show();
                return false;
            } else if (!validateAccName_By_Cid.equals("")){
                Snackbar.make(fullLayout, "This account is already exists.", Snackbar.LENGTH_LONG).show();
                return false;
            }  else if (!ed_cust_id.getText().toString().trim().equals("") && listOfAccountsCid.contains(ed_cust_id.getText().toString().trim())){
                Snackbar.make(fullLayout, "This account id is already exists.", Snackbar.LENGTH_LONG).show();
                return false;
            } else if (!ed_email.getText().toString().equals("") && !InfogeonUtil.isEmailValid(ed_email.getText().toString().trim())) {
                    Snackbar.make(fullLayout, "Account email Id field is invalid.", Snackbar.LENGTH_LONG).show();
                    return false;
            }else if (!ed_website.getText().toString().equals("") && !Patterns.WEB_URL.matcher(ed_website.getText().toString().trim()).matches()) {
                Snackbar.make(fullLayout, "Account website url field is invalid.", Snackbar.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) { e.printStackTrace();
        }
        return true;
    }

    /**
     * Posts the account payload as JSON with the session headers. doInBackground returns the
     * reply's "result" field on HTTP 200 and "FALSE" on any other status or exception, which
     * onPostExecute uses to update the local tables.
     */
    private void uploadData(final String json_string){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    String link = WebServiceUtil.serverUrl() + "/infocapture/add_accounts/upload";
                    HttpPost httpPost = new HttpPost(link);

                    StringEntity se = new StringEntity(json_string, HTTP.UTF_8);
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(se);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    org.apache.http.HttpResponse response = httpClient.execute(httpPost);
                    String msg = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: "+msg);
                    if(String.valueOf(response.getStatusLine().getStatusCode()).equalsIgnoreCase("200")){
                        System.out.println("Response message: "+msg);
                        JSONObject jsonObject = new JSONObject(msg);
                        return jsonObject.getString("result").toString();
                    } else {
                        return "FALSE";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    return "FALSE";
                } finally {
                    // Shut down on every path, so each call's client releases its connections
                    // whether the post succeeded or threw.
                    httpClient.getConnectionManager().shutdown();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // "1" deletes the pending row and sets the account's upload status to "0"; "2"
                    // flags the pending row "2", sets the account status "1" and shows a toast.
                    // "FALSE" and any other value leave the pending row for a later upload.
                    if (!result.equalsIgnoreCase("FALSE")) {
                        if (result.equals("1")) { //SUCCESS
                            infogeonDatabaseHandler.deletePendingAccountData(guid);
                            infogeonDatabaseHandler.updateAccountUploadStatus(guid, "0");
                        } else if (result.equals("2")) { //DUPLICATE CUSTOMER ID
                            infogeonDatabaseHandler.updatePendingAccountUploadStatus(guid, "2");
                            infogeonDatabaseHandler.updateAccountUploadStatus(guid, "1");
                            InfogeonUtil.showToast(AccountInformationActivity.this, "Duplicate Customer Id");
                        }
                    }

                } catch (Exception e) {
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Same request and error handling as uploadData, posted to the address endpoint, but the reply
     * codes differ: "-1" flags a duplicate, "0" keeps the row, and any other value is taken as the
     * new address id.
     */
    private void uploadAddressData(final String json_string){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    String link = WebServiceUtil.serverUrl() + "/infocapture/add_accounts/address";
                    HttpPost httpPost = new HttpPost(link);

                    StringEntity se = new StringEntity(json_string, HTTP.UTF_8);
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(se);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    org.apache.http.HttpResponse response = httpClient.execute(httpPost);
                    String msg = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: "+msg);
                    if(String.valueOf(response.getStatusLine().getStatusCode()).equalsIgnoreCase("200")){
                        System.out.println("Response message: "+msg);
                        JSONObject jsonObject = new JSONObject(msg);
                        return jsonObject.getString("result").toString();
                    } else {
                        return "FALSE";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    return "FALSE";
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (!result.equalsIgnoreCase("FALSE")) {
                        if (result.equals("-1")) { //DUPLICATE
                            infogeonDatabaseHandler.updatePendingAccountUploadStatus(guid, "2");
                            infogeonDatabaseHandler.updateAccountUploadStatus(guid, "1");
                            InfogeonUtil.showToast(AccountInformationActivity.this, "Duplicate Customer Id");
                        } else if (result.equals("0")) { //FAILURE
                            //PENDING DATA IS KEPT FOR A LATER UPLOAD
                        } else { //SUCCESS, RESULT IS THE ADDRESS ID
                            infogeonDatabaseHandler.deletePendingAccountAddressData(guid);
                            infogeonDatabaseHandler.updateAccountAddressId(guid, result);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.execute(null, null, null);
    }

    /**
     * Loads the account for guid and copies its text fields into the form. An empty result throws
     * at get(0), which is reported to analytics and leaves the fields blank.
     */
    private void getOfflineData(){
        try {
            accountItems = infogeonDatabaseHandler.getAllAccountsData(guid);

            ed_account_name.setText(accountItems.get(0).getAccount_name());
            ed_cust_id.setText(accountItems.get(0).getAccount_cust_id());
            ed_email.setText(accountItems.get(0).getAccount_email());
            ed_master_name.setText(accountItems.get(0).getAccount_master_name());
            ed_website.setText(accountItems.get(0).getAccount_website());
            ed_contact.setText(accountItems.get(0).getAccount_contact());
            ed_address_one.setText(accountItems.get(0).getAccount_address_one());
            ed_address_two.setText(accountItems.get(0).getAccount_address_two());
            ed_facebook.setText(accountItems.get(0).getAccount_fb_url());
            ed_linkedin.setText(accountItems.get(0).getAccount_linkedin_url());
            ed_twitter.setText(accountItems.get(0).getAccount_twitter_url());
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back key, with the same slide animation.
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Applied after super.onBackPressed() so the closing activity slides out with the detail
        // animations.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    static final LatLng TutorialsPoint = new LatLng(21 , 57);
    /**
     * Shared by checkLocationEnabled, startLocationUpdate and onDestroy; whichever ran last holds
     * the system location service.
     */
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Set only by startLocationUpdate; until it runs both stay false and getLastKnownLocation
     * finds no fix.
     */
    boolean isGPSEnabled = false;
    boolean network_enabled = false;
    /**
     * Created when the activity is constructed, which happens on the main thread, so runnables
     * posted to it run there.
     */
    Handler refresh = new Handler();

    /**
     * Returns the cached fix from the network provider if it was enabled when updates started,
     * else from GPS. It returns null when no enabled provider fits the criteria, when neither flag
     * is set, or when no fix is cached.
     */
    private LatLng getLastKnownLocation() {
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider = lm.getBestProvider(criteria, true);
        if (provider == null) {
            return null;
        }
        Location location = null;
        if(network_enabled){
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        else if(isGPSEnabled){
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        LatLng lag = null;
        if (null != location) {
            lag = new LatLng(location.getLatitude(),location.getLongitude());
        }
        return lag;
    }

    /**
     * Registers a listener on the network provider if enabled, else on GPS, asking for updates
     * every 1000 ms with no minimum distance, and records which providers were enabled for
     * getLastKnownLocation. onDestroy removes the listener.
     */
    private void startLocationUpdate(){
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                getLastKnownLocation();
            }
            @Override
            public void onProviderDisabled(String provider) {

            }
            @Override
            public void onProviderEnabled(String provider) {

            }
            @Override
            public void onStatusChanged(String provider,int status,
                                        Bundle extras) {

            }
        };
        if (locationManager != null && locationListener != null) {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(network_enabled){
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        1000,
                        0, locationListener);
            }else if(isGPSEnabled){
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1000,
                        0, locationListener);
            }
        }
    }

    /**
     * Builds an autocomplete query on the WebServiceUtil.serverUrl() host with the typed text,
     * geocode types, sensor=false and a key parameter, downloads the JSON and passes it to a new
     * ParserTask on the main thread.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... place) {
            String data = "";
            String key = "key=YOUR_API_KEY";
            String input = "";
            try {
                // URL-encodes the typed text. Example: "main st" becomes "input=main+st". If
                // encoding fails, input stays "" and the query goes out without it.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String types = "types=geocode";
            String sensor = "sensor=false";
            String parameters = input+"&"+types+"&"+sensor+"&"+key;
            String output = "json";
            String url = WebServiceUtil.serverUrl() + "/maps/api/place/autocomplete/"+output+"?"+parameters;
            // downloadUrl already returns "" on failure; the catch only guards the close in its
            // finally, so data stays "" and the parser then finds nothing.
            try {
                data = downloadUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Reads the whole response body and returns it as one string with line breaks dropped, which
     * JSON tolerates. Connection and read errors are only logged and give ""; only the closing of
     * the stream in the finally can throw to the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            iStream = urlConnection.getInputStream();
            BufferedReader brReader = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sbuff = new StringBuffer();
            String line = "";

            while( ( line = brReader.readLine()) != null){
                sbuff.append(line);
            }

            data = sbuff.toString();
            brReader.close();

        } catch (Exception e) {
            Log.d("url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Parses the autocomplete JSON into one map per suggestion with PlaceJSONParser and installs
     * the result as the search box's adapter. Bad or empty JSON leaves places null, and adapter
     * creation then fails inside the caught block.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();
            try{
                jObject = new JSONObject(jsonData[0]);
                places = placeJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            try {
                String[] from = new String[] { "description"};
                int[] to = new int[] { android.R.id.text1 };
                // Shows each map's "description" in the list row's text1; the map itself stays the
                // item, which is why the item click can read "reference".
                SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);
                atvPlaces.setAdapter(adapter);
            } catch (Exception e) { }
        }
    }

    /**
     * Looks up the chosen suggestion's details (coordinates and formatted address) on the same
     * host, then replaces every marker on the map with one draggable marker at that place, which
     * becomes the location saved on submit.
     */
    private class PlacesDetailsTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        @Override
        protected List<HashMap<String, String>> doInBackground(String... place) {
            String data = "";
            String key = "reference="+place[0];
            String sensor = "sensor=false";
            String parameters = key+"&"+sensor+"&"+"key=YOUR_API_KEY";
            String output = "json";
            String url = WebServiceUtil.serverUrl() + "/maps/api/place/details/"+output+"?"+parameters;
            List<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
            try {
                data = downloadUrl(url);
                JSONObject jsonObject = new JSONObject(data);
                PlaceDetailsJSONParser parser = new PlaceDetailsJSONParser();
                result =  parser.parse(jsonObject);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return result;
        }
        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            try {
                // An empty result, from a failed download or parse, leaves the map and the current
                // marker unchanged.
                if (result.size()>0){
                    HashMap<String, String> hmPlace = result.get(0);
                    googleMap.clear();
                    LatLng latlng = new LatLng(Double.parseDouble(hmPlace.get("lat")), Double.parseDouble(hmPlace.get("lng")));
                    String name = hmPlace.get("formatted_address");
                    locationMarker = googleMap.addMarker(new MarkerOptions()
                            .position(latlng)
                            .title(name));
                    locationMarker.setDraggable(true);
                    locationMarker.showInfoWindow();
                    // The camera ends on the place at zoom 18 because moveCamera runs right after
                    // the animated move.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Geocodes a typed name into up to 3 addresses, drops a draggable marker for each and lists
     * their texts in the search box. locationMarker ends as the last address's marker, so that one
     * is saved on submit.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(String... locationName) {
            Geocoder geocoder = new Geocoder(getBaseContext());
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocationName(locationName[0], 3);
            } catch (IOException e) {  e.printStackTrace(); }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            final List<String>locName = new ArrayList<String>();
            int count=0;
            if (addresses!=null){
                count = addresses.size();
            }
            googleMap.clear();
            for(int i=0; i<addresses.size(); i++){
                Address address = (Address) addresses.get(i);
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                String addressText = String.format("%s, %s",
                        address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                        address.getCountryName());
                locName.add(addressText);
                locationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(addressText));
                locationMarker.setDraggable(true);
                locationMarker.showInfoWindow();
                if (i==0){
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
                // Runs for each address, so the camera settles on the last one at zoom 18.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            }
            ArrayAdapter myAdapter = new ArrayAdapter(AccountInformationActivity.this, android.R.layout.simple_list_item_1, locName);
            atvPlaces.setAdapter(myAdapter);
        }
    }

    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult to
     * recognise this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private void marshmallowGPSPremissionCheck(){
        // Asks only on API 23 and later and only when both coarse and fine location are denied; if
        // either is held, updates start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            startLocationUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the first grant result is checked, which is the coarse location permission in the
        // request order above.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdate();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        setUpMap();
    }

    /**
     * Turns on traffic, indoor maps, 3D buildings and zoom buttons, then resolves and draws the
     * starting location on a background thread, because setLocationNameToMap geocodes with
     * blocking calls.
     */
    public void setUpMap(){
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                setLocationNameToMap();
            }
        }).start();

        // Dragging moves locationMarker itself, and submit reads locationMarker.getPosition(), so a drag changes the saved
        // lat_lng.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
                Log.d("System out", "onMarkerDragStart..."+marker.getPosition().latitude+"..."+ marker.getPosition().longitude);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Log.d("System out", "onMarkerDragEnd..."+marker.getPosition().latitude+"..."+ marker.getPosition().longitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                Log.i("System out", "onMarkerDrag...");
            }
        });
    }

    /**
     * Loads all field rows, the rows shown as inputs and this account's stored values. Submit is
     * shown only when allFields is not empty. On an exception the lists keep their previous
     * contents, empty at first start.
     */
    private void getOfflineProfileFields(){
        try {
            allFields = infogeonDatabaseHandler.getAllAccountProfileFieldData("");
            listOfFields = infogeonDatabaseHandler.getAllAccountProfileFieldData("0");
            dataBeans = infogeonDatabaseHandler.getAllAccountProfileFieldUserData(guid);
            if (allFields.size() > 0){
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.GONE);
            }
        } catch (Exception e) { }
    }

    /**
     * Adds one vertical block per field in listOfFields: a label, then an EditText when the field
     * option is "0", else a spinner of that field's values. The blocks go into lm in list order,
     * which the submit code relies on.
     */
    private void createProfileFieldForm(){
        for (int i = 0; i < listOfFields.size(); i++){
            TableRow row = new TableRow(AccountInformationActivity.this);
            row.setLayoutParams(params);
            LinearLayout ll = new LinearLayout(AccountInformationActivity.this);
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll.setOrientation(LinearLayout.VERTICAL);

            final CustomFontTextView tvField = new CustomFontTextView(AccountInformationActivity.this,fontName);
            tvField.setText(listOfFields.get(i).getProfile_field_name());
            tvField.setGravity(Gravity.LEFT);
            ll.addView(tvField);
            tvField.setTextColor(getResources().getColor(R.color.PnameGray));
            tvField.setLayoutParams(childParams);
            tvField.setTextColor(getResources().getColor(R.color.PnameGray));
            tvField.setPadding(5, 20, 5, 5);
            // childParams is shared by the label and the input, so the last setMargins call in
            // each branch sets the margins both use.
            childParams.setMargins(7, 15, 5, 7);

            if (listOfFields.get(i).getProfile_field_option().equals("0")){
                final CustomFontEditTextView et = new CustomFontEditTextView(AccountInformationActivity.this,fontName);
                // Id i+1 gives each generated input a positive id, one per row, since each row
                // holds one input.
                et.setId(i+1);
                et.setLayoutParams(childParams);
                et.setGravity(Gravity.LEFT);
                et.setTextColor(getResources().getColor(R.color.pGray));
                et.setBackgroundResource(R.drawable.edit_text_border);
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                et.setPadding(12, 8, 10, 8);
                childParams.setMargins(5, 10, 5, 10);

                try {
                    // Prefills with the stored value whose field id matches; if several match, the
                    // last one wins.
                    for (int j = 0; j < dataBeans.size(); j++) {
                        if (dataBeans.get(j).getField_id().equals(listOfFields.get(i).getProfile_field_id())) {
                            et.setText(dataBeans.get(j).getField_value());
                        }
                    }
                } catch (Exception e) { }

                allEds.add(et);
                ll.addView(et);
            } else {
                final Spinner sp = new Spinner(AccountInformationActivity.this, Spinner.MODE_DIALOG);
                sp.setPrompt("Select " + listOfFields.get(i).getProfile_field_name());
                sp.setGravity(Gravity.CENTER);
                // The tag holds the field id, which the selection listener uses as the key in
                // spinnerKey.
                sp.setTag(listOfFields.get(i).getProfile_field_id());
                sp.setLayoutParams(spParams);
                List<String> options = new ArrayList<String>();
                options.add("-Select-");
                LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
                // The "0" to "0" entry stands for "-Select-", and LinkedHashMap keeps the value
                // ids in the same order as the options.
                list.put("0", "0");
                // Each allFields row with this field id is one option. Example: rows for field "5"
                // with values "Gold" and "Silver" give options "-Select-", "Gold", "Silver".
                for (int j = 0; j < allFields.size(); j++) {
                    if (allFields.get(j).getProfile_field_id().equals(listOfFields.get(i).getProfile_field_id())) {
                        options.add(allFields.get(j).getProfile_value());
                        list.put(allFields.get(j).getProfile_value_id(), allFields.get(j).getProfile_value());
                    }
                }

                if (options.size()>0){
                    System.out.println("op>>>"+options);
                } else {
                    System.out.println("size 000 op>>>");
                }

                spinnerKeyValue.put(String.valueOf(listOfFields.get(i).getProfile_field_id()), list);
                myAdapter1 = new ArrayAdapter<String>(AccountInformationActivity.this, R.layout.custom_spinner_header, options) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parentView) {
                        View v = super.getView(position, convertView, parentView);
                        TextView text = (TextView) v;
                        text.setGravity(Gravity.CENTER);
                        text.setTypeface(gothamBook);
                        text.setTextColor(getResources().getColor(R.color.acctextcolor));
                        return v;
                    }
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parentView) {
                        return super.getDropDownView(position, convertView, parentView);
                    }
                };

                // Stored value id to value name to adapter position. Example: stored id "12" names
                // "Silver", at position 2. With no stored value, or a name not in the list, setPos
                // stays 0 and "-Select-" is shown.
                int setPos = 0;
                String fieldvalue1 = "";
                try {
                    for (int j = 0; j < dataBeans.size(); j++) {
                        if (dataBeans.get(j).getField_id().equals(listOfFields.get(i).getProfile_field_id())) {
                            fieldvalue1 = dataBeans.get(j).getField_value_id();
                            break;
                        }
                    }

                    if (!fieldvalue1.equals("")){
                        for (int j = 0; j < allFields.size(); j++) {
                            if (allFields.get(j).getProfile_value_id().equals(fieldvalue1)) {
                                fieldvalue1 = allFields.get(j).getProfile_value();
                            }
                        }
                    }

                    if (!fieldvalue1.equals("")){
                        setPos = myAdapter1.getPosition(fieldvalue1);
                    }
                } catch (Exception e) {  }

                myAdapter1.setDropDownViewResource(R.layout.custom_spinner);

                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the position plus one, so "-Select-" is saved as "1" and the
                        // first real option as "2".
                        String value = String.valueOf(position + 1);
                        spinnerKey.put(sp.getTag().toString(), value);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });

                sp.setAdapter(myAdapter1);
                sp.setPadding(2, 8, 3, 8);
                sp.setId(i + 1);
                sp.setBackgroundResource(R.drawable.edit_text_border);
                sp.setSelection(setPos);
                allSp.add(sp);
                childParams.setMargins(2, 5, 2, 5);
                // Passing childParams here replaces the spParams set on the spinner above.
                ll.addView(sp, childParams);
            }
            lm.addView(ll);
        }
    }

    /**
     * Turns each shown field into one data row for this account: text fields take the trimmed
     * text, option fields the value id of the chosen option. The rows are saved locally and then
     * handed to the server step.
     */
    private void setUpProfileAccountsDataToSend(){
        try {
            List<AccountProfileFieldDataBean> accountProfileFieldDataBeans = new ArrayList<AccountProfileFieldDataBean>();
            int ed_count = 0;
            int sp_count = 0;

            for ( int i = 0; i < listOfFields.size(); i++){
                if (listOfFields.get(i).getProfile_field_option().equals("0")){
                    AccountProfileFieldDataBean accountProfileFieldDataBean = new AccountProfileFieldDataBean();
                    accountProfileFieldDataBean.setField_id(listOfFields.get(i).getProfile_field_id());
                    accountProfileFieldDataBean.setField_value_id("0");
                    accountProfileFieldDataBean.setAccount_id("0");
                    accountProfileFieldDataBean.setField_guid(guid);
                    // ed_count and sp_count advance only on their own field kind, matching the
                    // order in which createProfileFieldForm filled allEds and allSp.
                    accountProfileFieldDataBean.setField_value(allEds.get(ed_count).getText().toString().trim());
                    accountProfileFieldDataBean.setField_status("0");
                    ed_count++;
                    accountProfileFieldDataBeans.add(accountProfileFieldDataBean);
                } else {
                    HashMap<String,String> fieldValuesById = infogeonDatabaseHandler.getAllAccountProfileFieldOptionById(listOfFields.get(i).getProfile_field_id());
                    AccountProfileFieldDataBean accountProfileFieldDataBean = new AccountProfileFieldDataBean();
                    accountProfileFieldDataBean.setField_id(listOfFields.get(i).getProfile_field_id());
                    String fid = "0";
                    // The chosen text is looked up among the field's value ids; "-Select-" or any
                    // name not in the table keeps fid at "0".
                    if (fieldValuesById.get(allSp.get(sp_count).getSelectedItem().toString().trim()) != null){
                        fid = fieldValuesById.get(allSp.get(sp_count).getSelectedItem().toString().trim());
                    }
                    accountProfileFieldDataBean.setField_value_id(fid);
                    accountProfileFieldDataBean.setAccount_id("0");
                    accountProfileFieldDataBean.setField_guid(guid);
                    accountProfileFieldDataBean.setField_value("");
                    accountProfileFieldDataBean.setField_status("0");
                    sp_count++;
                    accountProfileFieldDataBeans.add(accountProfileFieldDataBean);
                }
            }

            // Nothing is saved or sent when the loop made no rows, which happens only if
            // listOfFields is empty.
            if (accountProfileFieldDataBeans.size()>0){
                long insertedAccountProfileData = infogeonDatabaseHandler.insertAccountProfileFieldUserData(accountProfileFieldDataBeans);
                System.out.println("account profile fields data inserted"+insertedAccountProfileData);
                setUpProfileDataToSendToServer(accountProfileFieldDataBeans);
            }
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
     * Builds {"data": {"guid": ..., field name: value}} where text fields send their text and
     * option fields their value id, queues it in the pending profile table and uploads it when
     * online; the activity finishes either way.
     */
    private void setUpProfileDataToSendToServer(List<AccountProfileFieldDataBean> filledDatas){
        try {
            // Reloaded so the pending row carries the account name just saved; this local list
            // hides the accountItems field.
            List<AccountsDetailsBean> accountItems = infogeonDatabaseHandler.getAllAccountsData(guid);
            JSONObject account_profile_Object = new JSONObject();
            account_profile_Object.put("guid",guid);

            for ( int j = 0; j < listOfFields.size(); j++){
                if (listOfFields.get(j).getProfile_field_option().equals("0")){
                    // filledDatas has exactly one row per listOfFields entry, in the same order,
                    // so index j matches this field.
                    account_profile_Object.put(listOfFields.get(j).getProfile_field_name(),filledDatas.get(j).getField_value());
                } else {
                    account_profile_Object.put(listOfFields.get(j).getProfile_field_name(),filledDatas.get(j).getField_value_id());
                }
            }

            JSONObject account_main_Object = new JSONObject();
            account_main_Object.put("data",account_profile_Object);

            // No id is set here, unlike the account and address pending rows.
            AccountPendingBean account_pending_bean = new AccountPendingBean();
            account_pending_bean.setAcc_name(accountItems.get(0).getAccount_name());
            account_pending_bean.setJson(account_main_Object.toString());
            account_pending_bean.setTime(InfogeonUtil.getUnixTime());
            account_pending_bean.setUpload_status("0");
            account_pending_bean.setGuid(guid);

            infogeonDatabaseHandler.insertAccountProfilePendingData(account_pending_bean);

            if (InfogeonUtil.isOnline(AccountInformationActivity.this)){
                uploadAccountProfileData(account_main_Object.toString());
                InfogeonUtil.showCustomToast(AccountInformationActivity.this,"You have successfully updated account.","Success");
                finish();
            } else {
                InfogeonUtil.showCustomToast(AccountInformationActivity.this,"Hi! Looks like you are not connected. We will send it to the server the next time you connect.","No internet");
                finish();
            }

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
     * Posts the profile payload with the same headers and error handling as uploadData; only a
     * "result" of "1" deletes the pending profile row, and any other reply keeps it for a later
     * upload.
     */
    private void uploadAccountProfileData(final String json_string){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    String link = WebServiceUtil.serverUrl() + "/infocapture/accounts_field_data/upload";
                    HttpPost httpPost = new HttpPost(link);

                    StringEntity se = new StringEntity(json_string, HTTP.UTF_8);
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(se);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    org.apache.http.HttpResponse response = httpClient.execute(httpPost);
                    String msg = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: "+msg);
                    if(String.valueOf(response.getStatusLine().getStatusCode()).equalsIgnoreCase("200")){
                        System.out.println("Response message: "+msg);
                        JSONObject jsonObject = new JSONObject(msg);
                        return jsonObject.getString("result").toString();
                    } else {
                        return "FALSE";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                    return "FALSE";
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (!result.equalsIgnoreCase("FALSE")) {
                        if (result.equals("1")) { //SUCCESS
                            infogeonDatabaseHandler.deletePendingAccountProfileData(guid);
                        }
                    }
                } catch (Exception e) {}
            }
        }.execute(null, null, null);
    }
}
