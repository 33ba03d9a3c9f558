/*
 * A CardReaderError that also carries an EMVErrorStatus, so handlers can branch on the kind of
 * failure; ErrorUtil maps an IOException to one with CARD_READER_COMMUNICATION.
 */
package pl.dortanex.mpos.mobile.payment.reader;

/**
 * Card reader error that occurred during EMV kernel processing.
 */
public class EMVProcessingError extends CardReaderError {

    /**
     * Mutable through setStatus, so a handler can reclassify the error before passing it on.
     */
    private EMVErrorStatus status;

    public EMVProcessingError(EMVErrorStatus errorStatus, Throwable cause) {
        super(cause);
        this.status = errorStatus;
    }

    public EMVProcessingError(EMVErrorStatus errorStatus, String message) {
        super(message);
        this.status = errorStatus;
    }

    public EMVProcessingError(EMVErrorStatus errorStatus, String message, Throwable cause) {
        super(message, cause);
        this.status = errorStatus;
    }

    public EMVErrorStatus getStatus() {
        return status;
    }

    public void setStatus(EMVErrorStatus status) {
        this.status = status;
    }

}
