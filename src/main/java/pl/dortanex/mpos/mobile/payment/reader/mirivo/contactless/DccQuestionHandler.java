/*
 * Shows a currency-conversion offer on the pinpad and turns the cardholder's key press into an
 * accept or reject call on a PinpadDCCListener. handle fills a localized question template with
 * the card amount, merchant amount, exchange rate and margin. It splits the result into lines and
 * gives them, with a key handler and a 60-second timeout value, to a ScrollableTextManager. Apart
 * from the reader utility the handler keeps no state, so one instance can serve repeated offers.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.scrollable.ScrollableTextManager;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.scrollable.TerminalButtonHandler;
import pl.dortanex.mpos.payment.utils.CurrencyFormatter;
import pl.dortanex.mpos.tms.api.DCCInfo;

final class DccQuestionHandler {

    private static final int DCC_DECISION_TIMEOUT_SECONDS = 60;
    private final ContactlessCardReaderUtil contactlessCardReaderUtil;

    public DccQuestionHandler(ContactlessCardReaderUtil contactlessCardReaderUtil) {
        this.contactlessCardReaderUtil = contactlessCardReaderUtil;
    }

    public void handle(DCCInfo dccInfo, PinpadDCCListener pinpadDCCListener) throws IOException {
        new ScrollableTextManager(contactlessCardReaderUtil, getMessageLines(dccInfo), createButtonHandler(pinpadDCCListener),
                ContactlessCardReaderUtil.FontSize.MIDDLE, DCC_DECISION_TIMEOUT_SECONDS).showScrollableText();
    }

    private List<String> getMessageLines(DCCInfo dccInfo) {
        // The fully qualified PinpadMessage is the interfaces one, because this package's own
        // PinpadMessage enum has no DCC_QUESTION. Placeholders are filled in this order: card
        // amount, merchant amount, rate (merchant then card currency), margin. Each newline in the
        // formatted text starts a new list entry, so "X\nY" gives two lines.
        return Arrays.asList(String.format(contactlessCardReaderUtil.getMessageValue(pl.dortanex.mpos.mobile.payment.interfaces.PinpadMessage.DCC_QUESTION),
                CurrencyFormatter.getAmountWithCurrencyAlphaCode(dccInfo.getCardAmount(), dccInfo.getCardCurrency()),
                CurrencyFormatter.getAmountWithCurrencyAlphaCode(dccInfo.getMerchantAmount(), dccInfo.getMerchantCurrency()),
                CurrencyFormatter.getExchangeRateWithCurrencyCodes(dccInfo.getConversionRate().floatValue(),
                        dccInfo.getMerchantCurrency(), dccInfo.getCardCurrency()),
                CurrencyFormatter.getMarginAsPercent(dccInfo.getMargin().floatValue())
        ).split("\n"));
    }

    private TerminalButtonHandler createButtonHandler(final PinpadDCCListener pinpadDCCListener) {
        return new TerminalButtonHandler() {

            @Override
            public boolean onButtonClicked(int buttonId) {
                // buttonId is compared with char codes, so 'A' matches 65 and 'C' matches 67. Only
                // these two notify the listener and return true; any other key returns false and
                // calls nothing.
                switch (buttonId) {
                    case 'A':
                        pinpadDCCListener.acceptDCCOffer();
                        return true;
                    case 'C':
                        pinpadDCCListener.rejectDCCOffer();
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
