/*
 * Serializable container for card data gathered early in a payment: p2pKSN bytes, track 2 bytes,
 * EMV tags, terminal serial number and entry mode. Setters for fields marked @NonNull throw
 * NullPointerException naming the field when given null. The fields start null, so getters can
 * still return null before they are set. The msd flag is guarded by the entry mode, so
 * setCardEntryMode must be called with CONTACTLESS before setMsd or isMsd.
 */
package pl.dortanex.mpos.payment.model;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.NonNull;

import pl.dortanex.mpos.tms.api.EMVTags;

public class CardEarlyData implements Serializable
{
    @NonNull
    private byte[] p2pKSN;
    @NonNull
    private byte[] track2Data;
    /**
     * Starts as an empty EMVTags, but setTags has no null check and can replace it with null.
     */
    private EMVTags tags = new EMVTags();
    @NonNull
    private String terminalSerialNumber;

    @NonNull
    private CardEntryMode cardEntryMode;     /* Payment technology used to procure all data collected in early phase */

    // only meaningful for contactless transactions
    private boolean msd;

    public void setCardEntryMode(@NonNull CardEntryMode cardEntryMode) {
        if (cardEntryMode == null) {
            throw new NullPointerException("cardEntryMode");
        } else {
            this.cardEntryMode = cardEntryMode;
        }
    }

    public void setP2pKSN(@NonNull byte[] p2pKSN) {
        if (p2pKSN == null) {
            throw new NullPointerException("p2pKSN");
        } else {
            this.p2pKSN = p2pKSN;
        }
    }

    public void setTags(EMVTags tags) {
        this.tags = tags;
    }

    public void setTerminalSerialNumber(@NonNull String terminalSerialNumber) {
        if (terminalSerialNumber == null) {
            throw new NullPointerException("terminalSerialNumber");
        } else {
            this.terminalSerialNumber = terminalSerialNumber;
        }
    }

    public void setTrack2Data(@NonNull byte[] track2Data) {
        if (track2Data == null) {
            throw new NullPointerException("track2Data");
        } else {
            this.track2Data = track2Data;
        }
    }

    @NonNull
    public CardEntryMode getCardEntryMode() {
        return this.cardEntryMode;
    }

    public void setMsd(boolean msd) {
        // checkArgument throws IllegalArgumentException for any other mode, including when no mode
        // has been set yet.
        Preconditions.checkArgument(cardEntryMode == CardEntryMode.CONTACTLESS, "MSD is possible only for contactless transaction");
        this.msd = msd;
    }

    public boolean isMsd() {
        // The same guard applies on read, so isMsd throws rather than returning false for a
        // non-contactless transaction.
        Preconditions.checkArgument(cardEntryMode == CardEntryMode.CONTACTLESS, "MSD is possible only for contactless transaction");
        return this.msd;
    }

    @NonNull
    public byte[] getP2pKSN() {
        return this.p2pKSN;
    }

    @NonNull
    public byte[] getTrack2Data() {
        return this.track2Data;
    }

    @NonNull
    public String getTerminalSerialNumber() {
        return this.terminalSerialNumber;
    }

    public EMVTags getTags() {
        return this.tags;
    }
}
