/*
 * Lists the four payment methods a RegisterEntity can name; the declaration order fixes each
 * constant's ordinal.
 */
package cn.dorvovan.smartconnect.model;

public enum PaymentMethod {
    CASH,
    CARD,
    GO_CRYPTO,
    ACCOUNT_PAYMENT,
}
