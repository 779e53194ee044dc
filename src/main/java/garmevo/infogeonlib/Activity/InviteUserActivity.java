/*
 * Hosts the invite steps in R.id.fragment_place, starting with InviteFragmentOne when there is no
 * saved state. It exposes its Next button through the static nextButton, which each step relabels
 * and rewires. The "allAttributes" and "filteredlist" extras are read from the starting intent.
 * Back or Up sets three UserSearchActivity flags and returns to UserSearchActivity with the
 * filtered list. A contacts-permission result with code 125 is passed on to InviteFragmentOne if
 * it is the step on screen.
 */
package garmevo.infogeonlib.Activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteUserActivity extends AppCompatActivity {
    /**
     * Static so the fragments can reach the button directly. It is set in onCreate and cleared in
     * onDestroy only while it still belongs to this instance.
     */
    static CustomFontTextView nextButton;
    Fragment fragment;
    Fragment fragment2;
    private ArrayList<UserListItemBean> filteredListCopy;
    /**
     * Filled from the "allAttributes" extra in onCreate.
     */
    static HashMap<String, HashMap<String, String>> allAttributes;
    static int fragNo = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Invite User");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        final Intent mainIntent = getIntent();
        allAttributes = new HashMap<String, HashMap<String, String>>();
        // This replaces the empty map created on the line above; the field is null when the intent
        // carries no such extra.
        allAttributes = (HashMap<String, HashMap<String, String>>) mainIntent.getSerializableExtra("allAttributes");

        Intent intent = getIntent();
        // Kept only so it can be handed back to UserSearchActivity in onBackPressed.
        filteredListCopy = (ArrayList<UserListItemBean>) intent.getSerializableExtra("filteredlist");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        nextButton = (CustomFontTextView)findViewById(R.id.nextButton);
        // the first step, the new user's details
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.fragment_place, new InviteFragmentOne()).commit();


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still refers to this activity's own button. A newer
        // instance that already set it, as on rotation, keeps its reference.
        if (nextButton == findViewById(R.id.nextButton))
            nextButton = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 125 is handled; results for other codes just go to the superclass.
        if(requestCode == 125){
            // An empty result array, as when the request is interrupted, is treated as denied.
            if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted

                Toast.makeText(this, "Permission granted. ", Toast.LENGTH_SHORT).show();
                // The result is forwarded to the InviteFragmentOne shown.
                Fragment contacts = getFragmentManager().findFragmentById(R.id.fragment_place);
                if (contacts instanceof InviteFragmentOne) contacts.onRequestPermissionsResult(requestCode, permissions, grantResults);


            } else {

                // permission denied
                Toast.makeText(this, "Contacts permission denied. ", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves like Back; true is returned for every item, handled or
        // not.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // These three flags are set before UserSearchActivity is started.
        UserSearchActivity.isFromBack = 1;
        UserSearchActivity.isScrollTask =1;
        UserSearchActivity.isFromInvite = 1;

        Intent intent = new Intent(this, UserSearchActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing UserSearchActivity in the task and finishes
        // any activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("filteredlist", filteredListCopy);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
        // Finishing ensures this activity is removed, so Back from UserSearchActivity doesn't
        // return to a half-filled invite.
        finish();
    }
}
