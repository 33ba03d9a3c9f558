/*
 * Receipt print states, each with a fixed index and an icon drawable.
 */
package com.galmelor.poslib.enums;

import com.galmelor.poslib.R;

public enum ReceiptStatus {
    printed(0),
    not_printed(1),
    unknown(2),
    printing_error(3),
    printed_non_fiscal(4),
    in_queue(5);

    /**
     * Explicit from 0 to 5 in declaration order, and kept for each constant regardless of
     * ordering.
     */
    public final int index;

    ReceiptStatus(int index) {
        this.index = index;
    }

    public static ReceiptStatus[] getAll() {
        return new ReceiptStatus[]{
                printed,
                not_printed,
                unknown,
                printing_error,
                printed_non_fiscal,
                in_queue
        };
    }

    /**
     * Returns a drawable id. printed and printed_non_fiscal share the fiscal icon. in_queue has no
     * case, so it takes the default, the same unknown icon that unknown itself uses.
     */
    public int getImage() {
        switch (this) {
            case printed:
                return R.drawable.receipt_status_fiscal;
            case not_printed:
                return R.drawable.receipt_status_not_printed;
            case unknown:
                return R.drawable.receipt_status_unknown;
            case printing_error:
                return R.drawable.receipt_status_error;
            case printed_non_fiscal:
                return R.drawable.receipt_status_fiscal;
            default:
                return R.drawable.receipt_status_unknown;
        }
    }

    public int getIndex() {
        return index;
    }
}
