/*
 * Names three trackers; getAll returns a new array of them in declaration order.
 */
package org.velterix.galmelor.enums;

public enum  TrackerName {
    APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER;

    public static TrackerName[] getAll() {
        return new TrackerName[]{APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER};
    }
}
