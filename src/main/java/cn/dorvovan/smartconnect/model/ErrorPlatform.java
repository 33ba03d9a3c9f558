package cn.dorvovan.smartconnect.model;

/**
 * Where an error was raised.
 */
public enum ErrorPlatform {
    PAYMENT_APP,
    TERMINAL,
    HOST
}
