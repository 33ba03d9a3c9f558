/*
 * Payment methods, each with an explicit numeric index and a localized label that PBLStringUtils
 * looks up by constant name.
 */
package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.utils.PBLStringUtils;

public enum PaymentType {
    cash(0),
    credit_card(1),
    gift_card(2),
    transfer(3),
    voucher(4),
    other(5),
    upon_receipt(6),
    online(7),
    rw(8),
    transfer_7d(9),
    transfer_14d(10),
    compensation(11),
    loyalty_card(12),
    internal_expenditure(13),
    none(14),
    barter(15),
    blik(16),
    welrilin(17),
    inpay_btc(18);

    /**
     * Set explicitly for each constant, so it stays with the constant even if the declarations are
     * reordered; each currently equals the ordinal, e.g. inpay_btc is 18.
     */
    public final int index;

    PaymentType(int index) {
        this.index = index;
    }

    /**
     * Returns a new array in declaration order, which is also index order from 0 to 18.
     */
    static public PaymentType[] getAll() {
        return new PaymentType[]{
                cash,
                credit_card,
                gift_card,
                transfer,
                voucher,
                other,
                upon_receipt,
                online,
                rw,
                transfer_7d,
                transfer_14d,
                compensation,
                loyalty_card,
                internal_expenditure,
                none,
                barter,
                blik,
                welrilin,
                inpay_btc,
        };
    }

    public int getIndex() {
        return index;
    }

    /**
     * Passes name(), e.g. "credit_card", so renaming a constant changes the key used for the
     * lookup.
     */
    public String getLocalizedString(Context context) {
        return PBLStringUtils.getLocalizedPaymentType(name(), context);
    }
}
