package cn.dorvovan.smartconnect.model;

/**
 * Card scheme of the card used, as the payment app reports it.
 */
public enum CardProduct {
    VISA,
    MASTERCARD,
    MAESTRO,
    AMEX,
    DISCOVER,
    JCB,
    DINERS,
    UNIONPAY,
    OTHER
}
