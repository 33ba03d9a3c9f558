/*
 * Carries a numeric pinpad EMV status as an EMVProcessingError whose category is always
 * UNSPECIFIED. The status appears in the message as rendered by PinpadUtil.emvStatusToString, and
 * getStatusCode returns the raw value.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import pl.dortanex.mpos.mobile.payment.reader.EMVErrorStatus;
import pl.dortanex.mpos.mobile.payment.reader.EMVProcessingError;

public class MPED400EMVProcessingError extends EMVProcessingError {

    private int statusCode;

    public MPED400EMVProcessingError(int statusCode) {
        super(EMVErrorStatus.UNSPECIFIED, "EMV processing error, statusCode=" + PinpadUtil.emvStatusToString(statusCode));
        this.statusCode = statusCode;
    }

    public MPED400EMVProcessingError(String message, int statusCode) {
        super(EMVErrorStatus.UNSPECIFIED, message + ", statusCode=" + PinpadUtil.emvStatusToString(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
