/*
 * Hosts the code search fragment in a layout that also carries the navigation drawer, set up
 * through the shared NavigationDrawerActivity helper.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import garmevo.infogeonlib.R;

/**
 * The drawer's "Codes" item: the code search fragment (CodeSearchActivity) under the drawer.
 */
public class SalesCodeSearchActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_code_search);
        // The drawer can only be wired after setContentView, because both of its views are looked
        // up in that layout.
        navigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), (ListView) findViewById(R.id.left_drawer), 0);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and replacing it again would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.code_search_frame, new CodeSearchActivity()).commit();
        }
    }
}
