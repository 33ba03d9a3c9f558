package cn.dorvovan.smartconnect.model;

/**
 * How the payment app hands the customer a receipt.
 */
public enum ReceiptType {
    PRINTED,
    EMAIL,
    SMS,
    NONE
}
