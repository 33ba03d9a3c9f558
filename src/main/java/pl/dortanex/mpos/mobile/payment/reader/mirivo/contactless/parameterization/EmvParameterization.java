/*
 * Wraps a PaymentParameters so that the reader code can read the chip and contactless EMV
 * parameter sets and the merchant country code. The constructor is private, so of is the only way
 * to create one.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.parameterization;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.Interface;
import pl.dortanex.mpos.tms.api.POSEMVParametrization;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@Getter
public final class EmvParameterization {

    private final PaymentParameters params;

    public static EmvParameterization of(PaymentParameters paymentParameters) {
        return new EmvParameterization(paymentParameters);
    }

    public POSEMVParametrization getChipParameterization() {
        // Both chip and contactless sets come from the same lookup, keyed by Interface.CHIP and
        // Interface.CONTACTLESS.
        return params.getEmvParameterization().get(Interface.CHIP);
    }

    public POSEMVParametrization getContactlessParameterization() {
        return params.getEmvParameterization().get(Interface.CONTACTLESS);
    }

    public String getMerchantCountryCode() {
        return params.getMerchantCountryCode();
    }
}
