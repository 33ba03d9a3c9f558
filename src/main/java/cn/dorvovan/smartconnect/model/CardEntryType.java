package cn.dorvovan.smartconnect.model;

/**
 * How the card data was read.
 */
public enum CardEntryType {
    MANUAL,
    MAGSTRIPE,
    CHIP,
    CONTACTLESS,
    FALLBACK
}
