/*
 * Checks that the manifest's application class is GoogleAnalyticsApplication and that asking it
 * twice for the APP_TRACKER tracker gives back one and the same instance.
 */
package garmevo.infogeonlib;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void theManifestApplicationStartsAndKeepsOneTrackerPerName() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GoogleAnalyticsApplication);
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) app;
        Tracker tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // assertSame compares references, so a freshly built but equal tracker would fail.
        assertSame(tracker, application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER));
    }
}
