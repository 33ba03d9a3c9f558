package com.tellalix.cardeasemobile;

/** How the payment details of a transaction were entered. */
public enum EntryMode {
    UNKNOWN,
    MAG,
    ICC,
    CONTACTLESS,
    CONTACTLESS_VISA,
    CASH,
    CHEQUE
}
