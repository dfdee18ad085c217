/*
 * A posted runnable records start times, and each onDraw pass turns every time into a circle that
 * grows and fades, dropping it once its duration has passed. start() and stop() gate the runnable
 * through isRunning. onDraw keeps requesting frames only while some circle remains, so drawing
 * stops by itself after stop() or between rounds.
 */
package com.velrevel.ffk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripple animation: rounds of {@code count} circles, started {@code speed} ms apart, each growing
 * from the initial radius to the edge of the view and fading out over {@code duration} ms; the
 * next round starts {@code interval} ms after the last circle of a round.
 */
public class WaveView extends View {
    private float initialRadius;
    private long duration = 2000;
    private int speed = 500;
    private int interval = 500;
    private int count = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isRunning;
    /**
     * This counts the circles made in the current round. It is reset to 0 by start() and after the
     * last circle of each round.
     */
    private int createdInRound;
    /**
     * These are the start times in milliseconds of the circles still being drawn, oldest first.
     */
    private final List<Long> waveStartTimes = new ArrayList<>();

    private final Runnable createWave = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            waveStartTimes.add(System.currentTimeMillis());
            createdInRound++;
            invalidate();
            // With count 3, speed 500, duration 2000 and interval 500, circles start at 0, 500 and
            // 1000 ms, and the next round begins at 1000 + 2500 = 3500 ms.
            if (createdInRound < count) {
                postDelayed(this, speed);
            } else {
                createdInRound = 0;
                // Waiting the whole duration lets the round's last circle fade out before the
                // interval begins.
                postDelayed(this, duration + interval);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public float getInitialRadius() {
        return initialRadius;
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        if (!isRunning) {
            isRunning = true;
            createdInRound = 0;
            // The runnable runs at once on this thread, so the first circle appears without
            // waiting for a delay.
            createWave.run();
        }
    }

    public void stop() {
        isRunning = false;
        // Removing the pending runnable stops new circles, and clearing the list ends the circles
        // already drawn on the next frame.
        removeCallbacks(createWave);
        waveStartTimes.clear();
        invalidate();
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long now = System.currentTimeMillis();
        // The paint's alpha is restored after the loop so the fading does not build up from frame
        // to frame.
        int baseAlpha = paint.getAlpha();
        Iterator<Long> iterator = waveStartTimes.iterator();
        while (iterator.hasNext()) {
            float progress = (now - iterator.next()) / (float) duration;
            if (progress >= 1f) {
                iterator.remove();
                continue;
            }
            // With an initial radius of 20, a maxRadius of 100 and a progress of 0.25, the radius
            // is 40, and an alpha of 255 becomes 191.
            float radius = initialRadius + (maxRadius - initialRadius) * progress;
            paint.setAlpha((int) (baseAlpha * (1f - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
        paint.setAlpha(baseAlpha);
        if (!waveStartTimes.isEmpty()) {
            // This asks for about 60 frames per second until every circle has expired.
            postInvalidateDelayed(16);
        }
    }
}
