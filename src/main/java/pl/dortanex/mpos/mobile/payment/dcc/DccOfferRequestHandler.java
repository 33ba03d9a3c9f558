/*
 * Builds a DCC offer request for the current payment and hands it to the host link. The
 * constructor keeps the payment data, and the card data and host link go to the parent class.
 * sendDCCOfferRequest creates a fresh request and lets the parent's mapRequest fill the shared
 * fields. It then adds the merchant amount and currency and passes the request to
 * hostCommunication. The send returns nothing, so any reply must come back some other way, such as
 * the listener set on the host link.
 */
package pl.dortanex.mpos.mobile.payment.dcc;

import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunication;
import pl.dortanex.mpos.mobile.payment.process.authorization.CardRequestStrategy;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.POSDCCOfferRequest;

public class DccOfferRequestHandler extends CardRequestStrategy {

    private PaymentData paymentData;

    public DccOfferRequestHandler(HostCommunication hostCommunication, PaymentParameters paymentParameters, PaymentData paymentData, CardEarlyData cardEarlyData) {
        super(hostCommunication, paymentParameters, cardEarlyData);
        this.paymentData = paymentData;
    }

    /**
     * Calls the parent mapper first, then sets the amount and currency taken from the paymentData
     * given to the constructor.
     */
    private void mapDCCOfferRequest(POSDCCOfferRequest dccOfferRequest) {
        super.mapRequest(dccOfferRequest);
        dccOfferRequest.setMerchantAmount(paymentData.getAmount());
        dccOfferRequest.setMerchantCurrency(paymentData.getCurrency());
    }

    public void sendDCCOfferRequest() {
        POSDCCOfferRequest request = new POSDCCOfferRequest();
        mapDCCOfferRequest(request);
        hostCommunication.sendDccOfferRequest(request);
    }

}
