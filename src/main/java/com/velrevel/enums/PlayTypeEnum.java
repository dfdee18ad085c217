package com.velrevel.enums;

/**
 * What is pushed to the TV: VOD (on demand), VOB (live channel), IMAGE, NETWORK_VIDEO, PLAYBACK
 * (time shift).
 */
public enum PlayTypeEnum {
    VOD, VOB, IMAGE, NETWORK_VIDEO, PLAYBACK;
}
