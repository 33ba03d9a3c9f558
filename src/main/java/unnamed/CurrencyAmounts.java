/*
 * Builds an ICU CurrencyAmount from a number and a currency, with no checks of its own.
 */
package unnamed;

import android.icu.util.Currency;
import android.icu.util.CurrencyAmount;

public abstract class CurrencyAmounts {

    public static CurrencyAmount of(Number number, Currency currency) {
        return new CurrencyAmount(number, currency);
    }

}
