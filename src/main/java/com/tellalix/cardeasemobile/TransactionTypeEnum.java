package com.tellalix.cardeasemobile;

/**
 * Kind of a card transaction.
 */
public enum TransactionTypeEnum {
    SALE,
    REFUND
}
