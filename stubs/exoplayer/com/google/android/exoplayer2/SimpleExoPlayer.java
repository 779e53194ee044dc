// Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is not served). prepare() opens the
// source on a worker thread (buffering), reads its duration when the platform's
// MediaMetadataRetriever knows it, and then is ready; the position runs on the clock while
// ready and playing, until the duration is reached (ended). A source that cannot be opened
// leaves the player idle. Listeners hear each change of play state on the main thread.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing is decoded: the position is a clock on SystemClock.elapsedRealtime() that runs only
 * while the player is ready and playWhenReady is set, and endCheck turns the state to ended once
 * the clock reaches the duration. Listeners run on the main looper whichever thread made the
 * player, unlike ExoPlayer, which uses the looper of the thread it was created on.
 */
public class SimpleExoPlayer implements Player {
    /** What getDuration() answers while the duration is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long durationMs = TIME_UNSET;
    private long positionMs;      // position when the clock last stopped or was reset
    private long runningSinceMs;  // elapsedRealtime when the position started running, or -1
    private int preparation;      // counts prepare() calls, so a stale load is dropped
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && durationMs != TIME_UNSET && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                runningSinceMs = -1;
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    SimpleExoPlayer() {
        runningSinceMs = -1;
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            positionMs = 0;
        }
        stopClock();
        durationMs = TIME_UNSET;
        final int id = ++preparation;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long duration = load(mediaSource);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != preparation) return;
                        // A source that fails goes back to idle with no error callback, whereas
                        // ExoPlayer reports onPlayerError.
                        if (duration == Long.MIN_VALUE) {
                            setState(STATE_IDLE);
                        } else {
                            durationMs = duration;
                            setState(STATE_READY);
                        }
                    }
                });
            }
        }, "SimpleExoPlayer-load").start();
    }

    /** The duration in ms, TIME_UNSET when unknown, Long.MIN_VALUE when the source fails. */
    private long load(MediaSource mediaSource) {
        Uri uri = mediaSource.getUri();
        if (uri == null) return Long.MIN_VALUE;
        DataSource source = mediaSource.getDataSourceFactory().createDataSource();
        try {
            source.open(new DataSpec(uri));
            source.read(new byte[4096], 0, 4096);
            source.close();
        } catch (Exception e) {
            System.out.println("SimpleExoPlayer: cannot open " + uri + ": " + e);
            return Long.MIN_VALUE;
        }
        // The duration comes from MediaMetadataRetriever opening the Uri again by itself, not
        // through the DataSource. When the duration is unknown it stays TIME_UNSET, so endCheck is
        // never posted and the player never ends.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? TIME_UNSET : Long.parseLong(duration);
        } catch (Exception e) {
            return TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        stopClock();
        this.playWhenReady = playWhenReady;
        startClockIfPlaying();
        notifyListeners();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        stopClock();
        this.positionMs = Math.max(0, durationMs == TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        // Seeking back from ended goes straight to ready, with no buffering step as in ExoPlayer.
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            startClockIfPlaying();
        }
    }

    @Override
    public long getCurrentPosition() {
        return runningSinceMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - runningSinceMs;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void release() {
        stopClock();
        preparation++;
        listeners.clear();
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        stopClock();
        state = newState;
        startClockIfPlaying();
        notifyListeners();
    }

    private void stopClock() {
        if (runningSinceMs >= 0) {
            positionMs = getCurrentPosition();
            runningSinceMs = -1;
        }
        handler.removeCallbacks(endCheck);
    }

    private void startClockIfPlaying() {
        if (playWhenReady && state == STATE_READY) {
            runningSinceMs = SystemClock.elapsedRealtime();
            scheduleEnd();
        }
    }

    private void scheduleEnd() {
        if (durationMs != TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void notifyListeners() {
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
