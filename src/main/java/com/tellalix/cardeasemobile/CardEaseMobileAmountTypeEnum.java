package com.tellalix.cardeasemobile;

/**
 * Whether an amount is final.
 */
public enum CardEaseMobileAmountTypeEnum {
    Unknown,
    Actual,
    Estimate
}
