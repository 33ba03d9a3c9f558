/*
 * Handed over with signatureRequested to report that signature input is done and to accept or
 * decline the signature.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface SignatureConfirmationHandler {
    public void confirmSignature();

    public void declineSignature();

    public void signatureInputDone();
}
