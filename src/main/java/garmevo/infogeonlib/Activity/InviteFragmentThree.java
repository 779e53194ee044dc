/*
 * Shows a read-only summary of the new user's details and selected groups, then sends them to the
 * server when the user presses Submit. The summary is built from static fields that
 * InviteFragmentOne, InviteFragmentTwo and UserSearchActivity filled in earlier steps. The request
 * body is built from UserSearchActivity fields and InviteFragmentOne.roleId. The activity's shared
 * button, InviteUserActivity.nextButton, is relabelled "Submit" here and rewired to start
 * addUserAsyncTask. That task turns the reply into a code: the HTTP status, or "00" or "01" for a
 * duplicate email or mobile number. onPostExecute then moves on to InviteFragmentFour, or shows a
 * dialog that sends the user back to InviteFragmentOne. A left-to-right fling returns to
 * InviteFragmentTwo.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InviteFragmentThree extends Fragment {

    LinearLayout parentLL;
    CustomFontTextView personalDetails;
    Fragment fragment;
    static HashMap<String, String> parentHashMap;
    SparseBooleanArray sparseBooleanArray;
    /**
     * Holds the activity's shared button. It is assigned in onActivityCreated and is relabelled
     * here and on every path that leaves this step backwards.
     */
    CustomFontTextView next;
    /**
     * Created in onCreateView, shown in onPreExecute, and dismissed either in onPostExecute or in
     * onDestroy, whichever comes first.
     */
    ProgressDialog progressDialog;


    /**
     * Assigned on the background thread inside doInBackground, not on the UI thread.
     */
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    NestedScrollView nestedScrollView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, container, false);
        parentLL = (LinearLayout) view.findViewById(R.id.parentLL);
        personalDetails = (CustomFontTextView) view.findViewById(R.id.personalDetails);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true for the down event makes the touch listener claim the
                        // gesture, so later move and up events keep arriving and onFling can fire.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        Log.i("", "onFling has been called!");

                        // The thresholds are in pixels and pixels per second. For example, a drag
                        // from x=50 to x=300 (250 > 100) with 30 px of vertical drift and
                        // velocityX 800 counts as a left-to-right swipe.
                        final int SWIPE_MIN_DISTANCE = 100;
                        final int SWIPE_MAX_OFF_PATH = 200;
                        final int SWIPE_THRESHOLD_VELOCITY = 200;
                        try {
                            // A fling that drifts more than 200 px vertically is treated as a
                            // scroll and ignored.
                            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                                return false;
                            // right to left swipe
                            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                                // A left-to-right swipe goes back to the group step, with the same
                                // right-side animations used by the other backward transitions.
                                fragment = new InviteFragmentTwo();
                                FragmentTransaction transaction = getFragmentManager()
                                        .beginTransaction();
                                transaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                                transaction.replace(R.id.fragment_place, fragment);
                                transaction.addToBackStack(null);
                                // The label is restored because this step set it to "Submit", and
                                // InviteFragmentTwo does not set the text itself.
                                next.setText("Next");
                                transaction.commit();
                            }
                        } catch (Exception e) {
                            // nothing
                        }
                        // The fling result comes from the superclass.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                });

        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The dialog is not cancelable, so it stays up and blocks the screen until onPostExecute
        // or onDestroy dismisses it; this also stops further Submit taps while a post is running.
        progressDialog.setCancelable(false);

        return view;
    }


    /**
     * Requires the earlier steps to have filled the static fields read here, including
     * InviteFragmentTwo.selectedGrpText. Builds an HTML string and renders it with Html.fromHtml,
     * so the b and br tags become bold text and line breaks.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String x = "", titleTxt = "<br><b>Personal Details</b><br>";
        x += titleTxt ;
        x += "First Name : " +InviteFragmentOne.fName+ "<br>";
        x += "Last Name : " + InviteFragmentOne.lastname + "<br>";
        x += "Email Id : " + InviteFragmentOne.emailId + "<br>";
        x += "Mobile No. : " + UserSearchActivity.countryCode + " " + InviteFragmentOne.mobNo + "<br>";

        x += "Role : " + InviteFragmentOne.roleString + "<br>";

        // Pairs allAttrHead and allAttrStrings by index, with the loop bounded by allAttrStrings.
        // So allAttrHead needs at least as many entries.
        for(int i=0; i< InviteFragmentOne.allAttrStrings.size() ; i++)
        {
            x += InviteFragmentOne.allAttrHead.get(i) + " : " + InviteFragmentOne.allAttrStrings.get(i) + "<br>";
        }

        // The "Groups" heading is added only when at least one group was picked.
        if(InviteFragmentTwo.selectedGrpText.size() != 0)
        {
            x +="<br><b>Groups</b><br>";
        }
        for(int j=0; j<InviteFragmentTwo.selectedGrpText.size(); j++)
        {
            // Numbers the groups from 1: picks "A" and "B" produce "1. A" and "2. B", each on its
            // own line.
            x += (j+1)+ ". " + InviteFragmentTwo.selectedGrpText.get(j)+ "<br>";
        }
        personalDetails.setText(Html.fromHtml(x));

        next = (CustomFontTextView) getActivity().findViewById(R.id.nextButton);
        // This overwrites the lookup on the line above with the static reference set in
        // InviteUserActivity.onCreate. That reference is cleared when the activity is destroyed.
        next = InviteUserActivity.nextButton;
        next.setText("Submit");
        // Replaces the listener the previous step attached to the same button, so a press on this
        // step always submits.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new addUserAsyncTask().execute("");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the fragment when it
        // is destroyed mid-request.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }




    /**
     * The task posts the invite and returns a code: "" if anything throws before the status is
     * read, otherwise the HTTP status as text, or "00" or "01" when the reply body reports a
     * duplicate.
     */
    private class addUserAsyncTask extends AsyncTask<String, Integer , String> {
        String rCode = "";
        /**
         * Starts empty, so the += when the body is read amounts to a plain assignment.
         */
        String responseString = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(progressDialog != null){
                progressDialog.show();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(WebServiceUtil.serverUrl() + "/infocapture/add_new_user/upload");
            HttpResponse response;
            try {

                String string = params[0];

                // If the fragment has been detached by now, getActivity() returns null. The
                // exception this causes is caught below and rCode stays "".
                sharedPreferences = getActivity().getSharedPreferences("infogeon",getActivity().MODE_PRIVATE);
                editSharedPreferences = sharedPreferences.edit();
                // When no "uid" is stored, an empty string is sent as invited_by.
                String uid = sharedPreferences.getString("uid", "");
                JSONObject jsonObj = new JSONObject();

                // jsonObj2 holds the user's fields and is nested under the key "data" of jsonObj,
                // so the body has the shape {"data": {...}}.
                JSONObject jsonObj2 = new JSONObject();
                jsonObj2.put("email", UserSearchActivity.emailId);
                jsonObj2.put("mobile_no", UserSearchActivity.mobNo);
                jsonObj2.put("country_code",UserSearchActivity.countryCode);
                jsonObj2.put("first_name", UserSearchActivity.fName);
                jsonObj2.put("last_name", UserSearchActivity.lastname);
                jsonObj2.put("role", InviteFragmentOne.roleId);
                jsonObj2.put("invited_by", uid);
                jsonObj2.put("attributes",UserSearchActivity.jsonObjectParent);


                // attribute keys are sent without whitespace
                Iterator i = UserSearchActivity.attributesForSubmission.keySet().iterator();
                while(i.hasNext()) {
                    String key = (String) i.next();
                    String value = UserSearchActivity.attributesForSubmission.get(key);
                    // For example, "Employee Code" is sent as "EmployeeCode". A key that collapses
                    // to the same text as another key, or to a field set above such as "email",
                    // overwrites that entry.
                    key = key.replaceAll("\\s+","");
                    jsonObj2.put(key, value);
                }

                // Each selected group is both key and value, so ["G1","G2"] becomes
                // {"G1":"G1","G2":"G2"}; a repeated name appears only once.
                JSONObject groupJsonObject = new JSONObject();
                HashMap<String, String> stringHashMap = new HashMap<String, String>();
                for(int j=0; j < UserSearchActivity.grpsArray.size(); j++)
                {
                    String groupName = UserSearchActivity.grpsArray.get(j);
                    groupJsonObject.put(groupName, groupName);
                    stringHashMap.put(groupName, groupName);
                }
                jsonObj2.put("Group", groupJsonObject);

                jsonObj.put("data", jsonObj2);

                // The map from getCookieToken supplies both the CSRF token and the session cookie
                // sent as headers below.
                HashMap<String, String> tokenCookie = InfogeonUtil.getCookieToken(getActivity());
                String token = tokenCookie.get("token");
                String cookie = tokenCookie.get("Cookie");

                StringEntity se = new StringEntity(jsonObj.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(se);

                httpPost.setHeader("X-CSRF-Token", token);
                httpPost.setHeader("Cookie", cookie);

                // Making HTTP Request
                response = httpClient.execute(httpPost);

                int response_code = response.getStatusLine().getStatusCode();
                // Reading the body and trimming it comes before the duplicate checks below, which
                // match on text.
                responseString += EntityUtils.toString(response.getEntity());
                responseString = responseString.trim();

                rCode = String.valueOf(response_code);

                // A matching body text overrides the status, so even a 200 reply containing "email
                // id already exists" yields "00". The email check runs first, so a body with both
                // messages also gives "00".
                if(responseString.contains("email id already exists")){
                    rCode = "00";
                }else if(responseString.contains("Mobile number is already registered")){
                    rCode = "01";
                }

            } catch (Exception e) {
                // Any failure leaves rCode at "", because it is set only after the body has been
                // read; onPostExecute then matches none of its branches.
                e.printStackTrace();
            } finally {
                // Runs on every path, success or exception, so the client's connections are
                // released.
                httpClient.getConnectionManager().shutdown();
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String string) {
            // the screen was closed or recreated meanwhile: this fragment and its dialog are gone
            if (getActivity() == null) return;

            // The dialog is dismissed before any navigation, including when the code matches no
            // branch.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // Only the exact code "200" counts as success; statuses such as 201 or 500 match no
            // branch, and only the dialog dismissal happens.
            if(string.equalsIgnoreCase("200")){

                // The flag is set only when the invite succeeds.
                UserSearchActivity.actionPerformed = 1;

                // Success moves forward to the final step, using the left-side animations of
                // forward transitions.
                fragment = new InviteFragmentFour();
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                transaction.replace(R.id.fragment_place, fragment);
                transaction.addToBackStack(null);
                // also when the app was sent to the background meanwhile; it shows on return
                transaction.commitAllowingStateLoss();

            }
            else if(string.equalsIgnoreCase("00"))
            {
                // The dialog cannot be dismissed without pressing OK, and OK always sends the user
                // back to the details step to change the email.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setCancelable(false)
                        .setTitle("Duplicate email.")
                        .setMessage("Email is already registered.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        dialog.dismiss();
                        fragment = new InviteFragmentOne();
                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        transaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                        transaction.replace(R.id.fragment_place, fragment);
                        transaction.addToBackStack(null);
                        // Puts back the "Next" label that this step had replaced with "Submit".
                        next.setText("Next");
                        transaction.commit();
                    }
                });
                dialog.show();
            }
            else if(string.equalsIgnoreCase("01")){
                // Same flow as the email case, for a mobile number the server reports as already
                // registered.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setCancelable(false)
                        .setTitle("Duplicate no.")
                        .setMessage("Mobile number is already registered.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        dialog.dismiss();
                        fragment = new InviteFragmentOne();
                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        transaction.setCustomAnimations(R.animator.right_in_details, R.animator.right_out);
                        transaction.replace(R.id.fragment_place, fragment);
                        transaction.addToBackStack(null);
                        next.setText("Next");
                        transaction.commit();
                    }
                });
                dialog.show();
            }
        }
    }
}
