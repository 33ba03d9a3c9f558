/*
 * Receives every key except 'a' and 'b'; returning true ends scrolling.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.scrollable;

public interface TerminalButtonHandler {

    boolean onButtonClicked(int buttonCode);

}
