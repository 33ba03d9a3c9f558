/*
 * Wraps a map from tag to raw value bytes and turns those bytes into payment-model results. Most
 * getters look up a single tag. getCVM, cvmContainsSignature, chipFeasible and isMSD first read
 * the interface byte through getUsedInterface and branch on it, so they throw if that tag is
 * missing or empty. Optional tags are wrapped in Guava Optional and fall back to UNKNOWN, NONE or
 * false where a default is given.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

import com.mirivo.tlv.Tag;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;

import pl.dortanex.mpos.mobile.payment.util.CryptogramInfoData;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.Track2;

public class MirivoTlvTags {

    /**
     * Held as given, not copied. Lookups depend on Tag's equals and hashCode.
     */
    private final Map<Tag, byte[]> tags;

    public MirivoTlvTags(Map<Tag, byte[]> tags) {
        this.tags = tags;
    }

    public byte[] getTag(Tag tag) {
        return tags.get(tag);
    }

    public byte[] getTag(int tagCode) {
        return getTag(new Tag(tagCode));
    }

    public boolean containsTag(int tagCode) {
        return containsTag(new Tag(tagCode));
    }

    public boolean containsTag(Tag tag) {
        return tags.containsKey(tag);
    }

    public CardEntryMode getUsedInterface() {
        // Only the first byte counts. A missing tag makes get return null, and an empty value has
        // no index 0, so both cases end in an exception rather than a default.
        byte usedInterface = tags.get(new Tag(0xC3))[0];

        switch (usedInterface) {
            case 8:
                return CardEntryMode.MANUAL;
            case 2:
                return CardEntryMode.CONTACTLESS;
            case 4:
                return CardEntryMode.MAGSTRIPE;
            case 1:
                return CardEntryMode.ICC;
            default:
                throw new RuntimeException("Card type not recognized");
        }
    }

    public CardholderVerificationMethod getCVM() {
        Strategy<CardholderVerificationMethod> strategy = null;

        // A magstripe read derives the CVM from the service code in the track-2 bytes of tag 0xD4.
        // Every other interface maps the first byte of tag 0xC2 through EmvCVMStrategy.
        if (getUsedInterface() == CardEntryMode.MAGSTRIPE) {
            strategy = new MagstripeCVMStrategy(tags.get(new Tag(0xD4)));
        } else {
            strategy = new EmvCVMStrategy(tags.get(new Tag(0xC2))[0]);
        }

        return strategy.getResult();
    }

    public TransactionResult getTransactionResult() {
        // An absent tag and an unmapped code both yield UNKNOWN; an unmapped code gets it through
        // getByCode's default.
        return getOptional(0xC1).transform(new Function<byte[], TransactionResult>() {
            @Override
            public TransactionResult apply(byte[] bytes) {
                return TransactionResult.getByCode(bytes[0]);
            }
        }).or(TransactionResult.UNKNOWN);
    }

    public TVR getTVR() {
        return TVR.of(getTag(MirivoTag.CL_TAG_0095_TVR.getTagCode()));
    }

    public boolean cvmContainsSignature() {
        // For magstripe the result is true when the service-code CVM is NONE. Otherwise the first
        // CVM-results byte decides when it is present, with 0x03, 0x1E or 0x5E giving true. A
        // missing or empty CVM-results tag falls back to comparing getCVM with SIGNATURE_ONLY.
        if (getUsedInterface() == CardEntryMode.MAGSTRIPE) {
            return getCVM() == CardholderVerificationMethod.NONE;
        } else {
            byte[] cvmResults = getTag(MirivoTag.CL_TAG_9F34_CVM_RESULTS.getTagCode());
            if (ArrayUtils.isEmpty(cvmResults)) {
                return getCVM() == CardholderVerificationMethod.SIGNATURE_ONLY;
            } else {
                byte cvmData = cvmResults[0];
                return cvmData == 0x03 || cvmData == 0x1E || cvmData == 0x5E;
            }
        }
    }

    public DeclineReason getDeclineReason() {
        // 196 is 0xC4. An absent tag gives NONE, and so does any unlisted byte (through
        // findByMirivoValue).
        return getOptional(196).transform(new Function<byte[], DeclineReason>() {
            @Override
            public DeclineReason apply(byte[] bytes) {
                return DeclineReason.findByMirivoValue(bytes[0]);
            }
        }).or(DeclineReason.NONE);
    }

    public Optional<String> getApplicationLabel() {
        return getOptional(MirivoTag.CL_TAG_0050_APPLICATION_LABEL).transform(new Function<byte[], String>() {
            @Override
            public String apply(byte[] bytes) {
                // Decodes the bytes with the platform default charset.
                return new String(bytes);
            }
        });
    }

    public Optional<CryptogramInfoData> getCryptogramInfoData() {
        return getOptional(MirivoTag.CL_TAG_9F27_CRYPTOGRAM_INFO_DATA).
                transform(new Function<byte[], CryptogramInfoData>() {
                    @Override
                    public CryptogramInfoData apply(byte[] bytes) {
                        return CryptogramInfoData.from(bytes);
                    }
                });
    }

    /**
     * Every optional getter goes through here, so a missing key becomes Optional.absent() instead
     * of null.
     */
    private Optional<byte[]> getOptional(int tagCode) {
        return Optional.fromNullable(tags.get(new Tag(tagCode)));
    }

    private Optional<byte[]> getOptional(MirivoTag tag) {
        return getOptional(tag.getTagCode());
    }

    public boolean switchInterfaceWhenOfflineAuthenticationFails() {
        return getOptional(MirivoTag.CL_TAG_9F6C_VISA_CARD_TRANSACTION_QUALIFIERS_CTQ).
                transform(new Function<byte[], Boolean>() {
                    public static final byte SWITCH_INTERFACE_MASK = 0x10;

                    @Override
                    public Boolean apply(byte[] bytes) {
                        // Tests one bit of the first byte: 0x30 & 0x10 is 0x10, so it returns
                        // true, while 0x20 gives false. A missing tag yields false.
                        return (bytes[0] & SWITCH_INTERFACE_MASK) == SWITCH_INTERFACE_MASK;
                    }
                }).or(Boolean.FALSE);
    }

    public boolean isMSD() {
        // True only for the contactless interface when there is no cryptogram info data tag. The
        // interface tag must still be readable.
        return !getCryptogramInfoData().isPresent() && getUsedInterface() == CardEntryMode.CONTACTLESS;
    }

    public boolean chipFeasible() {
        // Only magstripe reads report chip feasibility, returning true when the track-2 service
        // code names ICC. Every other interface returns false.
        if (CardEntryMode.MAGSTRIPE == getUsedInterface()) {
            byte[] value = getTag(0xD4);
            Track2 track2 = new Track2(value);
            return track2.getServiceCode().getType() == CardEntryMode.ICC;
        }

        return false;
    }

    public String getMaskedCardPAN() {
        // Reads the same tag 0xD4 as the magstripe path, whatever interface was used.
        byte[] value = getTag(0xD4);
        Track2 track2 = new Track2(value);
        return track2.getPAN();
    }

    public Optional<String> getApplicationAID() {
        return getOptional(MirivoTag.CL_TAG_0084_DF_NAME).transform(new Function<byte[], String>() {
            @Override
            public String apply(byte[] bytes) {
                // Hex.encodeHex yields lower-case digits, the same form EMVApplications compares
                // against.
                return new String(Hex.encodeHex(bytes));
            }
        });
    }

}
