/*
 * Reports DCC_ELIGIBLE on every call and reads neither the card data nor the payment data it is
 * given.
 */
package pl.dortanex.mpos.mobile.payment.dcc;

import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.tms.api.DCCStatus;

public class EligibleDccPossibilityStrategy implements DccPossibilityStrategy {

    @Override
    public DCCStatus getDccEarlyStatus(CardEarlyData cardEarlyData, PaymentData paymentData) {
        return DCCStatus.DCC_ELIGIBLE;
    }

}
