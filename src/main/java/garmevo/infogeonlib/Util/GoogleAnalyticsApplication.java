/*
 * Keeps one lazily created analytics Tracker per TrackerName so that every caller asking for the
 * same name gets the same instance.
 */
package garmevo.infogeonlib.Util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands each screen the analytics tracker that it reports caught exceptions to.
 */
public class GoogleAnalyticsApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * This cache is only read or written inside the synchronized getTracker.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * The first call for a name creates the tracker by passing the enum constant's name to
     * newTracker, and later calls return the cached one. Synchronization stops two threads from
     * each creating a tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }
}
