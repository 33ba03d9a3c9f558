/*
 * Callbacks for a currency-conversion offer: its request as TLV tags, then accept or reject.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTlvTags;

interface PinpadDCCListener {

    void acceptDCCOffer();

    void rejectDCCOffer();

    void dccRequestReceived(MirivoTlvTags mirivoTlvTags);
}
