/*
 * Supplies the display text for each PinpadMessage id, plus the encoding that text uses.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface CardReaderMessageProvider {

    public String getMessage(PinpadMessage messageId);

    public String getEncoding();

}
