/*
 * Holds the terminal parameters and card data that card requests share, and copies them into a
 * POSCardRequestBase. The card data can be replaced between requests through setCardEarlyData, and
 * subclasses reach the host through the shared HostCommunication. cardTypeToEntryMode turns the
 * card's own entry mode into the host's EntryMode, splitting contactless cards by MSD.
 */
package pl.dortanex.mpos.mobile.payment.process.authorization;

import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunication;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.EntryMode;
import pl.dortanex.mpos.tms.api.POSCardRequestBase;

public abstract class CardRequestStrategy {
    /**
     * Public so subclasses can send requests through it directly.
     */
    public HostCommunication hostCommunication;
    private PaymentParameters paymentParameters;
    private CardEarlyData cardEarlyData;

    public void setCardEarlyData(CardEarlyData cardEarlyData) {
        this.cardEarlyData = cardEarlyData;
    }

    public CardRequestStrategy(HostCommunication hostCommunication, PaymentParameters paymentParameters,
            CardEarlyData cardEarlyData) {
        this.hostCommunication = hostCommunication;
        this.paymentParameters = paymentParameters;
        this.cardEarlyData = cardEarlyData;
    }

    /**
     * MID and TID come from the payment parameters and everything else from the current card data,
     * which must be non-null before this is called.
     */
    public void mapRequest(POSCardRequestBase request) {
        request.setMID(this.paymentParameters.getMID());
        request.setTID(this.paymentParameters.getTID());
        request.setTerminalSerialNumber(cardEarlyData.getTerminalSerialNumber());
        request.setP2pKSN(cardEarlyData.getP2pKSN());
        request.setEMVTags(cardEarlyData.getTags());
        request.setEntryMode(cardTypeToEntryMode(cardEarlyData));
        request.setTrack2Data(cardEarlyData.getTrack2Data());
    }

    /**
     * Contactless cards split on isMsd: MSD gives CONTACTLESS_MSD, otherwise CONTACTLESS_ICC. Any
     * entry mode without a case throws IllegalArgumentException, and its message prints the whole
     * card data object.
     */
    public static EntryMode cardTypeToEntryMode(CardEarlyData cardEarlyData) {
        switch (cardEarlyData.getCardEntryMode()) {
        case CONTACTLESS:
            if (cardEarlyData.isMsd()) {
                return EntryMode.CONTACTLESS_MSD;
            } else {
                return EntryMode.CONTACTLESS_ICC;
            }
        case FALLBACK:
            return EntryMode.MAGSTRIPE_FALLBACK;
        case ICC:
            return EntryMode.ICC;
        case MANUAL:
            return EntryMode.KEY_ENTERED;
        case MAGSTRIPE:
            return EntryMode.MAGSTRIPE;
        default:
            throw new IllegalArgumentException(String.format("Card entry mode: %s is not supported as EntryMode",
                    cardEarlyData));
        }
    }
}
