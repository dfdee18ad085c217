package com.velrevel.enums;

/**
 * Title bar layout of a screen: FIRST for the top-level screens, SECOND for screens with a back
 * button and a title.
 */
public enum ActivityTypeEnum {
    FIRST, SECOND;
}
