package com.elvatro.multiscreen.remote;

/**
 * Up to 8 touch points (x, y in a 1280x720 space, press 1 = down, 0 = up). Only the first
 * fingerNum entries count.
 */
public class MultiTouchInfo {
    public static final int MAX_FINGERS = 8;
    private int fingerNum;
    private final int[][] fingers = new int[MAX_FINGERS][3];

    public void setFingerNum(int fingerNum) {
        this.fingerNum = fingerNum;
    }

    public void setFingerInfo(int index, int x, int y, int press) {
        fingers[index][0] = x;
        fingers[index][1] = y;
        fingers[index][2] = press;
    }

    /** "fingernum=<n>&finger0=<x>,<y>,<press>&finger1=..." */
    public String toParam() {
        StringBuilder sb = new StringBuilder("fingernum=").append(fingerNum);
        for (int i = 0; i < fingerNum; i++) {
            sb.append("&finger").append(i).append('=').append(fingers[i][0]).append(',')
                    .append(fingers[i][1]).append(',').append(fingers[i][2]);
        }
        return sb.toString();
    }
}
