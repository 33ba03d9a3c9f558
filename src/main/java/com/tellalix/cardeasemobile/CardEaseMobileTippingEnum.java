package com.tellalix.cardeasemobile;

/** Where a gratuity can be added: on the PIN pad, at the end of the day, both, or not at all. */
public enum CardEaseMobileTippingEnum {
    None,
    OnDevice,
    EndOfDay,
    Both
}
