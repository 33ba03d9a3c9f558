package cn.dorvovan.smartconnect.model;

/**
 * How the cardholder was verified.
 */
public enum CardHolderVerificationMethod {
    NO_CVM,
    SIGNATURE,
    ONLINE_PIN,
    OFFLINE_PIN,
    CONSUMER_DEVICE
}
