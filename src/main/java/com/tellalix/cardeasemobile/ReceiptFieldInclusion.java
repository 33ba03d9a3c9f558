package com.tellalix.cardeasemobile;

/** Whether a receipt field must be printed or may be left out. */
public enum ReceiptFieldInclusion {
    Mandatory,
    Optional
}
