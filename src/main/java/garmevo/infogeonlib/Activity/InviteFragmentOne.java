/*
 * Collects the new user's details for the first invite step, restores them when the step is shown
 * again, and validates them on Next. Roles come from UserSearchActivity.roles and attribute
 * options from InviteUserActivity.allAttributes. Each becomes a spinner whose position maps back
 * to an id through lists built in the same loop. saveDetails copies everything into static fields
 * here and in UserSearchActivity before InviteFragmentTwo replaces this step. Picking a contact
 * first checks the contacts permission, then fills name and number from the chosen phone entry.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * First invite step (added to InviteUserActivity's fragment_place when it opens): the new user's
 * name, email, mobile number (or one picked from the contacts, which needs the contacts
 * permission, request code 125), role and attribute values. On Next the details go to the static
 * fields read by InviteFragmentThree (here and in UserSearchActivity), then InviteFragmentTwo.
 */
public class InviteFragmentOne extends Fragment {

    /**
     * Request code for the contact picker, kept apart from the permission request code 125.
     */
    static final int PICK_CONTACT = 126;
    /**
     * Statics outlive this fragment's views. onActivityCreated refills the form from them, and
     * resetDetails empties them for a new invite.
     */
    static String fName = "", lastname = "", emailId = "", mobNo = "", roleString = "", roleId = "";
    /**
     * Parallel lists: entry i of allAttrHead is an attribute name, and entry i of allAttrStrings
     * is the label chosen for it.
     */
    static List<String> allAttrHead = new ArrayList<String>();
    static List<String> allAttrStrings = new ArrayList<String>();
    static int returnedFromStepTwo;

    EditText firstName, lastName, email, mobile;
    CountryCodePicker countryCodePicker;
    Spinner roleSpinner;
    LinearLayout attributesLL;
    TextView pickContact;
    /**
     * roleIds.get(p) is the id of the role shown at spinner position p.
     */
    List<String> roleIds = new ArrayList<String>();
    List<String> attrNames = new ArrayList<String>();
    List<Spinner> attrSpinners = new ArrayList<Spinner>();
    /**
     * attrNames, attrSpinners and attrKeys run in parallel, one entry per attribute. attrKeys[i]
     * lists the option keys in the same order as spinner i's labels.
     */
    List<List<String>> attrKeys = new ArrayList<List<String>>();

