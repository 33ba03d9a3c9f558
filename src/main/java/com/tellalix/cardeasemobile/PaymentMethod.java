package com.tellalix.cardeasemobile;

/** The means of payment a merchant account accepts. */
public enum PaymentMethod {
    Card,
    Cash,
    Cheque
}
