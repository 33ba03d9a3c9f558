/*
 * Push kinds, including combinations such as full_with_kitchen; getAll returns a new array of all
 * eight in declaration order.
 */
package com.galmelor.poslib.enums;

public enum PushType {
    full,
    progress_status,
    ignored,
    full_with_progress_status,
    kitchen,
    delivery,
    full_with_delivery,
    full_with_kitchen;

    static public PushType[] getAll() {
        return new PushType[]{
                full,
                progress_status,
                ignored,
                full_with_progress_status,
                kitchen,
                delivery,
                full_with_delivery,
                full_with_kitchen,
        };
    }
}
