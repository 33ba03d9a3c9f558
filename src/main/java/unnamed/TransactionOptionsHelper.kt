package unnamed

import io.renbeza.client.domain.Country
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Locale

object TransactionOptionsHelper {
    @JvmStatic
    fun setAppTextResId(options: TransactionRequestOptions, resId: Int, value: Int?): TransactionRequestOptions =
        options.setAppText(resId, value)

    @JvmStatic
    fun setAppText(options: TransactionRequestOptions, resId: Int, value: String?): TransactionRequestOptions =
        options.setAppText(resId, value)

    @JvmStatic
    fun setAppTitleResId(options: TransactionRequestOptions, resId: Int, value: Int?): TransactionRequestOptions =
        options.setAppTitle(resId, value)

    @JvmStatic
    fun setAppTitle(options: TransactionRequestOptions, resId: Int, value: String?): TransactionRequestOptions =
        options.setAppTitle(resId, value)

    /** Sets the country's locale as card holder locale, and also as app locale when [applyAppLocale] is set. */
    @JvmStatic
    fun applyCardHolderCountry(
        options: TransactionRequestOptions,
        countryCode: Any?,
        applyAppLocale: Boolean
    ) {
        // A null or unknown country code gives a null locale, and that null is still passed on
        // below.
        val locale: Locale? = Country.get(countryCode)?.locale()
        options.setCardHolderLocale(locale)
        if (applyAppLocale) {
            // The app locale follows the card holder locale only when asked; otherwise it keeps
            // its previous value.
            options.setAppLocale(locale)
        }
    }

    /** Sets the card holder locale, applying it as app locale as well. */
    @JvmStatic
    fun setCardHolderLocaleDefault(options: TransactionRequestOptions, locale: Any?) {
        // Same as setCardHolderLocaleFlag with the flag set to true.
        options.cardHolderLocale(locale, true)
    }

    /** Sets the card holder locale with an explicit flag for the app locale. */
    @JvmStatic
    fun setCardHolderLocaleFlag(options: TransactionRequestOptions, locale: Any?, flag: Boolean) {
        options.cardHolderLocale(locale, flag)
    }

    /** Sets the card holder locale, using the default flag when bit 2 of [mask] is set. */
    @JvmStatic
    fun setCardHolderLocaleWithDefaults(
        options: TransactionRequestOptions,
        locale: Any?,
        flag: Boolean,
        mask: Int,
        marker: Any?
    ) {
        // Any non-null marker fails here, before the options are changed.
        if (marker != null) {
            throw UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cardHolderLocale")
        }
        // A set bit 2 forces true and ignores the passed flag; the other mask bits have no effect.
        options.cardHolderLocale(locale, if ((mask and 2) != 0) true else flag)
    }

    @JvmStatic
    fun noOpOne() {}
    @JvmStatic
    fun noOpTwo() {}
    @JvmStatic
    fun noOpThree() {}
    @JvmStatic
    fun noOpFour() {}
    @JvmStatic
    fun noOpFive() {}
}
