/*
 * Names the e-menu options that can be switched on and maps each to the string resource for its
 * label; all() returns a new array of them in declaration order.
 */
package com.galmelor.poslib.enums;

import com.galmelor.poslib.R;

public enum EmenuOption {
    order,
    call_waiter,
    table,
    table_picker,
    beacon,
    camera,
    payment,
    accept_cash,
    only_order_with_payment;

    public static EmenuOption[] all() {
        return new EmenuOption[]{order, call_waiter, table, table_picker, beacon, camera, payment, accept_cash, only_order_with_payment};
    }

    /**
     * Every constant has a case, so the trailing return of 0 is reached only by a constant added
     * without one; 0 is never a valid Android resource ID, so a caller resolving text must check
     * for it first.
     */
    public int getStringId() {
        switch (this) {
            case order:
                return R.string.emenu_settings_order;
            case call_waiter:
                return R.string.emenu_call;
            case table:
                return R.string.table_number;
            case table_picker:
                return R.string.table_picker;
            case beacon:
                return R.string.beacon;
            case camera:
                return R.string.camera;
            case payment:
                return R.string.emenu_settings_order_payment;
            case accept_cash:
                return R.string.emenu_accept_cash;
            case only_order_with_payment:
                return R.string.emenu_settings_order_only_with_payment;
        }
        return 0;
    }
}
