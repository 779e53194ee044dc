package garmevo.infogeonlib.Util;

import android.os.SystemClock;

/**
 * Measures how long a document was on screen, leaving out the paused spans. getTimeDifference()
 * is in seconds, the unit of a document's minimum viewing time.
 */
public class StopWatch {

    private long startTime = 0;
    private long elapsed = 0;
    private boolean running = false;

    public void start() {
        elapsed = 0;
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public void pause() {
        if (running) {
            elapsed += SystemClock.elapsedRealtime() - startTime;
            running = false;
        }
    }

    public void resume() {
        if (!running) {
            startTime = SystemClock.elapsedRealtime();
            running = true;
        }
    }

    public long getTimeDifference() {
        long total = elapsed;
        if (running) {
            total += SystemClock.elapsedRealtime() - startTime;
        }
        return total / 1000;
    }
}
