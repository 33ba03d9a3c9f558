/*
 * Lists the app modules, each with a hand-set index from 0 to 11 matching its declaration
 * position, and maps each to the string resource for its name.
 */
package com.galmelor.poslib.enums;

import com.galmelor.poslib.R;

public enum Module {
    terminal(0),
    kitchen(1),
    booking(2),
    delivery_settlement(3),
    emenu(4),
    pickup(5),
    presentation(6),
    terminal_mini(7),
    cfd(8),
    vanseller(9),
    poskiosk(10),
    postable(11);

    /**
     * Read directly or through getIndex(); for example cfd has 8 and postable has 11.
     */
    public final int index;

    Module(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns a new array of all 12 constants in declaration order.
     */
    public static Module[] all() {
        return new Module[]{
                terminal,
                kitchen,
                booking,
                delivery_settlement,
                emenu,
                pickup,
                presentation,
                terminal_mini,
                cfd,
                vanseller,
                poskiosk, postable
        };
    }

    /**
     * Every constant has its own case, so -1 comes back only for a constant added without one; -1
     * is not a resource ID, so check for it before resolving text.
     */
    public int getName() {
        switch (this) {
            case terminal:
                return R.string.terminal;
            case kitchen:
                return R.string.kitchen;
            case booking:
                return R.string.booking;
            case delivery_settlement:
                return R.string.delivery_settlement;
            case emenu:
                return R.string.emenu;
            case pickup:
                return R.string.pickup;
            case presentation:
                return R.string.presentation;
            case terminal_mini:
                return R.string.terminal_mini;
            case cfd:
                return R.string.cfd;
            case vanseller:
                return R.string.vanseller_title;
            case poskiosk:
                return R.string.poskiosk;
            case postable:
                return R.string.postable;
            default:
                return -1;
        }
    }
}
