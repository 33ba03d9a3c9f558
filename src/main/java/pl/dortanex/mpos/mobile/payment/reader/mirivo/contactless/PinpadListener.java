/*
 * Events a reader receives from the pinpad: application choice, display updates, PIN outcomes
 * (entered, cancelled, timeout, error code), lost connection, initialization, and TLV tags for
 * online data and final result.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTlvTags;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.EMVApplications;

interface PinpadListener {

    void selectEMVApplication(EMVApplications emvApplications);

    void pinEnteredByUser();

    void uiUpdateReceived(PinpadMessage pinpadMessage);

    void pinEntryCancelledByUser();

    void pinEntryTimeoutOccured();

    void pinEntryInternalErrorOccured(int errorCode);

    void connectionBroken();

    void initialized();

    void updateOnlineData(MirivoTlvTags tags);

    void updateTransactionResult(MirivoTlvTags tags);

}
