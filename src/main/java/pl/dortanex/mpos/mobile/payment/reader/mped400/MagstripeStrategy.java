/*
 * Validates a swiped card by its track 2 service code alone.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.mobile.payment.reader.ValidationResultBase;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardValidationResult;
import pl.dortanex.mpos.payment.model.Track2;
import pl.dortanex.mpos.tms.api.POSCurrency;

public class MagstripeStrategy extends StripeStrategy {

    public MagstripeStrategy(MPED400CardReader cardReader, long amount, POSCurrency currency, byte[] magstripeData, Track2 track2) {
        super(cardReader, amount, currency, magstripeData, track2);
    }

    @Override
    public ValidationResult emvValidateCard() {
        // Starts as INVALID with no early data. Only a service code whose type is MAGSTRIPE turns
        // it VALID and attaches the card early data, so any other entry mode the code implies is
        // rejected here.
        ValidationResult validationResult = new ValidationResultBase(CardValidationResult.INVALID, null);
        CardEntryMode entryMode = track2.getServiceCode().getType();

        if (entryMode == CardEntryMode.MAGSTRIPE) {
            validationResult = new ValidationResultBase(CardValidationResult.VALID, getCardEarlyData());
        }

        return validationResult;
    }
}
