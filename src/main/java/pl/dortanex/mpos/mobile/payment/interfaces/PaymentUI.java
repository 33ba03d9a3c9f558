/*
 * Screens the payment flow can show, one method per screen, each given the current PaymentData.
 * The methods cover final outcomes (ended, confirmed, reversed, declined, in doubt, cancelled).
 * They also cover card reader prompts and errors, host communication, and questions put to the
 * user: DCC, manual entry, signature and confirmation. Most prompt names mirror a PaymentEvent
 * value, such as showEMVInit and EMV_INIT, though nothing here links the two.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.payment.model.PaymentData;

public interface PaymentUI {

    public void showTransactionEnded(PaymentData paymentData);

    public void showTransactionConfirmed(PaymentData paymentData);

    public void showTransactionReversed(PaymentData paymentData);

    public void showTransactionDeclined(PaymentData paymentData);

    /**
     * Shows the in-doubt outcome, whereas showInDoubtQuestion shows a question about it.
     */
    public void showTransactionInDoubt(PaymentData paymentData);

    public void showEMVCardValidationError(PaymentData paymentData);

    public void showEMVUseEMVReader(PaymentData paymentData);

    public void showEMVContactlessCardCannotBeUsed(PaymentData paymentData);

    public void showEMVCardError(PaymentData paymentData);

    public void showConfirmationError(PaymentData paymentData);

    public void showEMVError(PaymentData paymentData);

    public void showEMVInit(PaymentData paymentData);

    public void showEMVPinIncorrectEntered(PaymentData paymentData);

    public void showEMVEnterPIN(PaymentData paymentData);

    public void showEMVProcessing(PaymentData paymentData);

    public void showEMVDragMagstripe(PaymentData paymentData);

    public void showEMVRemoveCard(PaymentData paymentData);

    public void showEMVInsertCard(PaymentData paymentData);

    public void showDccQuestion(PaymentData paymentData);

    public void showManualEntry(PaymentData paymentData);

    public void showRequestManualInfo(PaymentData paymentData);

    public void showInputSignature(PaymentData paymentData);

    public void showInDoubtQuestion(PaymentData paymentData);

    public void showHostCommunication(PaymentData paymentData);

    /**
     * Asks for confirmation of the transaction; showAskSignatureConfirmation asks for confirmation
     * of the signature.
     */
    public void showAskConfirmation(PaymentData paymentData);

    public void showAskSignatureConfirmation(PaymentData paymentData);

    public void showCancelled(PaymentData paymentData);

    public void showConsumerDevicePresented(PaymentData paymentData);
}
