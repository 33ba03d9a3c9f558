package com.tellalix.cardeasemobile;

import java.io.Serializable;

/**
 * Per-interface switches of one setting (a signature check on refunds, an amount confirmation,
 * the card data input capability): bit 1 contact EMV, 2 magnetic stripe, 4 and 8 contactless.
 */
class AmountConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    public int flags;
}
