/*
 * Runs a magnetic-stripe payment flow driven by the card's track 2 service code. emvGetNextCVM
 * picks PIN or no CVM from it, and emvStartEnterPIN loads amount and currency into the pinpad and
 * collects an online PIN. emvGetAuthorizationData fills the shared authorization data with
 * terminal tags, the PAN and online mode. The decision is always ONLINE, and approval or decline
 * only updates the pinpad screen.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import pl.dortanex.mpos.mobile.payment.reader.ErrorUtil;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.Track2;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.Interface;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSEMVParametrization;

public abstract class StripeStrategy extends PaymentProcessStrategy {

    public byte[] track2Data;
    public Track2 track2;
    /**
     * Set only after emvStartEnterPIN completes, which makes the next emvGetNextCVM report
     * VERIFIED instead of asking for a PIN again.
     */
    public boolean pinEntered = false;

    public StripeStrategy(MPED400CardReader cardReader, long amount, POSCurrency currency, byte[] track2Data, Track2 track2) {
        super(cardReader, amount, currency);
        // Rejects null raw track data with IllegalArgumentException; track2 itself is stored as
        // given.
        if (track2Data == null) {
            throw new IllegalArgumentException("Magstripe data can't be null");
        }
        this.track2Data = track2Data;
        this.track2 = track2;
    }

    /**
     * A PIN service code yields PIN until a PIN has been entered, then VERIFIED. NONE yields
     * VERIFIED and marks a signature as required, and any other CVM value leaves INVALID.
     */
    @Override
    public CardholderVerificationMethod emvGetNextCVM() {
        CardholderVerificationMethod verificationMethod = CardholderVerificationMethod.INVALID;

        switch (track2.getServiceCode().getCVM()) {
            case PIN:
                if (!pinEntered) {
                    verificationMethod = CardholderVerificationMethod.PIN;
                } else {
                    verificationMethod = CardholderVerificationMethod.VERIFIED;
                }
                break;

            case NONE:
                verificationMethod = CardholderVerificationMethod.VERIFIED;
                getEMVAuthorizationData().setCardholderSignatureRequired(true);
                break;
        }

        return verificationMethod;

    }

    @Override
    public void emvStartEnterPIN() {
        // The amount is zero-padded to 12 digits and the currency code to 4; for example, 1250 and
        // 985 become 000000001250 and 0985. pinEntered is set only if processOnlinePin returns, so
        // a failed PIN leaves the CVM at PIN.
        try {
            // 0x9F02: amount authorised, 0x5F2A: transaction currency code
            pinpadUtil.setEMVTag(0x9F02, String.format("%012d", getAmount()));
            pinpadUtil.setEMVTag(0x5F2A, String.format("%04d", getCurrency().getCode()));
            processOnlinePin();
            pinEntered = true;
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public TransactionDecision emvMakeTransactionDecision() {
        return TransactionDecision.ONLINE;
    }

    @Override
    public EMVAuthorizationData emvGetAuthorizationData() {
        try {
            pinpadUtil.showBusy();

            // Get and save Custom EMV Tags from POS
            int[] emvTags = {
                    0x9F35, // terminal type
                    0x9F33, // terminal capabilities
            };

            // Terminal tags come from the CHIP interface parametrization even for a swipe, and the
            // cast assumes that entry is a POSEMVParametrization.
            POSEMVParametrization emvParams = (POSEMVParametrization) getCardReader().getParams().getEmvParameterization().get(Interface.CHIP);

            for (final int tag : emvTags) {
                saveTag(tag, emvParams.getEmvTags().get(tag));
            }

            // Obtain additional tags (0x9F1A: terminal country code)
            getAndSaveTag(0x9F1A);

            // Record other required authorizationData values
            getEMVAuthorizationData().setMaskedPAN(track2.getPAN());
            getEMVAuthorizationData().setAuthorizationMode(AuthorizationMode.ONLINE);
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
        return null;
    }

    @Override
    public boolean emvApproveTransaction(OnlineAuthorizationResult onlineAuthorizationResult) {
        // The success screen is always shown without a signature request, and the transaction is
        // always approved.
        boolean signatureRequest = false;
        pinpadUtil.showTransactionSuccess(signatureRequest);
        return true;
    }

    @Override
    public void emvDeclineTransaction(OnlineAuthorizationResult onlineAuthorizationResult) {
        pinpadUtil.showTransactionDenied();
    }

    @Override
    public void emvCancel() {
        // Do nothing
    }

    /**
     * Exposes the authorization data itself as the early data, so it reflects whatever has been
     * stored in it so far.
     */
    public CardEarlyData getCardEarlyData() {
        return getEMVAuthorizationData();
    }
}
