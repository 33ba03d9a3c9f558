/*
 * Builds the early card data for a completed contactless read. It takes the serial number given at
 * construction, the key value and encrypted track 2 read from the pinpad adapter, and the entry
 * mode from the transaction result. For reads other than magstripe, it also copies the application
 * currency code tag when the result holds one.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import com.google.common.base.Optional;

import java.io.IOException;

import lombok.NonNull;
import lombok.Value;

import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTag;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTlvTags;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardEntryMode;

@Value(staticConstructor = "of")
class CardEarlyDataBuilder {
    @NonNull
    PinpadAdapter pinpadAdapter;
    String serialNumber;
    MirivoTlvTags transactionResult;

    public Optional<CardEarlyData> buildCardEarlyData() throws IOException {
        // With no transaction result there is nothing to describe, so absent is returned before
        // the pinpad adapter is queried at all.
        if (transactionResult == null) {
            return Optional.absent();
        }
        CardEarlyData earlyData = new CardEarlyData();

        byte[] generateP2PKey = pinpadAdapter.generateP2PKey();
        byte[] encryptedTrack2 = pinpadAdapter.getEncryptedTrack2();

        earlyData.setTerminalSerialNumber(serialNumber);
        earlyData.setP2pKSN(generateP2PKey);
        earlyData.setTrack2Data(encryptedTrack2);
        earlyData.setCardEntryMode(transactionResult.getUsedInterface());

        byte[] appCtyCurrencyCode = transactionResult.getTag(MirivoTag.CL_TAG_9F42_APPLICATION_CURRENCY_CODE.getTagCode());
        // The currency tag is copied only for non-magstripe entry and only when present. A
        // magstripe read, or a result without tag 9F42, leaves the tags untouched.
        if (transactionResult.getUsedInterface() != CardEntryMode.MAGSTRIPE && appCtyCurrencyCode != null) {
            earlyData.getTags().set(MirivoTag.CL_TAG_9F42_APPLICATION_CURRENCY_CODE.getTagCode(), appCtyCurrencyCode);
        }

        return Optional.of(earlyData);
    }
}
