/*
 * A separate EMVProcessingError type so that a catch can single it out; it adds no fields or
 * behaviour.
 */
package pl.dortanex.mpos.mobile.payment.reader;

public class EMVCancelledError extends EMVProcessingError {
    public EMVCancelledError(EMVErrorStatus errorStatus, String message) {
        super(errorStatus, message);
    }
}
