package com.elvatro.multiscreen.momokan;

/**
 * One game key held as a touch point at (x, y) in window pixels.
 */
public class GameKeyEvent {
    private float x;
    private float y;
    private boolean press;

    public GameKeyEvent(float x, float y, boolean press) {
        this.x = x;
        this.y = y;
        this.press = press;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isPress() {
        return press;
    }

    public void setPressState(boolean press) {
        this.press = press;
    }
}
