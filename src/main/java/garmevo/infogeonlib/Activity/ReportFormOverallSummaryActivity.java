/*
 * Shows one form's report as two swipeable tabs and adds a menu that opens the responses to a
 * single field. onCreate reads the intent extras and builds the two fragments in a fixed order for
 * an anonymous pager adapter. It then loads the form's fields, without markup, into `fields`.
 * onCreateOptionsMenu turns `fields` into menu items whose ids are index + 1.
 * onOptionsItemSelected maps an id back to its field, finds the earliest submission time and
 * starts ReportFieldsSubmissionActivity. The menu depends on onCreate having filled `fields`
 * first.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * The responses of one form (extras rid, nid, type, name, customer_id): the SUMMARY page with the
 * submission and points charts and the RESPONSES page with every submission. The menu opens the
 * responses of one field (ReportFieldsSubmissionActivity).
 */
public class ReportFormOverallSummaryActivity extends AppCompatActivity {

    /**
     * Both default to 0 when the caller leaves out the extra, and they are sent on as strings
     * later.
     */
    int rid, nid;
    String type, name, customerId;
    /**
     * Only non-markup fields are kept. The field at index i owns the menu item with id i + 1.
     */
    List<WebformBean> fields = new ArrayList<WebformBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_overall_summary);
        rid = getIntent().getIntExtra("rid", 0);
        nid = getIntent().getIntExtra("nid", 0);
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        // the fragments hand it on to the database filters, which take "" for all accounts
        customerId = getIntent().getStringExtra("customer_id");
        if (customerId == null)
            customerId = "";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        ViewPager viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        // The list order must match `titles`: position 0 is the summary fragment and position 1 is
        // the responses fragment.
        final List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new FormRespondsGraphSummaryFragment(nid, rid, customerId));
        pages.add(new FormRespondsAllReportFragment(nid, rid, name, customerId, type));
        final String[] titles = {"SUMMARY", "RESPONSES"};
        // The adapter only returns the prebuilt fragment instances; it never creates new ones.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // `titles` has the same two entries as `pages`, so every position the pager asks
                // for has a title.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabanim_tabs)).setupWithViewPager(viewPager);

        // Fields with type "markup" are skipped, so they never get an entry in the field-responses
        // submenu.
        for (WebformBean field : new InfogeonDatabaseHandler(this).retrieveWebfromFields(String.valueOf(nid), ""))
            if (!"markup".equals(field.getFieldType()))
                fields.add(field);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu fieldMenu = menu.addSubMenu("Field responses");
        // Ids start at 1 and the order follows the list. For example, the third field (i = 2) gets
        // id 3 and is shown third.
        for (int i = 0; i < fields.size(); i++)
            fieldMenu.add(Menu.NONE, i + 1, i, fields.get(i).getFieldName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // This reverses the id scheme from onCreateOptionsMenu: id 3 gives index 2. Any id outside
        // the field range goes to the superclass.
        int index = item.getItemId() - 1;
        if (index >= 0 && index < fields.size()) {
            // the responses since the first submission of this form
            String fromDate = InfogeonUtil.getUnixTime();
            // Reports whose submitted time is null are skipped. The comparison parses both values
            // as whole numbers.
            for (WebformReportBean report : new InfogeonDatabaseHandler(this).getSubmittedReportList(String.valueOf(rid), type, "", customerId))
                if (report.getSubmittedTime() != null && Long.parseLong(report.getSubmittedTime()) < Long.parseLong(fromDate))
                    fromDate = report.getSubmittedTime();
            Intent intent = new Intent(this, ReportFieldsSubmissionActivity.class);
            // the extra named "sid" carries the field's cid
            intent.putExtra("sid", String.valueOf(fields.get(index).getFieldId()));
            // nid travels as a string here, even though this activity received it as an int.
            intent.putExtra("nid", String.valueOf(nid));
            intent.putExtra("customer_id", customerId);
            intent.putExtra("name", fields.get(index).getFieldName());
            intent.putExtra("from_date", fromDate);
            startActivity(intent);
            return true;
        }
        // Items that are neither home nor a field item are left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
