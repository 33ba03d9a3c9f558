/*
 * Wraps an object with its creation time; isOld reports true once more than one hour has passed
 * since construction.
 */
package com.galmelor.poslib.utils;

import java.util.concurrent.TimeUnit;

public class PassableObjectContainer {

    public final Object object;
    public final long createdAt;

    public PassableObjectContainer(final Object object) {
        this.object = object;
        this.createdAt = System.currentTimeMillis();
    }

    public Object getObject() {
        return object;
    }

    public boolean isOld() {
        return (createdAt + TimeUnit.HOURS.toMillis(1)) < System.currentTimeMillis();
    }
}
