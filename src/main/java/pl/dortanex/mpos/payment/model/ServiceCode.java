/*
 * Reads the three-digit card service code and maps its digits to a card entry mode and a
 * cardholder verification method. Callers either build it from a ready three-character string or
 * pull it out of track data with getServiceCode, which finds the '=' separator and skips the four
 * expiry characters. The constructor checks only null and length, so getType and getCVM return
 * INVALID for digits they do not recognise.
 */
package pl.dortanex.mpos.payment.model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCode {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceCode.class);

    /**
     * Each string is a set of accepted first digits, tested with indexOf rather than equality.
     */
    private static final String ICC_CODES = "26";
    private static final String MAGSTRIPE_CODES = "15";
    private String serviceCode;

    /**
     * Any three characters pass, including non-digits; the digit getters rely on this length check
     * for charAt(0..2).
     */
    public ServiceCode(String serviceCodeString) throws NullPointerException {
        if (serviceCodeString == null) {
            throw new IllegalArgumentException("ServiceCode can't have null data ");
        }

        if (serviceCodeString.length() != 3) {
            throw new IllegalArgumentException("ServiceCode must be 3 characters long");
        }

        this.serviceCode = serviceCodeString;
    }

    /**
     * A first digit of '2' or '6' gives ICC, '1' or '5' gives MAGSTRIPE, and anything else gives
     * INVALID.
     */
    public CardEntryMode getType() {
        char firstDigit = getFirstDigit();

        if (ICC_CODES.indexOf(firstDigit) >= 0) {
            return CardEntryMode.ICC;
        } else if (MAGSTRIPE_CODES.indexOf(firstDigit) >= 0) {
            return CardEntryMode.MAGSTRIPE;
        } else {
            return CardEntryMode.INVALID;
        }
    }

    public String getValue() {
        return serviceCode;
    }

    // The third digit determines the cardholder verification method
    public CardholderVerificationMethod getCVM() {
        // For example, "201" has third digit '1' and gives NONE, while "226" gives PIN.
        switch (getThirdDigit()) {
            case '0':
            case '6':
            case '7':
            case '5':
                return CardholderVerificationMethod.PIN;
            case '2':
            case '1':
                return CardholderVerificationMethod.NONE;
            default:
                return CardholderVerificationMethod.INVALID;
        }
    }

    public char getFirstDigit() {
        return serviceCode.charAt(0);
    }

    public char getSecondDigit() {
        return serviceCode.charAt(1);
    }

    public char getThirdDigit() {
        return serviceCode.charAt(2);
    }

    /**
     * Returns null when there is no '='. Too little data after it makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static ServiceCode getServiceCode(String data) {
        int serviceCodePos = data.indexOf('=');

        if (serviceCodePos == -1) {
            return null;
        } else {
            // YYMM - 4 characters, SERVCODE - 3 characters
            String serviceCodeString = data.substring(serviceCodePos + 5, serviceCodePos + 5 + 3);
            LOG.debug("have serviceCodeString, {}", serviceCodeString);
            ServiceCode serviceCode = new ServiceCode(serviceCodeString);
            return serviceCode;
        }
    }

}
