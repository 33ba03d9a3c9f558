/*
 * Four cart statuses, each carrying a fixed index from 0 to 3 in declaration order. getAllStatuses
 * returns them in a new array.
 */
package com.galmelor.poslib.enums;

public enum CartStatus {
    pending(0),
    accepted(1),
    rejected(2),
    waiting(3);

    public final int index;

    private CartStatus(int i) {
        index = i;
    }

    public int getIndex() {
        return index;
    }

    public static CartStatus[] getAllStatuses() {
        return new CartStatus[]{pending, accepted, rejected, waiting};
    }
}