    /** A new invite starts from empty details. */
    static void resetDetails() {
        // Chained assignment: all six detail strings become empty.
        fName = lastname = emailId = mobNo = roleString = roleId = "";
        allAttrHead = new ArrayList<String>();
        allAttrStrings = new ArrayList<String>();
        returnedFromStepTwo = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        firstName = (EditText) view.findViewById(R.id.first_name);
        lastName = (EditText) view.findViewById(R.id.last_name);
        email = (EditText) view.findViewById(R.id.email);
        mobile = (EditText) view.findViewById(R.id.mobile);
        countryCodePicker = (CountryCodePicker) view.findViewById(R.id.spinner1);
        roleSpinner = (Spinner) view.findViewById(R.id.role_spinner);
        attributesLL = (LinearLayout) view.findViewById(R.id.attributesLL);
        pickContact = (TextView) view.findViewById(R.id.pick_contact);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the view is made again when this step is shown again
        roleIds.clear();
        attrNames.clear();
        attrSpinners.clear();
        attrKeys.clear();

        // roles offered by the server with the user list
        List<String> roleNames = new ArrayList<String>();
        // Ids and names are added in the same pass, so the two lists stay index-aligned.
        for (String id : UserSearchActivity.roles.keySet()) {
            roleIds.add(id);
            roleNames.add(UserSearchActivity.roles.get(id));
        }
        roleSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, roleNames));
        // Restores the saved role. For example, with roleIds [1, 5, 3] and a saved roleId of "3",
        // position 2 is selected. An unknown or empty roleId leaves the spinner at its first
        // entry.
        if (roleIds.contains(roleId)) {
            roleSpinner.setSelection(roleIds.indexOf(roleId));
        }

        // one spinner per attribute, its options from InviteUserActivity.allAttributes
        if (InviteUserActivity.allAttributes != null) {
            for (String name : InviteUserActivity.allAttributes.keySet()) {
                HashMap<String, String> options = InviteUserActivity.allAttributes.get(name);
                // Labels are read from this key list, so a spinner position is also an index into
                // keys. With options a→North and b→South, picking South (position 1) gives key b.
                List<String> keys = new ArrayList<String>(options.keySet());
                List<String> labels = new ArrayList<String>();
                for (String key : keys) {
                    labels.add(options.get(key));
                }
                TextView head = new TextView(getActivity());
                head.setText(name);
                Spinner spinner = new Spinner(getActivity());
                spinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels));
                // The earlier choice is found by attribute name and restored only if its label is
                // still among the options.
                int shown = allAttrHead.indexOf(name);
                if (shown >= 0 && labels.contains(allAttrStrings.get(shown))) {
                    spinner.setSelection(labels.indexOf(allAttrStrings.get(shown)));
                }
                attributesLL.addView(head);
                attributesLL.addView(spinner);
                attrNames.add(name);
                attrSpinners.add(spinner);
                attrKeys.add(keys);
            }
        }

        // coming back to this step shows what was entered
        firstName.setText(fName);
        lastName.setText(lastname);
        email.setText(emailId);
        mobile.setText(mobNo);
        // Steps the picker through its entries until its code matches the saved one. An empty
        // saved code skips the loop. If nothing matches, the picker stays on the last entry tried.
        for (int i = 0; i < countryCodePicker.getCount() && !UserSearchActivity.countryCode.isEmpty(); i++) {
            countryCodePicker.setSelection(i);
            if (countryCodePicker.getSelectedCountryCode().equals(UserSearchActivity.countryCode)) break;
        }
        returnedFromStepTwo = 0;

        pickContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted the picker opens at once; otherwise the
                // permission result path opens it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    openContacts();
                } else {
                    // the answer comes to InviteUserActivity, which hands it on to this fragment
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 125);
                }
            }
        });

        // The Next button belongs to the activity and is shared by the steps. This step enables it
        // and sets its text and listener again each time it is built.
        CustomFontTextView next = InviteUserActivity.nextButton;
        next.setEnabled(true);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check shows an error. The mobile check counts trimmed
                // characters, so "12345" fails and any ten characters pass.
                if (firstName.getText().toString().trim().length() == 0) {
                    firstName.setError("Please enter first name");
                } else if (!InfogeonUtil.isEmailValid(email.getText().toString().trim())) {
                    email.setError("Please enter valid email address");
                } else if (mobile.getText().toString().trim().length() < 10) {
                    mobile.setError("Please enter valid mobile number");
                } else if (roleIds.size() == 0) {
                    InfogeonUtil.showCustomToast(getActivity(), "No role can be given to a new user.", "Error");
                } else {
                    // The details are saved before the step changes, because the later steps read
                    // these static fields.
                    saveDetails();
                    Fragment fragment = new InviteFragmentTwo();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.left_in, R.animator.left_out);
                    transaction.replace(R.id.fragment_place, fragment);
                    // On the back stack, Back returns to this step, whose new view is then
                    // refilled from the saved statics.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    private void saveDetails() {
        fName = firstName.getText().toString().trim();
        lastname = lastName.getText().toString().trim();
        emailId = email.getText().toString().trim();
        mobNo = mobile.getText().toString().trim();
        roleId = roleIds.get(roleSpinner.getSelectedItemPosition());
        roleString = UserSearchActivity.roles.get(roleId);
        UserSearchActivity.fName = fName;
        UserSearchActivity.lastname = lastname;
        UserSearchActivity.emailId = emailId;
        UserSearchActivity.mobNo = mobNo;
        // The country code is stored only in UserSearchActivity; onActivityCreated reads it back
        // from there.
        UserSearchActivity.countryCode = countryCodePicker.getSelectedCountryCode();

        // New collections on every save, so attributes from an earlier save are not carried into
        // this one.
        allAttrHead = new ArrayList<String>();
        allAttrStrings = new ArrayList<String>();
        UserSearchActivity.attributesForSubmission = new HashMap<String, String>();
        UserSearchActivity.jsonObjectParent = new org.json.JSONObject();
        for (int i = 0; i < attrNames.size(); i++) {
            int pos = attrSpinners.get(i).getSelectedItemPosition();
            // A spinner with no options reports a negative position; that attribute is left out of
            // every list.
            if (pos < 0) {
                continue;
            }
            // The key is what gets submitted; the label is kept only to restore the spinner later.
            String key = attrKeys.get(i).get(pos);
            allAttrHead.add(attrNames.get(i));
            allAttrStrings.add(attrSpinners.get(i).getSelectedItem().toString());
            UserSearchActivity.attributesForSubmission.put(attrNames.get(i), key);
            try {
                // JSONObject.put declares JSONException, hence the catch.
                UserSearchActivity.jsonObjectParent.put(attrNames.get(i), key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openContacts() {
        // Picking from phone entries makes the returned URI point at one phone row, so the name
        // and number can be read from it together.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this fragment's request code and a granted answer open the picker; a denial does
        // nothing.
        if (requestCode == 125 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContacts();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without data leaves the form
        // untouched.
        if (requestCode != PICK_CONTACT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri contact = data.getData();
        Cursor cursor = getActivity().getContentResolver().query(contact, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            // The name splits at its first space: "first second third" gives first name "first"
            // and last name "second third". A name without a space becomes the first name alone.
            String name = cursor.getString(0) == null ? "" : cursor.getString(0).trim();
            // Everything but digits is stripped. "+44 7700 900123" becomes "447700900123", and the
            // next step keeps its last ten digits, "7700900123".
            String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9]", "");
            int space = name.indexOf(' ');
            firstName.setText(space < 0 ? name : name.substring(0, space));
            lastName.setText(space < 0 ? "" : name.substring(space + 1));
            // the last ten digits are the mobile number; a country prefix is left to the picker
            mobile.setText(number.length() > 10 ? number.substring(number.length() - 10) : number);
        }
        // The cursor is closed whether or not a row was read.
        cursor.close();
    }
}
