/*
 * Snapshot kinds such as suspension, payment, print and delete; getAll returns a new array of all
 * eight in declaration order.
 */
package com.galmelor.poslib.enums;

public enum SnapshotType {
    suspension,
    payment,
    takeover,
    print,
    trial,
    kitchen,
    edit_payments,
    delete;

    static public SnapshotType[] getAll() {
        return new SnapshotType[]{
                suspension,
                payment,
                takeover,
                print,
                trial,
                kitchen,
                edit_payments,
                delete,
        };
    }
}
