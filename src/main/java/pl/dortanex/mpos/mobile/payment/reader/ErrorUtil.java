package pl.dortanex.mpos.mobile.payment.reader;

import java.io.IOException;

public final class ErrorUtil {

    private ErrorUtil() {}

    /**
     * Either returns input exception as {@link pl.dortanex.mpos.mobile.payment.reader.CardReaderError}
     * if it's one or wraps it in a card reader error.
     *
     * @param e generic exception
     * @param additionalMsg additional description (not used)
     * @return card reader error
     */
    public static CardReaderError adaptException(Exception e, String additionalMsg) {
        // Card reader errors pass through unchanged, so wrapping the same error again adds no
        // layers.
        if (e instanceof CardReaderError) {
            return (CardReaderError) e;
        }
        // I/O failures are treated as a lost reader connection.
        if (e instanceof IOException) {
            return new EMVProcessingError(EMVErrorStatus.CARD_READER_COMMUNICATION, e);
        }
        // Re-setting the interrupt flag lets code further up the stack still see the interruption.
        if (e instanceof InterruptedException) {
            // restore the interrupt flag
            Thread.currentThread().interrupt();
            return new CardReaderError("Interrupted operation", e);
        }
        return new CardReaderError(e);

    }

    public static CardReaderError adaptException(Exception e) {
        return adaptException(e, null);
    }
}
