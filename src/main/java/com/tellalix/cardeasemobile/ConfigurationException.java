package com.tellalix.cardeasemobile;

/**
 * Thrown when a configuration error occurs. The cause is given by the
 * configuration error code.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = -6029113795640755434L;

    public final CardEaseMobileErrorCode.ConfigurationErrorCode configurationErrorCode;

    /**
     * The code is kept as given, and null is not rejected.
     */
    public ConfigurationException(CardEaseMobileErrorCode.ConfigurationErrorCode code) {
        this.configurationErrorCode = code;
    }

    /**
     * Represents the specific configuration error code.
     */
    public CardEaseMobileErrorCode.ConfigurationErrorCode getConfigurationErrorCode() {
        return configurationErrorCode;
    }
}
