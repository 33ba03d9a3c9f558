/*
 * Common base for online and offline authorization. It builds the host request from the mutable
 * payment data and its EMV authorization data, and copies the host's authorization response back
 * into the payment data. The EMV authorization data serves both as the card data for
 * CardRequestStrategy and as the source of the authorization mode, PIN block and MAC fields.
 * Subclasses decide which request type is sent and which responses are accepted.
 */
package pl.dortanex.mpos.mobile.payment.process.authorization;

import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunication;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.MutablePaymentData;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.ManualInfo;
import pl.dortanex.mpos.tms.api.POSAuthorizationRequest;
import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;

public abstract class TransactionAuthorizationStrategyBase extends CardRequestStrategy
        implements TransactionAuthorizationStrategy {

    /**
     * Shared with the caller; every response mapping writes into this object.
     */
    public final MutablePaymentData paymentData;

    public TransactionAuthorizationStrategyBase(HostCommunication hostCommunication,
            PaymentParameters paymentParameters, MutablePaymentData paymentData) {
        // The EMV data passed here is only a starting value, because mapTransactionData reloads it
        // before each request.
        super(hostCommunication, paymentParameters, paymentData.getEmvAuthorizationData());
        this.paymentData = paymentData;
    }

    public void mapTransactionData(POSAuthorizationRequest request) {
        // mapRequest reads the card data from the current EMV authorization data
        setCardEarlyData(paymentData.getEmvAuthorizationData());
        mapRequest(request);
        request.setDeviceTransactionId(paymentData.getLocalId());
        // Set after mapRequest, so the payment data's serial number replaces the one copied from
        // the card data.
        request.setTerminalSerialNumber(paymentData.getTerminalSerialNumber());
        request.setAmount(paymentData.getAmount());
        request.setCurrency(paymentData.getCurrency());
        request.setDescription(paymentData.getDescription());
        request.setAuthorizationMode(this.getAuthorizationData().getAuthorizationMode());
        request.setPINBlock(this.getAuthorizationData().getPinBlock());
        request.setPinblockKSN(this.getAuthorizationData().getPinBlockKSN());
        request.setMacKSN(this.getAuthorizationData().getMacKSN());
        request.setMacRandomNumber(this.getAuthorizationData().getMacRandomNumber());
        request.setMacTimestamp(this.getAuthorizationData().getMacTimestamp());
        request.setMAC(this.getAuthorizationData().getMAC());
        request.setIdMethod(paymentData.getCardholderIdMethod());
        request.setSignatureRequired(paymentData.isCardholderSignatureRequired());

        // Manual-entry details, the CVV2 absence reason and the manual mode, are attached only for
        // key-entered cards.
        if (CardEntryMode.MANUAL == paymentData.getCardEntryMode()) {
        	request.setManualInfo(
        			ManualInfo.builder()
        				.cvv2AbsenceReason(paymentData.getCvv2AbsenceReason())
        				.manualEntryMode(paymentData.getManualMode()).build());
        }

        // DCC_CURRENCY_THE_SAME is sent as DCC_NOT_OFFERED; every other status is sent unchanged.
        request.setDccStatus(getDCCStatusValidForHost(paymentData.getDccStatus()));
        // The check uses the untranslated status, so DCC details are attached only when it is
        // DCC_ACCEPTED.
        if (paymentData.getDccStatus() == DCCStatus.DCC_ACCEPTED) {
        	request.setDccInfo(paymentData.getDccInfo());
        }
    }

    private DCCStatus getDCCStatusValidForHost(DCCStatus dccStatus) {
    	DCCStatus status = dccStatus;
    	if (dccStatus == DCCStatus.DCC_CURRENCY_THE_SAME) {
    		status = DCCStatus.DCC_NOT_OFFERED;
    	}

    	return status;
    }

    /**
     * Each call overwrites these host-derived fields, including the authorization response code;
     * the offline strategy also passes its transaction responses here.
     */
    public void mapResponseTransactionData(POSAuthorizationResponse authorizationResponse) {

        paymentData.setHostResponseCodeAuthorization(authorizationResponse.getResponseCode());
        paymentData.setHostTransactionId(authorizationResponse.getHostTransactionId());
        paymentData.setPAN(authorizationResponse.getMaskedPAN());
        paymentData.setAuthorizationCode(authorizationResponse.getAuthorizationCode());
        paymentData.setHostTransactionTime(authorizationResponse.getTransactionTime());
        paymentData.setReceiptTransactionId(authorizationResponse.getTransactionId());
        paymentData.setCardType(authorizationResponse.getCardType());
        paymentData.setCardScheme(authorizationResponse.getCardScheme());
    }

    /**
     * Read from the payment data on every call, so an EMV object replaced there is picked up.
     */
    public EMVAuthorizationData getAuthorizationData() {
        return paymentData.getEmvAuthorizationData();
    }
}
