/*
 * Static helpers that set the app locale on RequestOptions, either from a country code or from a
 * given locale; the five noOp methods do nothing.
 */
package unnamed

import io.renbeza.client.RequestOptions
import io.renbeza.client.domain.Country

object RequestOptionsHelper {
    @JvmStatic
    fun setAppLocaleFromCountry(options: RequestOptions, countryCode: Any?) {
        // When Country.get returns null, the locale stays null and null is still passed to
        // setAppLocale.
        val locale = Country.get(countryCode)?.locale()
        options.setAppLocale(locale)
    }
    @JvmStatic
    fun setAppLocale(options: RequestOptions, locale: Any?) {
        options.appLocale(locale)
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
