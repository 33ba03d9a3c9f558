package com.tellalix.cardeasemobile;

/** Who sends an e-mail or SMS receipt: nobody, this device, the central service, or both. */
public enum ReceiptSourceEnum {
    Neither,
    Device,
    Central,
    Both
}
