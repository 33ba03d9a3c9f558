/*
 * Turns the host application's message texts into the byte payloads sent to the pinpad.
 * getMessages walks the MirivoMessage table and drops entries whose text is empty. It wraps each
 * remaining entry as a tag-0xc0 TLV, closes the list with a tag-0xc1 entry, nests it all under tag
 * 0xe6 and follows that with a fixed tag-0xe4 block. getEnterPinMessage builds a single prompt
 * string with the amount in major units. The only state is the CardReaderMessageProvider, which is
 * read on every call, so changed texts appear in the next payload.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.message;

import com.mirivo.tlv.BerTlv;
import com.mirivo.tlv.Tag;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.primitives.Bytes;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.PinpadMessage;
import pl.dortanex.mpos.mobile.payment.util.HexUtil;
import pl.dortanex.mpos.tms.api.POSCurrency;

/**
 * Builds the display-message table and the PIN prompt text sent to the Mirivo pinpad. All text is
 * encoded as ISO-8859-2.
 */
final class MirivoMessageParser implements MirivoMessagesProvider {

    /**
     * Value of the tag-0xc1 entry appended after the messages; tag 0xc1 is reused with a four-byte
     * value inside the e4 block.
     */
    private static final byte[] LATIN_2_ALPHABET = {1};
    private static final Charset LATIN_2_CHARSET = Charset.forName("ISO-8859-2");
    private static final BerTlv DEFAULT_ALPHABET = BerTlv.create(new Tag(0xc1), LATIN_2_ALPHABET);
    /**
     * Terminates each message text inside its TLV entry.
     */
    private static final byte[] ASCII_NULL = {0};

    private final CardReaderMessageProvider messageProvider;

    public MirivoMessageParser(CardReaderMessageProvider messageProvider) {
        this.messageProvider = messageProvider;
    }

    @Override
    public byte[] getMessages() {

        // FluentIterable is lazy, so filter and transform run only at toList below. Each kept
        // entry queries the provider twice, once in the filter and once in formatMessage.
        FluentIterable<BerTlv> messagesTlv = FluentIterable.of(MirivoMessage.values())
                .filter(new Predicate<MirivoMessage>() {
                    @Override
                    public boolean apply(MirivoMessage input) {
                        // StringUtils.isNotEmpty is false for null as well as "", so any entry
                        // whose provider text is null or empty is left out of the table entirely.
                        return StringUtils.isNotEmpty(messageProvider.getMessage(input.pinpadMessage));
                    }
                })
                .transform(new Function<MirivoMessage, BerTlv>() {
                    @Override
                    public BerTlv apply(MirivoMessage mirivoMessage) {
                        // Entry layout is the code bytes, one font byte (always SMALL), the text,
                        // then a zero byte. Code 00 15 with text "Tap" gives 00 15 00 54 61 70 00,
                        // seven bytes. String.getBytes(Charset) swaps characters that are missing
                        // from Latin-2 for the charset's replacement byte instead of failing.
                        byte[] concatenatedBytes = Bytes.concat(
                                mirivoMessage.mirivoCode,
                                new byte[]{Font.SMALL.getMirivoValue()},
                                formatMessage(messageProvider, mirivoMessage).getBytes(MirivoMessageParser.LATIN_2_CHARSET),
                                ASCII_NULL
                        );
                        return BerTlv.create(new Tag(0xc0), concatenatedBytes);
                    }

                    private String formatMessage(CardReaderMessageProvider messageProvider, MirivoMessage mirivoMessage) {
                        String message = messageProvider.getMessage(mirivoMessage.pinpadMessage);
                        if (!mirivoMessage.showAmount) {
                            return message;
                        }
                        // Entries flagged showAmount get a blank line, the amount label and the
                        // literal "@ &". These characters pass through unchanged, and no amount is
                        // filled in here.
                        return String.format("%s\n\n%s: @ &", message, messageProvider.getMessage(PinpadMessage.AMOUNT));
                    }
                })
                .append(DEFAULT_ALPHABET);

        // The kept entries plus the trailing alphabet entry are serialized together as the value
        // of one tag-0xe6 TLV.
        BerTlv messages = BerTlv.create(new Tag(0xe6), BerTlv.listToByteArray(messagesTlv.toList()));

        BerTlv e4 = createE4();

        List<BerTlv> tlvToSend = new ArrayList<>();
        tlvToSend.add(messages);
        tlvToSend.add(e4);

        // Output is the e6 block immediately followed by the e4 block, in that order.
        return BerTlv.listToByteArray(tlvToSend);
    }

