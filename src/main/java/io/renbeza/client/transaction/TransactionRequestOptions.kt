package io.renbeza.client.transaction

import androidx.annotation.StringRes
import io.renbeza.client.OutputType
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.BatchType
import java.util.Locale

interface TransactionRequestOptions : RequestOptions {

    /**
     * Null options leave the default to whatever consumes the options.
     */
    var amountIsoCodes: Boolean?

    var batchType: BatchType?

    /**
     * Whether a card application can be selected.
     */
    var cardSelection: Boolean?

    /**
     * The application identifiers to use.
     */
    var applicationIds: Collection<Aid>

    /**
     * An optional [Locale] for the card-holder UI.
     */
    var cardHolderLocale: Locale?

    var receipt: Tier?

    /**
     * The application title.
     */
    var appTitle: String?

    /**
     * The application text.
     */
    var appText: String?

    /**
     * @return The app titles by id.
     */
    val appTitles: Map<Int, String>

    /**
     * @return The app texts by id.
     */
    val appTexts: Map<Int, String>

    /**
     * countryCode is untyped, so its accepted types are checked by the implementation, not at
     * compile time.
     */
    fun setCardHolderLocale(countryCode: Any?, appLocale: Boolean)

    fun setCardHolderLocale(countryCode: Any?)

    fun cardHolderLocale(countryCode: Any?, appLocale: Boolean)

    /**
     * Each title or text setter returns the options so calls can be chained; the Int overloads
     * take string resources.
     */
    fun setAppText(id: Int, @StringRes text: Int?): TransactionRequestOptions

    fun setAppText(id: Int, text: String?): TransactionRequestOptions

    fun setAppTitle(id: Int, @StringRes title: Int?): TransactionRequestOptions

    fun setAppTitle(id: Int, title: String?): TransactionRequestOptions

    fun appText(id: Int, @StringRes text: Int?): TransactionRequestOptions

    fun appText(id: Int, text: String?): TransactionRequestOptions

    fun appTitle(id: Int, @StringRes title: Int?): TransactionRequestOptions

    fun appTitle(id: Int, title: String?): TransactionRequestOptions

    /**
     * Returns null when nothing is produced for the given output type.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

}
