package pl.dortanex.mpos.mobile.payment.reader;

/**
 * Error which can be raised within card reader operations flow.
 */
public class CardReaderError extends RuntimeException {

    /**
     * An unchecked exception, so reader operations can throw it without declaring it.
     */
    public CardReaderError(Throwable e) {
        super(e);
    }

    public CardReaderError(String message) {
        super(message);
    }

    public CardReaderError(String message, Throwable e) {
        super(message, e);
    }

}
