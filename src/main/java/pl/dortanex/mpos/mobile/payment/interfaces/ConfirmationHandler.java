/*
 * Handed over with confirmationRequested so the receiver can confirm or cancel the transaction.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface ConfirmationHandler {
    public void confirmTransaction();

    public void cancelTransaction();
}
