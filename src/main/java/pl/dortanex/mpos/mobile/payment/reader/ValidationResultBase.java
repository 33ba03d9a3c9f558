package pl.dortanex.mpos.mobile.payment.reader;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardValidationResult;

/**
 * Holds the card validation outcome together with early card data, both fixed at construction.
 * CardReader.emvValidateCard returns it, and CardReaderAdapter logs it and then forwards it to the
 * listener.
 */
public class ValidationResultBase implements ValidationResult {

    private CardValidationResult cardValidationResult;
    private CardEarlyData cardEarlyData;

    /**
     * Either argument may be null; neither is checked.
     */
    public ValidationResultBase(CardValidationResult cardValidationResult, CardEarlyData cardEarlyData) {
        this.cardValidationResult = cardValidationResult;
        this.cardEarlyData = cardEarlyData;
    }

    @Override
    public CardValidationResult getCardValidationResult() {
        return cardValidationResult;
    }

    @Override
    public CardEarlyData getCardEarlyData() {
        return cardEarlyData;
    }
}
