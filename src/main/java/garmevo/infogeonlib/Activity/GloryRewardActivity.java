/*
 * Shows a single reward's details from intent extras, with the sent time formatted as a date.
 * Opening it marks the reward as viewed in the database. The animation appears only when the
 * viewed_time extra is "0", which reflects the state before this screen opened. Each resume stores
 * the current time as the rewards' last-seen time in shared preferences.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

import com.airbnb.lottie.LottieAnimationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GloryRewardActivity extends AppCompatActivity {

    CustomFontTextView adminTagTV, paidOnTV, referNoTV, sentByTV, priceTV, bestDisTV;
    ImageView backButton;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    LottieAnimationView animation_view;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glory_reward_dialog);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getApplication());
        backButton = findViewById(R.id.backButton);
        adminTagTV = findViewById(R.id.adminTagTV);
        paidOnTV = findViewById(R.id.paidOnTV);
        referNoTV = findViewById(R.id.referNoTV);
        sentByTV = findViewById(R.id.sentByTV);
        animation_view=findViewById(R.id.animation_view);
        bestDisTV=findViewById(R.id.bestDisTV);
        // Opens the private "infogeon" preferences file; the editor is kept so onResume can reuse
        // it.
        sharedPreferences = getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        final Intent intent = getIntent();
        String Description = intent.getStringExtra("Description");
        String SentOn = intent.getStringExtra("SentOn");
        String ReferenceNo = intent.getStringExtra("ReferenceNo");
        String SentBy = intent.getStringExtra("SentBy");
        String rwdid = intent.getStringExtra("rwdid");
        final String viewed_time = intent.getStringExtra("viewed_time");
        String Title = intent.getStringExtra("Title");
        bestDisTV.setText(Title);

        // The database is updated before the check below, but that check reads viewed_time from
        // the intent, so a first view still shows the animation.
        infogeonDatabaseHandler.updateRewardsViewedTime(rwdid);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar cal = Calendar.getInstance();
        // SentOn is taken as seconds and scaled to milliseconds, so "86400" gives 86,400,000 ms. A
        // missing or non-numeric value makes parseLong throw here.
        cal.setTimeInMillis(Long.parseLong(SentOn) * 1000);
        String strDate = sdf.format(cal.getTime());

        adminTagTV.setText(Description);
        paidOnTV.setText("Sent On: " + strDate);
        referNoTV.setText("Ref No: " + ReferenceNo);
        sentByTV.setText("Sent By: " + SentBy);

        // Only an exact "0" counts as unviewed; a missing extra would make equals fail on null.
        if (viewed_time.equals("0")) {
            animation_view.setVisibility(View.VISIBLE);
        } else {
            animation_view.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including returns from other screens, and commit writes
        // synchronously before returning.
        editSharedPreferences.putLong("rewards_last_seen_time", System.currentTimeMillis());
        editSharedPreferences.commit();
    }
}