    private BerTlv createE4() {
        List<BerTlv> tlvList = new ArrayList<>();
        // Fixed content: one tag-0xc1 TLV whose value is the four bytes 00 00 00 04, nested under
        // tag 0xe4. Nothing here depends on the provider.
        tlvList.add(BerTlv.create(new Tag(0xc1), HexUtil.hexStringToByteArray("00000004")));
        return BerTlv.create(new Tag(0xe4), BerTlv.listToByteArray(tlvList));
    }

    @Override
    public byte[] getEnterPinMessage(long amount, POSCurrency currencyCode) {
        String message = String.format("%s\n\n%s: %s %s",
                messageProvider.getMessage(PinpadMessage.ENTER_PIN),
                messageProvider.getMessage(PinpadMessage.AMOUNT),
                new BigDecimal(amount).scaleByPowerOfTen(-currencyCode.getMinorUnit()),
                currencyCode.getCodeAlpha());
        return message.getBytes(LATIN_2_CHARSET);
    }

    /**
     * Each constant pairs a code, written as two space-separated hex bytes, with the host text key
     * shown for it. Several constants share one key, such as REMOVE_CARD and READ_OK_REMOVE_CARD.
     * getMessages emits them in declaration order.
     */
    public enum MirivoMessage {
        NOT_WORKING("00 00", PinpadMessage.INTERNAL_APPLICATION_ERROR),
        ACCEPTED("00 03", PinpadMessage.ACCEPTED),
        DECLINED("00 07", PinpadMessage.DECLINED),
        /**
         * ENTER_PIN and CLEAR_DISPLAY use EMPTY_MESSAGE, so they are emitted only if the provider
         * returns non-empty text for that key.
         */
        ENTER_PIN("00 09", PinpadMessage.EMPTY_MESSAGE),
        ERROR_PROCESSING("00 0F", PinpadMessage.TRANSACTION_ERROR),
        REMOVE_CARD("00 10", PinpadMessage.REMOVE_CARD),
        IDLE("00 14", PinpadMessage.IDLE),
        PRESENT_CARD("00 15", PinpadMessage.PRESENT_CARD, true),
        PROCESSING("00 16", PinpadMessage.PROCESSING),
        READ_OK_REMOVE_CARD("00 17", PinpadMessage.REMOVE_CARD),
        TRY_OTHER_INTERFACE("00 18", PinpadMessage.TRY_OTHER_INTERFACE),
        CARD_COLLISION("00 19", PinpadMessage.CARD_COLLISION),
        SIGNATURE_REQUIRED("00 1A", PinpadMessage.SIGNATURE_NEEDED),
        ONLINE_AUTHORIZATION("00 1B", PinpadMessage.PROCESSING),
        USE_ANOTHER_CARD("00 1C", PinpadMessage.CARD_NOT_SUPPORTED),
        INSERT_CARD("00 1D", PinpadMessage.INSERT_CARD),
        CLEAR_DISPLAY("00 1E", PinpadMessage.EMPTY_MESSAGE),
        PRESENT_CARD_AGAIN("00 21", PinpadMessage.PRESENT_CARD),
        SELECT_APPLICATION("80 01", PinpadMessage.SELECT_APPLICATION),
        MANUAL_TRANSACTION("80 02", PinpadMessage.MANUAL_TRANSACTION),
        /**
         * Only PRESENT_CARD and ENTER_PIN_2 set showAmount, so only their texts get the amount
         * line.
         */
        ENTER_PIN_2("80 03", PinpadMessage.ENTER_PIN, true),
        INCORRECT_PIN("80 04", PinpadMessage.INCORRECT_PIN),
        PIN_LAST_ATTEMPT("80 05", PinpadMessage.PIN_LAST_ATTEMPT),
        ENTER_CARD_NUMBER("00 82", PinpadMessage.CARD_NUMBER),
        INVALID_CARD_NUMBER("00 83", PinpadMessage.INVALID_CARD_NUMBER),
        EXPIRATION_DATE("00 84", PinpadMessage.EXPIRATION_DATE),
        ENTER_CVV2("00 85", PinpadMessage.ENTER_CVV2);

        /**
         * Set once in the constructor; Bytes.concat copies it into a new array for each entry.
         */
        private final byte[] mirivoCode;
        private final PinpadMessage pinpadMessage;
        private final boolean showAmount;

        MirivoMessage(String hexCode, PinpadMessage pinpadMessage) {
            this(hexCode, pinpadMessage, false);
        }

        MirivoMessage(String hexCode, PinpadMessage pinpadMessage, boolean showAmount) {
            mirivoCode = HexUtil.hexStringToByteArray(hexCode, ' ');
            this.pinpadMessage = pinpadMessage;
            this.showAmount = showAmount;
        }

    }
}
