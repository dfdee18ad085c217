package com.velrevel.enums;

/**
 * Which channel package is running.
 */
public enum PackageTypeEnum {
    VELREVEL("com.velrevel.scantv");

    private final String packageName;

    PackageTypeEnum(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Unknown package names fall back to VELREVEL.
     */
    public static PackageTypeEnum getEnum(String packageName) {
        for (PackageTypeEnum type : values()) {
            if (type.packageName.equals(packageName)) {
                return type;
            }
        }
        return VELREVEL;
    }
}
