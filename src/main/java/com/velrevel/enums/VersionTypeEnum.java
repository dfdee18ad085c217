package com.velrevel.enums;

/**
 * Product flavour. The value is what the preference "VersionTypeEnum" and the resource
 * default_version_type hold: FFK = 0, SCANTV (this build, non-FFK) = 1.
 */
public enum VersionTypeEnum {
    FFK(0),
    SCANTV(1);

    private final int value;

    VersionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values fall back to the non-FFK SCANTV.
     */
    public static VersionTypeEnum getEnum(int value) {
        for (VersionTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SCANTV;
    }
}
