/*
 * Shows a four-page onboarding carousel with two buttons that lead away from it. onCreate finds
 * the views, styles the page indicator and fills the description list. It then gives the carousel
 * viewListener, which builds each page from the same index into sampleImages, titles and
 * description. Either button starts the next screen and finishes this activity.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.R;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;

/**
 * Onboard Activity.
 * Enables to user login and invite friends.
 */

public class OnBoardAppInfoActivity extends AppCompatActivity {

    CarouselView carouselView;
    CustomFontTextView getStarted, invite;

    /**
     * These arrays and description run in parallel: index n of each belongs to page n, so all
     * three must keep four entries in the same order.
     */
    int[] sampleImages = {R.drawable.ic_stay_informed_rev_new,
            R.drawable.ic_stay_information_icon,
            R.drawable.ic_manage_accounts_image,
            R.drawable.ic_get_trained_image};
    String[] titles={"Stay informed","Share information","Manage accounts","Get Trained"};

    ArrayList<String> description = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board_layout);
        carouselView = findViewById(R.id.carouselView);
        getStarted = findViewById(R.id.get_login);
        invite = findViewById(R.id.invite);
        // The interval is in milliseconds, but stopCarousel below halts automatic sliding, so
        // pages change only when the user swipes.
        carouselView.setSlideInterval(6000);
        carouselView.setSnap(false);
        carouselView.stopCarousel();
        carouselView.setStrokeColor(new Color().parseColor("#FF777777"));
        carouselView.setPageColor(new Color().parseColor("#00000000"));
        carouselView.setFillColor(new Color().parseColor("#FF777777"));
        // Descriptions are added before the listener and page count are set, because the carousel
        // asks for pages by index into this list.
        description.add("Your corporate info in one place, easily searchable.");
        description.add("Fill up forms, submit. It's that easy.");
        description.add("All your accounts in one place. Easily managed.");
        description.add("Complete module, score points, get certified.");
        carouselView.setViewListener(viewListener);
        // setViewForPosition indexes the four-entry arrays directly, so a larger count would throw
        // for page five.
        carouselView.setPageCount(4);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OnBoardAppInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish takes the onboarding screen off the back stack, so Back from the next
                // screen does not return here; the invite button does the same.
                finish();
            }
        });

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnBoardAppInfoActivity.this, InviteActivityMobileNo.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // To set custom views
    ViewListener viewListener = new ViewListener() {

        @Override
        public View setViewForPosition(int position) {
            // Each page gets a freshly inflated view with no parent, filled from position, which
            // runs from zero to the page count minus one.
            View customView = getLayoutInflater().inflate(R.layout.on_board_app_single_layout, null);
            ImageView infoImageView = (ImageView) customView.findViewById(R.id.infoImage);
            CustomFontTextView infoName = customView.findViewById(R.id.infoName);
            CustomFontTextView infoDesc = customView.findViewById(R.id.infoDesc);

            infoImageView.setImageResource(sampleImages[position]);
            infoName.setText(titles[position]);
            infoDesc.setText(description.get(position));
            return customView;
        }
    };
}
