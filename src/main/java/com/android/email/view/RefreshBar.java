package com.android.email.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar in the action bar that runs a segment across while a refresh is going on. Paused, the
 * segment stays where it is; stopped, the bar is hidden.
 */
public class RefreshBar extends View {
    private static final long PERIOD = 1200;
    private final Paint paint = new Paint();
    private boolean running;
    private boolean paused;
    /** Animation time reached at the last pause. */
    private long elapsed;
    private long resumedAt;

    public RefreshBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2F8FDD);
        setVisibility(View.INVISIBLE);
    }

    public void start() {
        running = true;
        paused = false;
        elapsed = 0;
        resumedAt = SystemClock.uptimeMillis();
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void stop() {
        running = false;
        setVisibility(View.INVISIBLE);
    }

    public void pause() {
        if (running && !paused) {
            elapsed += SystemClock.uptimeMillis() - resumedAt;
            paused = true;
        }
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        long time = paused ? elapsed : elapsed + SystemClock.uptimeMillis() - resumedAt;
        float segment = getWidth() / 4f;
        float left = (time % PERIOD) / (float) PERIOD * (getWidth() + segment) - segment;
        canvas.drawRect(left, 0, left + segment, getHeight(), paint);
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
