/*
 * Supplies pinpad display bytes: the whole message table, and a PIN prompt for one amount.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.message;

import pl.dortanex.mpos.tms.api.POSCurrency;

public interface MirivoMessagesProvider {

    byte[] getMessages();

    byte[] getEnterPinMessage(long amount, POSCurrency currencyCode);
}
