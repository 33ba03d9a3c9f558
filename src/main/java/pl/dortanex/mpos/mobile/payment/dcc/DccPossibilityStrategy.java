/*
 * Contract for deciding a payment's early DCC status from the card's early data and the payment
 * data. Each class implementing it answers with one DCCStatus.
 */
package pl.dortanex.mpos.mobile.payment.dcc;

import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.tms.api.DCCStatus;

public interface DccPossibilityStrategy {

    public abstract DCCStatus getDccEarlyStatus(CardEarlyData cardEarlyData,
            PaymentData paymentData);

}
