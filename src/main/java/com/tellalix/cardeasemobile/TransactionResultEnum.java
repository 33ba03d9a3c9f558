package com.tellalix.cardeasemobile;

/**
 * Outcome of a card transaction.
 */
public enum TransactionResultEnum {
    Approved,
    Declined,
    PartialApproval
}
