/*
 * Exercises the hub's home tab end to end under Robolectric. The test logs in, runs the download
 * services and the account pull by hand, then builds the hub and waits on preference timestamps
 * before it checks counts, lists and tiles. Helpers take started intents off the shadow
 * application's queue, force a RecyclerView layout so view holders exist, and find the home
 * fragment. Pins go straight into the database, and a pause and resume makes the tab read them
 * again. Each step relies on the earlier steps having drained the intent queue up to the screen
 * they opened.
 */
package garmevo.infogeonlib.Activity;

import static garmevo.infogeonlib.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.StandInServer;

/**
 * The hub's home tab (job 7) after a login and sync against the stand-in server: counts, recent
 * forms and channels, pins, the tiles, and the search over channels, modules, accounts and forms.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * As a JUnit rule the server is set up before the test method and torn down after it, so every
     * run starts from its own store.
     */
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every activity and service started through the application, and the
     * helpers below read that record in order.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    private SharedPreferences prefs() {
        return app.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /**
     * Takes intents off the queue and drops any for other screens until one matches, so a stray
     * earlier launch can't satisfy a later check. For example, with queue [Profile, Outbox],
     * next(Outbox) discards Profile. An empty queue fails the test.
     */
    private Intent next(Class<?> screen) {
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The next started screen of that class, with that extra, opened. */
    private <T extends android.app.Activity> T opened(Class<T> screen, String extra, String value) {
        Intent intent = next(screen);
        assertEquals(value, intent.getStringExtra(extra));
        // Builds the real activity from the captured intent and runs it through setup, so the
        // screen actually handles that extra rather than only receiving it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int pos) {
        // A RecyclerView only binds holders after it has been measured and laid out. The exact
        // 1080 by 4000 size is tall enough for every row here; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos);
    }

    private static LandingHomeFragment home(HomePageActivity hub) {
        // Returns the first attached fragment of that type; the hub may hold other tab fragments
        // as well.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof LandingHomeFragment) return (LandingHomeFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    /** Types the word into the search and taps the hit with that name. */
    private void searchAndTap(LandingHomeFragment home, String word, String name) throws InterruptedException {
        home.inputSearch.setText(word);
        // A one-element array lets the lambda record the index. There is no break, so the last
        // matching hit wins.
        int[] pos = {-1};
        waitFor(() -> {
            LandingHomeFragment.MyHomeSearchAdapter hits = home.homeSearchAdapter;
            // The adapter can still be null while the search is being filtered, so the condition
            // keeps polling instead of throwing.
            for (int i = 0; hits != null && i < hits.getItemCount(); i++) {
                if (hits.getSelectedItem(i).getChannel_name().equals(name)) pos[0] = i;
            }
            return pos[0] >= 0;
        });
        holder(home.home_list_view, pos[0]).itemView.performClick();
    }

    @Test
    public void job7_theHomeTabShowsTheSyncedDataAndItsPinsAndSearchOpenEachScreen() throws Exception {
        // The search text is static and outlives a test, so it is cleared before the fragment
        // reads it.
        LandingHomeFragment.homeSearchStr = "";
        server.login("ravi@company.example", "Field2024");
        server.store().map("home").put("garmevo_insights", 1);
        // the sync the login starts and the accounts pull, then the hub, whose Channels tab pulls the content
        Robolectric.setupService(DownloadService.class).onHandleIntent(new Intent());
        // Drains the services the sync started, and runs only the leaderboard download. The rank
        // badge checked later depends on it.
        for (Intent s; (s = shadowApp.getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(DownloadLeaderBoardService.class.getName())) {
                Robolectric.setupService(DownloadLeaderBoardService.class).onHandleIntent(s);
            }
        }
        new DownloadAccountListAsycTask().getAllAccountsData(app, server.cookie, server.token);
        // The timestamp stays at its "0" default until the accounts pull has stored its data,
        // which gives a completion signal to wait on.
        waitFor(() -> !prefs().getString("last_accounts_pulled_time", "0").equals("0"));
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        LandingHomeFragment home = home(controller.get());
        View view = home.getView();
        waitFor(() -> !prefs().getString("last_documents_pulled_time", "0").equals("0"));
        // the counts and channels follow the stored channels and modules as they arrive
        waitFor(() -> text(view, R.id.channel_count).equals("2"));
        waitFor(() -> text(view, R.id.module_count).equals("2"));
        waitFor(() -> home.channel_listview.getChildCount() == 2);
        waitFor(() -> home.forms_listview.getChildCount() == 2);
        // pinned from the other screens: channel 1, module 2, account 1, form 11; back on the hub
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        // The second argument is the pin type: 0 channel, 1 module, 2 account, 3 form, matching
        // the order in the comment above.
        db.insertMyPinsData("1", "0");
        db.insertMyPinsData("2", "1");
        db.insertMyPinsData("1", "2");
        db.insertMyPinsData("11", "3");
        // Pausing and resuming makes the tab reload its pins from the database, which the four
        // inserts just changed.
        controller.pause().resume();
        waitFor(() -> home.mypins_listview.getAdapter() != null && home.mypins_listview.getAdapter().getItemCount() == 4);
        assertEquals("2", text(view, R.id.module_count));
        // third in the "All" group: the third badge
        assertEquals(View.VISIBLE, home.userRankIV.getVisibility());
        assertEquals(View.GONE, home.userRankTv.getVisibility());
        assertEquals("0%", text(view, R.id.module_completion));
        assertEquals("Product Training", text(home.channel_listview.getChildAt(0), R.id.channelName));
        assertEquals("1 Modules", text(home.channel_listview.getChildAt(0), R.id.channelModules));
        assertEquals("Customer Visit", text(home.forms_listview.getChildAt(0), R.id.channelName));
        // the tiles: channels/modules, and forms/accounts/outbox
        assertEquals("2", text(view.findViewById(R.id.content_tile), R.id.channelCount));
        assertEquals("1", text(view.findViewById(R.id.reports_tile), R.id.form_count));
        assertEquals("2", text(view.findViewById(R.id.reports_tile), R.id.account_count));

        // the cards and tiles open their screens
        view.findViewById(R.id.channel_count_linear).performClick();
        // The default of 0 differs from the expected 1, so the assertion proves the extra was
        // really set.
        assertEquals(1, next(HomePageActivity.class).getIntExtra("bottom_pos", 0));
        view.findViewById(R.id.module_count_linear).performClick();
        // The defaults are the opposite of the expected values here and on the next click, so each
        // assertion proves an explicit flag.
        assertFalse(next(ModuleAllListActivity.class).getBooleanExtra("completed", true));
        view.findViewById(R.id.module_completion_linear).performClick();
        assertTrue(next(ModuleAllListActivity.class).getBooleanExtra("completed", false));
        view.findViewById(R.id.leaderboard_cardview).performClick();
        next(ProfileActivityTab.class);
        view.findViewById(R.id.chat_cardview).performClick();
        next(PendingChatModuleListActivity.class);
        view.findViewById(R.id.analytics_cardview).performClick();
        next(GarmevoAnalyticsActivity.class);
        view.findViewById(R.id.forms_see_more).performClick();
        next(FormFullListActivity.class);
        home.channel_listview.getChildAt(1).performClick();
        assertEquals("Sales Skills", next(ChannelDetailsActivity.class).getStringExtra("channel_name"));
        view.findViewById(R.id.formsLL).performClick();
        assertEquals(2, next(HomePageActivity.class).getIntExtra("bottom_pos", 0));
        view.findViewById(R.id.outboxLL).performClick();
        next(OutBoxListActivity.class);

        // pins, latest first; a form pin opens the form, a swiped pin is gone for good
        RecyclerView pins = home.mypins_listview;
        assertEquals(4, pins.getAdapter().getItemCount());
        // The form pin was inserted last, so latest first puts it at position 0 and the account
        // pin at 1.
        View formPin = holder(pins, 0).itemView;
        assertEquals("Competitor Sighting", text(formPin, R.id.channelName));
        formPin.performClick();
        assertEquals("11", next(OnDemandFromActivity.class).getStringExtra("nid"));
        assertEquals("Central Store", text(holder(pins, 1).itemView, R.id.channelName));
        // The swipe callback is read by reflection from the helper attached as item decoration 0.
        // Calling onSwiped directly avoids faking a touch gesture.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(pins.getItemDecorationAt(0))).onSwiped(holder(pins, 1), ItemTouchHelper.LEFT);
        assertEquals(3, pins.getAdapter().getItemCount());
        // The swipe removes the pin from the database as well as the adapter. Type "2" was the
        // only account pin.
        assertEquals(3, db.getAllPinData("").size());
        assertFalse(db.getAllPinData("").stream().anyMatch(p -> p.getPin_type().equals("2")));

        // the search finds a channel, a module, an account and a form, and each opens its screen
        searchAndTap(home, "product", "Product Training");
        assertEquals("Product Training", opened(ChannelDetailsActivity.class, "chid", "1").getSupportActionBar().getTitle().toString());
        searchAndTap(home, "Smartphones", "Smartphones 101");
        assertEquals(3, opened(ModuleDocumentsDetailsActivity.class, "mid", "1").recyclerview.getAdapter().getItemCount());
        searchAndTap(home, "catalogue", "Phone catalogue");
        // Only the intent is checked here; this module's screen was already opened and verified by
        // the previous search.
        assertEquals("1", next(ModuleDocumentsDetailsActivity.class).getStringExtra("mid"));
        searchAndTap(home, "lakeside", "Lakeside Mart");
        opened(AccountDetailsActivityParallaxView.class, "guid", "acc-guid-2");
        searchAndTap(home, "Sighting", "Competitor Sighting");
        Intent form = next(OnDemandFromActivity.class);
        assertEquals("11", form.getStringExtra("nid"));
        // A form reached from search carries "0" as its customer guid rather than an account's
        // guid.
        assertEquals("0", form.getStringExtra("cust_guid"));
        // a customer form asks for the account first
        searchAndTap(home, "visit", "Customer Visit");
        assertEquals("12", next(AccountSelectActivity.class).getStringExtra("nid"));
        // Back clears the static search text and brings the regular home view back in place of the
        // results.
        home.im_back.performClick();
        assertEquals("", LandingHomeFragment.homeSearchStr);
        assertEquals(View.VISIBLE, home.home_overallView.getVisibility());
    }
}
