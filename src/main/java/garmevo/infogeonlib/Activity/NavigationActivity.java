/*
 * Screen that only shows the activity_navigation layout. It holds no state and sets no listeners
 * of its own.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garmevo.infogeonlib.R;

public class NavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
    }

}
