/*
 * Decides whether DCC makes sense by comparing the card's currency with the currency of the
 * payment.
 */
package pl.dortanex.mpos.mobile.payment.dcc;

import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.gson.ByteArrayUtil;

public class EMVDccPossibilityStrategy implements DccPossibilityStrategy {

    /**
     * EMV tag 9F42, Application Currency Code, looked up in the card's early tag map.
     */
    public final static int CARD_CURRENCY_TAG = 0x9F42;

    @Override
    public DCCStatus getDccEarlyStatus(CardEarlyData cardEarlyData, PaymentData paymentData) {
        String appCurrency = ByteArrayUtil.getStringFromBytes(cardEarlyData.getTags().get(CARD_CURRENCY_TAG));
        // The card value carries one more leading digit than the currency code, so a "0" is
        // prepended first: payment code "123" matches card value "0123". A missing tag (null
        // string) or any other value gives DCC_ELIGIBLE.
        if (appCurrency != null && appCurrency.equals("0" + paymentData.getCurrency().getCode())) {
            return DCCStatus.DCC_CURRENCY_THE_SAME;
        } else {
            return DCCStatus.DCC_ELIGIBLE;
        }
    }

}
