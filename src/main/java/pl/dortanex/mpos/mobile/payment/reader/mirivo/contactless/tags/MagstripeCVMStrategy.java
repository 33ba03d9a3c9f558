/*
 * Derives the CVM from the service code held in masked track-2 bytes.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

import lombok.NonNull;

import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.Track2;

class MagstripeCVMStrategy implements Strategy<CardholderVerificationMethod> {

    @NonNull
    private final byte[] maskedTrack2;

    public MagstripeCVMStrategy(@NonNull byte[] maskedTrack2) {
        this.maskedTrack2 = maskedTrack2;
    }

    @Override
    public CardholderVerificationMethod getResult() {
        return new Track2(maskedTrack2).getServiceCode().getCVM();
    }
}
