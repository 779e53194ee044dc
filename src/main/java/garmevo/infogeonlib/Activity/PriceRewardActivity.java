/*
 * Shows one reward's details passed in the launching intent: the title, currency and price,
 * description, paid-on date, reference number and sender. On create it asks the database handler
 * to update the reward's viewed time, then fills the text views and shows the animation only when
 * the intent's viewed_time is "0". Each time the screen resumes it stores the current time in
 * milliseconds as rewards_last_seen_time in the "infogeon" preferences.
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

public class PriceRewardActivity extends AppCompatActivity {

    ImageView backButton;

    CustomFontTextView priceTV,adminTagTV,paidOnTV,bestDisTV,referNoTV,sentByTV;

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    com.airbnb.lottie.LottieAnimationView animation_view;

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_reward_dialog);

        infogeonDatabaseHandler=new InfogeonDatabaseHandler(getApplication());

        backButton=(ImageView)findViewById(R.id.backButton);
        priceTV=(CustomFontTextView)findViewById(R.id.priceTV);
        adminTagTV=(CustomFontTextView)findViewById(R.id.adminTagTV);
        paidOnTV=(CustomFontTextView)findViewById(R.id.paidOnTV);
        referNoTV=(CustomFontTextView)findViewById(R.id.referNoTV);
        sentByTV=(CustomFontTextView)findViewById(R.id.sentByTV);
        animation_view=(com.airbnb.lottie.LottieAnimationView) findViewById(R.id.animation_view);

        sharedPreferences = getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        Intent intent=getIntent();
        String price=intent.getStringExtra("Currency");
        String price1=intent.getStringExtra("Price");
        String adminTag=intent.getStringExtra("Description");
        String paidOn=intent.getStringExtra("PaidOn");
        String referNo=intent.getStringExtra("ReferenceNo");
        String sentBy=intent.getStringExtra("SentBy");
        String rewardsId=intent.getStringExtra("rwdid");
        String viewedTime=intent.getStringExtra("viewed_time");

        bestDisTV=(CustomFontTextView)findViewById(R.id.bestDisTV);

        String bestDis=intent.getStringExtra("Title");
        bestDisTV.setText(bestDis);

        // rwdid is passed as received; the viewed_time extra has already been read, so the
        // animation choice below still reflects the value the caller sent, not this update.
        infogeonDatabaseHandler.updateRewardsViewedTime(rewardsId);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

        Calendar calendar = Calendar.getInstance();
        // PaidOn holds seconds as a numeric string; multiplying the parsed long by 1000 gives
        // milliseconds, e.g. 1000 becomes 1000000, and a missing or non-numeric value makes
        // parseLong throw.
        calendar.setTimeInMillis(Long.parseLong(paidOn)*1000);
        String date1 = simpleDateFormat.format(calendar.getTime());

        // Currency and amount are joined with one space, e.g. "USD" and "50" give "USD 50".
        priceTV.setText(price+" "+price1);
        adminTagTV.setText(adminTag);
        paidOnTV.setText("Paid On: "+date1);
        referNoTV.setText("Ref No: "+referNo);
        sentByTV.setText("Sent By: "+sentBy);

        // viewed_time must be present; "0" marks a reward not yet viewed, so only then is the
        // animation shown, and any other value hides it with GONE so it takes no space in the
        // layout.
        if(viewedTime.equals("0")){
            animation_view.setVisibility(View.VISIBLE);
        } else {
            animation_view.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PriceRewardActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, and commit writes synchronously so the stamp
        // is stored before this method returns.
        editSharedPreferences.putLong("rewards_last_seen_time",System.currentTimeMillis());
        editSharedPreferences.commit();
    }

}
