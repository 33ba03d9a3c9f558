/*
 * Fallback validation for a card read by magnetic stripe. The card is accepted only when the
 * service code on its Track 2 marks it as a chip card. Construction is the same as in
 * StripeStrategy; only the validation step is replaced.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.mobile.payment.reader.ValidationResultBase;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardValidationResult;
import pl.dortanex.mpos.payment.model.Track2;
import pl.dortanex.mpos.tms.api.POSCurrency;

public class FallbackStrategy extends StripeStrategy {

    public FallbackStrategy(MPED400CardReader reader, long txAmount, POSCurrency txCurrency, byte[] cardEarlyData,
            Track2 track2) {
        super(reader, txAmount, txCurrency, cardEarlyData, track2);
    }

    @Override
    public ValidationResult emvValidateCard() {
        // Fallback is only valid for chip cards read by the stripe
        if (track2.getServiceCode().getType() == CardEntryMode.ICC) {
            // A valid result carries the card early data given at construction.
            return new ValidationResultBase(CardValidationResult.VALID, getCardEarlyData());
        }
        // Every other service code type is rejected, and no card data is attached.
        return new ValidationResultBase(CardValidationResult.INVALID, null);
    }

}
