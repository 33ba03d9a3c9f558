/*
 * Read-only pairing of a card validation result with the card early data, exposed through two
 * getters.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardValidationResult;

public interface ValidationResult {

    CardValidationResult getCardValidationResult();
    CardEarlyData getCardEarlyData();
}
