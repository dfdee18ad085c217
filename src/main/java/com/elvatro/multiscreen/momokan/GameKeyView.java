/*
 * Lets a view be dragged around a bounded area. Each move shifts its left and top by how far the
 * finger moved on the raw screen since the last event. The result is clamped into the size given
 * to setScreenWidthAndHeight and applied as RelativeLayout margins. Until that size is set both
 * bounds are 0, so every drag pins the view at 0,0.
 */
package com.elvatro.multiscreen.momokan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A game key on the game-pad edit layer; the user drags it to where the key should touch the TV
 * screen. It stays inside the screen size it is given.
 */
public class GameKeyView extends View {
    private int screenWidth;
    private int screenHeight;
    private float lastX;
    private float lastY;

    public GameKeyView(Context context) {
        super(context);
    }

    public GameKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenWidthAndHeight(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on down is what makes the view receive the MOVE events that follow.
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-based, so the delta does not change as the view moves
                // under the finger: left 100 with the finger going from 300 to 340 gives 140.
                int left = getLeft() + (int) (event.getRawX() - lastX);
                int top = getTop() + (int) (event.getRawY() - lastY);
                // With screenWidth 1080 and a 120-wide view, left stays within 0..960.
                left = Math.max(0, Math.min(left, screenWidth - getWidth()));
                top = Math.max(0, Math.min(top, screenHeight - getHeight()));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
                params.setMargins(left, top, 0, 0);
                setLayoutParams(params);
                // Storing the new raw position means the next move adds only its own delta.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
