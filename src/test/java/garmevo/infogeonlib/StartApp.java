/*
 * Drives the app from LauncherActivity under Robolectric and prints every screen it lands on.
 * next() polls the main looper for the activity the current screen started and builds it with that
 * intent. show() writes the visible texts collected by texts(), plus the drawer items, to standard
 * output. When a user is given, the run clicks through to the login screen, signs in, runs the
 * services the login queued and prints the resulting screen again. A StubServer is started on a
 * free port only when no server is named, and only that one is stopped and its property cleared at
 * the end.
 */
package garmevo.infogeonlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.NavigationDrawerItem;
import infogeonserver.StubServer;

/**
 * The README's start (not part of the test suite): the stand-in server (unless -Dinfogeon.server
 * names a running one), then the app from LauncherActivity under Robolectric; prints each screen
 * it lands on. With -Dinfogeon.user and -Dinfogeon.password it goes on through onboarding and
 * the login screen to the hub.
 *
 *   mvn -B test -Dtest=StartApp [-Dinfogeon.user=ravi@company.example -Dinfogeon.password=Field2024]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = null;
        // An already set property means a server elsewhere is used and must not be stopped here.
        if (System.getProperty("infogeon.server") == null) {
            server = StubServer.start(0);
            System.setProperty("infogeon.server", server.url());
        }
        try {
            System.out.println("Server: " + System.getProperty("infogeon.server"));
            // setup() drives the activity through create, start and resume before its views are
            // read.
            Activity screen = show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
            screen = show(next(screen));
            String user = System.getProperty("infogeon.user");
            if (user != null) {
                screen.findViewById(R.id.get_login).performClick();
                screen = show(next(screen));
                ((EditText) screen.findViewById(R.id.username)).setText(user);
                ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("infogeon.password", ""));
                screen.findViewById(R.id.login).performClick();
                screen = show(next(screen));
                // The same screen is printed again after the queued services ran and the main
                // looper was idled for five seconds.
                runStartedServices();
                show(screen);
            }
        } finally {
            if (server != null) {
                server.stop();
                System.clearProperty("infogeon.server");
            }
        }
    }

    /** Runs the services the app started (the first sync), as the system would, and waits for them. */
    private static void runStartedServices() throws Exception {
        // Polls the started-service queue until empty, so services queued while another one starts
        // also run; each is built from its intent's component class and given one start command.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent)
                    .create().startCommand(0, 1);
        }
        // Always spends the full five seconds idling the main looper, since there is no condition
        // to stop on.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the next screen the app starts (waiting up to 10 s for it). */
    private static Activity next(Activity from) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the intent removes it from the queue, so each started activity is built once.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
        }
        throw new IllegalStateException(from.getClass().getSimpleName() + " opened no next screen");
    }

    private static Activity show(Activity screen) {
        StringBuilder out = new StringBuilder("\n=== " + screen.getClass().getSimpleName() + " ===\n");
        texts(screen.getWindow().getDecorView(), out);
        // Only screens whose layout has left_drawer with an adapter get a drawer line.
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        if (drawer != null && drawer.getAdapter() != null) {
            out.append("  drawer:");
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                out.append("  ").append(((NavigationDrawerItem) drawer.getAdapter().getItem(i)).getItemName());
            }
            out.append('\n');
        }
        System.out.println(out);
        return screen;
    }

    /** The texts, hints and list rows shown on the screen, in layout order. */
    private static void texts(View view, StringBuilder out) {
        // Invisible and gone views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and buttons take this branch as TextView subclasses; the container checks below
        // come before the plain ViewGroup case because each of those is also a ViewGroup.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text, else the hint in brackets, else nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            // Blank entries are dropped and line breaks flattened, so each view prints as one
            // line.
            if (!shown.trim().isEmpty()) out.append("  ").append(shown.replace('\n', ' ')).append('\n');
        } else if (view instanceof BottomNavigationView) {
            Menu tabs = ((BottomNavigationView) view).getMenu();
            out.append("  tabs:");
            for (int i = 0; i < tabs.size(); i++) {
                // The checked tab is printed in brackets.
                out.append(tabs.getItem(i).isChecked() ? "  [" + tabs.getItem(i).getTitle() + "]" : "  " + tabs.getItem(i).getTitle());
            }
            out.append('\n');
        } else if (view instanceof ViewPager) {
            // the page shown, not the ones kept beside it
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View page = ((ViewGroup) view).getChildAt(i);
                // A page whose left edge equals the pager's scroll offset is the one on screen.
                if (page.getLeft() == view.getScrollX()) texts(page, out);
            }
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Each row is built from the adapter with no recycled view, so rows below the
                // visible area print too.
                texts(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
