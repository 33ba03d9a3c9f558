/*
 * Turns minor-unit amounts and float exchange rates into text with a fixed English locale, so the
 * decimal point does not depend on the device locale. Exchange rates are scaled by a power of ten
 * until the number lies between 0.1 and 10. The same power then appears in the label as a
 * multiplier on one of the currencies.
 */
package pl.dortanex.mpos.payment.utils;

import java.util.Locale;

import pl.dortanex.mpos.tms.api.POSCurrency;

public class CurrencyFormatter {

    public static final int EXCHANGE_RATE_NUMBER_OF_DECIMAL_PLACES = 4;

    public static final Locale CURRENCY_DEFAULT_LOCALE = Locale.ENGLISH;

    public static String getAmountFormattedForCurrency(long amount, POSCurrency currency) {
        // For amount 12345 and minor unit 2, this gives 123.45 and the text "123.45"; with minor
        // unit 0, 12345 stays "12345".
        float displayValue = (float)(amount/Math.pow(10, currency.getMinorUnit()));
        if (currency.getMinorUnit() < 0) {
            return String.valueOf(displayValue);
        } else {
            return String.format(CURRENCY_DEFAULT_LOCALE, "%." + currency.getMinorUnit() + "f", displayValue);
        }
    }

    public static String getAmountWithCurrencyAlphaCode(long amount, POSCurrency currency) {
        return getAmountFormattedForCurrency(amount, currency) + " " + currency.getCodeAlpha();
    }

    public static String getFormattedExchangeRate(float rate) {
        return String.format(CURRENCY_DEFAULT_LOCALE, "%." + EXCHANGE_RATE_NUMBER_OF_DECIMAL_PLACES + "f", rate);
    }

    /**
     * A rate of 250 is divided down (25, then 2.5), so the result is -2. A rate of 0.0042 is
     * multiplied up (0.042, then 0.42), so the result is 2. Rates strictly between 0.1 and 10, and
     * exactly 10, give 0.
     */
    public static int calculateExchangeRateScale(float rate) {
        int exp = 0;
        if (rate >= 10) {
            while (rate * (Math.pow(10, exp)) > 10) {
                exp--;
            }
        } else if (rate <= 0.1) {
            while (rate * (Math.pow(10, exp)) < 0.1) {
                exp++;
            }
        }
        return exp;
    }

    private static String getExchangeRateLabelWithAlphaCodes(POSCurrency quoteCurrency, POSCurrency currency, int scale) {
        String scalePart;

        String string;
        // The multiplier goes on the currency side that balances the scaled rate: -2 gives
        // "Q/100C", and 2 gives "100Q/C".
        if (scale == 0) {
            string = quoteCurrency.getCodeAlpha() + "/" + currency.getCodeAlpha();
        } else if (scale < 0) {
            scalePart = String.valueOf((int) Math.pow(10, Math.abs(scale)));
            string = quoteCurrency.getCodeAlpha() + "/" + "" + scalePart + "" + currency.getCodeAlpha() + "";
        } else {
            scalePart = String.valueOf((int) Math.pow(10, scale));
            string = "" + scalePart + "" + quoteCurrency.getCodeAlpha() + "/" + currency.getCodeAlpha() + "";
        }
        return string;
    }

    public static String getExchangeRateWithCurrencyCodes (float rate,
            POSCurrency quoteCurrency, POSCurrency currency) {
        int scale = calculateExchangeRateScale(rate);

        double scalePow = Math.pow(10, scale);
        String exchangeRateLabelWithAlphaCodes = getExchangeRateLabelWithAlphaCodes(quoteCurrency, currency, scale);
        // The rate is multiplied by the same power used in the label; 250 with scale -2 gives
        // "2.5000".
        String formattedExchangeRate = getFormattedExchangeRate(rate * (float) scalePow);
        return exchangeRateLabelWithAlphaCodes + " : " + formattedExchangeRate;
    }

    public static String getMarginAsPercent(float margin) {
        // Scales a fraction to percent with two decimals, so 0.035 gives "3.50%".
        return String.format(CURRENCY_DEFAULT_LOCALE,"%.2f%%", margin*100);
    }
}
