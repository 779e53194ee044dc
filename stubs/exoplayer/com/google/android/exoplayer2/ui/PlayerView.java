// Stand-in for ExoPlayer 2's PlayerView (ExoPlayer is not served): the view a player is shown
// in. There is no decoder here, so it shows the play state and position as text.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Instead of video and playback controls, it draws one line of text, e.g. "ready (playing) 1:05"
 * at 65 s, and redraws it each second while the player is ready and playing.
 */
public class PlayerView extends FrameLayout {
    private Player player;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setPlayer(Player player) {
        this.player = player;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (player == null) return;
        String[] states = {"", "idle", "buffering", "ready", "ended"};
        long seconds = player.getCurrentPosition() / 1000;
        String text = states[player.getPlaybackState()] + (player.getPlayWhenReady() ? " (playing) " : " (paused) ")
                + seconds / 60 + ":" + String.format("%02d", seconds % 60);
        canvas.drawText(text, paint.getTextSize(), getHeight() / 2f, paint);
        if (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
            postInvalidateDelayed(1000);
        }
    }
}
