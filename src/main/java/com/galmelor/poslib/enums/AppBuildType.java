/*
 * Two build-type constants, p and dev, which getAllBuildTypes returns in a new array.
 */
package com.galmelor.poslib.enums;

public enum AppBuildType {
    p,
    dev;

    private AppBuildType() {}

    public static AppBuildType[] getAllBuildTypes() {
        return new AppBuildType[]{p, dev};
    }
}
