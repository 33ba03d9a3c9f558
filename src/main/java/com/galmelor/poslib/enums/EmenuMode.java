/*
 * Three e-menu modes, each with a hand-set index from 0 to 2 that equals its declaration position.
 */
package com.galmelor.poslib.enums;

public enum EmenuMode {
    only_emenu(0),
    order_emenu(1),
    selfservice_emenu(2);

    public final int index;

    EmenuMode(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public static EmenuMode[] all() {
        return new EmenuMode[]{only_emenu, order_emenu, selfservice_emenu};
    }
}
