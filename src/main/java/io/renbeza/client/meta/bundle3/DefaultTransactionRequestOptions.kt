/*
 * Holds transaction-level request options on top of RequestOptionsImpl: application ids, card
 * selection, batch type, receipt tier, card holder locale, ISO amount codes and per-id app titles
 * and texts. Most setters hand their change to updateIfUnlocked with a level (0 or 1), the new
 * value, the current value and a block that does the assignment; the scalar getters read their
 * backing fields under synchronized(this). lock raises the lock level and can return a copy filled
 * by copyTo. The Serializer companion writes the same fields to bundle, JSON, CSV or text, and the
 * to* overrides only delegate to it.
 */
package io.renbeza.client.meta.bundle3

import android.app.Application
import android.os.PersistableBundle
import androidx.annotation.StringRes
import io.renbeza.client.LocalisedTextIds
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Country
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.OutputBuilder
import io.renbeza.client.meta.dispatch.RequestOptionsImpl
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.meta.util.formatNamed
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.collections.emptySet

/**
 * Common transaction options.
 */
internal open class DefaultTransactionRequestOptions(private val application: Application,
                                            requestId: Envelope)
  : RequestOptionsImpl(requestId), TransactionRequestOptions {

    /**
     * Starts as an empty set, so readers never see null.
     */
    private var _applicationIds: Collection<Aid> = emptySet()
    override var applicationIds: Collection<Aid>
        get() = synchronized(this) { _applicationIds }
        set(value) {
            // The assignment sits inside the block, so whether and when it happens is decided by
            // updateIfUnlocked.
            updateIfUnlocked(0, value, _applicationIds) {
                // The input is copied into a set before wrapping, so duplicates collapse and later
                // changes to the caller's collection do not show through.
                _applicationIds = Collections.unmodifiableSet(value.toSet())
            }
        }

    private var _cardSelection: Boolean? = null
    override var cardSelection: Boolean?
        get() = synchronized(this) { _cardSelection }
        set(value) {
            updateIfUnlocked(0, value, _cardSelection) {
                _cardSelection = value
            }
        }

    private var _batchType: BatchType? = null
    override var batchType: BatchType?
        get() = synchronized(this) { _batchType }
        set(value) {
            updateIfUnlocked(0, value, _batchType) {
                _batchType = value
            }
        }

    /**
     * Unset means null here, but the getter reports Tier.REMOTE in that case, so reading receipt
     * never gives null.
     */
    private var _receipt: Tier? = null
    override var receipt: Tier?
        get() = synchronized(this) { _receipt ?: Tier.REMOTE }
        set(value) {
            updateIfUnlocked(0, value, _receipt) {
                _receipt = value
            }
        }

    /**
     * Backing maps keyed by text id; they are changed only through AppTextUpdater and copyTo's
     * putAll.
     */
    private val appTextsMap = LinkedHashMap<Int, String>()
    private val appTitlesMap = LinkedHashMap<Int, String>()

    /**
     * Read-only views over the live maps, so later edits stay visible through them; PUBLICATION
     * mode may build a view more than once under contention, but only one is kept.
     */
    private val appTitlesView = lazy(LazyThreadSafetyMode.PUBLICATION) { Collections.unmodifiableMap(appTitlesMap) }
    private val appTextsView = lazy(LazyThreadSafetyMode.PUBLICATION) { Collections.unmodifiableMap(appTextsMap) }

    override val appTitles: Map<Int, String> get() = appTitlesView.value
    override val appTexts: Map<Int, String> get() = appTextsView.value

    /**
     * Id 100 is the default title slot and is locked at level 1 in setText.
     */
    override var appTitle: String?
        get() = appTitles[100]
        set(value) { setAppTitle(100, value) }

    override var appText: String?
        get() = appTexts[100]
        set(value) { setAppText(100, value) }

    /**
     * Fallback for [cardHolderLocale] when no override is set.
     */
    var defaultCardHolderLocale: Locale? = null

    /**
     * Card holder locale set explicitly; reads as null while equal to [defaultCardHolderLocale].
     */
    var cardHolderLocaleOverride: Locale? = null
        get() = if (field == defaultCardHolderLocale) null else field

    /**
     * The override wins when set; otherwise the default applies. Example: default FRANCE and
     * override GERMANY reads GERMANY, while override FRANCE reads as null and falls back to
     * FRANCE.
     */
    override var cardHolderLocale: Locale?
        get() = synchronized(this) { cardHolderLocaleOverride ?: defaultCardHolderLocale }
        set(value) { updateIfUnlocked(1, value, cardHolderLocaleOverride) { cardHolderLocaleOverride = value } }

    /**
     * A Locale is taken as it is; any other country code (Country, alpha-2/3 or numeric code) gives
     * the country's locale, and an unknown one null. With [appLocale] the app locale follows.
     */
    override fun setCardHolderLocale(countryCode: Any?, appLocale: Boolean) {
        // The explicit Locale check comes first, so a Locale argument is never passed to
        // Country.get.
        val locale = countryCode as? Locale ?: Country.get(countryCode)?.locale()
        cardHolderLocale = locale
        if (appLocale) {
            // The card holder locale is assigned first, and the same value (possibly null) then
            // goes to the base class's appLocale.
            this.appLocale = locale
        }
    }

    override fun setCardHolderLocale(countryCode: Any?) = setCardHolderLocale(countryCode, false)

    override fun cardHolderLocale(countryCode: Any?, appLocale: Boolean) = setCardHolderLocale(countryCode, appLocale)

    private var _amountIsoCodes: Boolean? = null
    override var amountIsoCodes: Boolean?
        get() = synchronized(this) { _amountIsoCodes }
        set(value) {
            // Uses level 1, the same as cardHolderLocale, not the level 0 used by the other scalar
            // setters.
            updateIfUnlocked(1, value, _amountIsoCodes) {
                _amountIsoCodes = value
            }
        }

    /**
     * Titles are capped at 128 characters; texts at 256.
     */
    override fun setAppTitle(id: Int, text: String?): DefaultTransactionRequestOptions = setText(id, text, 128, appTitlesMap)

    /**
     * The resource is resolved once in the current cardHolderLocale and stored as a string, so set
     * the locale before calling this; a later locale change does not re-resolve it.
     */
    override fun setAppTitle(id: Int, @StringRes text: Int?): DefaultTransactionRequestOptions =
            setAppTitle(id, if (text == null) null else LocalizedResources.getString(application, cardHolderLocale, text))

    override fun setAppText(id: Int, text: String?): DefaultTransactionRequestOptions = setText(id, text, 256, appTextsMap)

    override fun setAppText(id: Int, @StringRes text: Int?): DefaultTransactionRequestOptions =
            setAppText(id, if (text == null) null else LocalizedResources.getString(application, cardHolderLocale, text))

    override fun appTitle(id: Int, @StringRes title: Int?): DefaultTransactionRequestOptions = setAppTitle(id, title)

    override fun appTitle(id: Int, title: String?): DefaultTransactionRequestOptions = setAppTitle(id, title)

    override fun appText(id: Int, @StringRes text: Int?): DefaultTransactionRequestOptions = setAppText(id, text)

    override fun appText(id: Int, text: String?): DefaultTransactionRequestOptions = setAppText(id, text)

    /**
     * Checks run before any locking: first the id must be in LocalisedTextIds (detailed code
     * 1150), then the length must be within maxLength (1151). A null text counts as length 0 and
     * always passes.
     */
    private fun setText(id: Int, text: String?, maxLength: Int, texts: LinkedHashMap<Int, String>) = apply {
        if (!LocalisedTextIds.contains(id))
            throw FailureImpl(code = 320, detailedCode = 1150, message = "no such text: $id").asFailureException()
        val len = text?.length ?: 0
        if (len > maxLength)
            throw FailureImpl(code = 320, detailedCode = 1151, message = "text too long: $len > $maxLength").asFailureException()

        synchronized(this) {
            // The default slots 100 and 110 are handed over at level 1, all other ids at level 0.
            val isDefault = id == 100 || id == 110
            updateIfUnlocked(if (isDefault) 1 else 0, text, texts[id], AppTextUpdater(text, texts, id))
        }
    }

    /**
     * Wraps the map change as the block that updateIfUnlocked may run.
     */
    private class AppTextUpdater(private val text: String?, private val texts: LinkedHashMap<Int, String>, private val id: Int) : () -> Unit {
        fun applyText() {
            // A null or blank text removes the entry instead of storing it. Example: "  " of
            // length 2 passes the length check and then deletes the id.
            if (text.isNullOrBlank())
                texts.remove(id)
            else
                texts[id] = text
        }

        override fun invoke(): Unit = applyText()
    }

    override fun lock(level: Int, copy: Boolean): DefaultTransactionRequestOptions {
        lockAtLeast(level)
        // The copy is taken after locking and shares the application and requestKey.
        return if (copy) copyTo(DefaultTransactionRequestOptions(application, requestKey)) else this
    }

    /**
     * The result of super.copyTo must be a DefaultTransactionRequestOptions, or the cast throws
     * ClassCastException. Only set values are carried over, so defaults on the target stay as they
     * are.
     */
    override fun copyTo(options: RequestOptionsImpl): DefaultTransactionRequestOptions = (super.copyTo(options) as DefaultTransactionRequestOptions).also {
        if (applicationIds.isNotEmpty()) it.applicationIds = applicationIds
        if (cardSelection != null) it.cardSelection = cardSelection
        if (receipt != null) it.receipt = receipt
        // Goes through the masking getter, so an override equal to the default is left out; the
        // result is the same because the default is copied next.
        if (cardHolderLocaleOverride != null) it.cardHolderLocaleOverride = cardHolderLocaleOverride
        if (defaultCardHolderLocale != null) it.defaultCardHolderLocale = defaultCardHolderLocale
        if (amountIsoCodes != null) it.amountIsoCodes = amountIsoCodes
        // The maps are copied directly, skipping setText's validation and updateIfUnlocked.
        if (appTitles.isNotEmpty()) it.appTitlesMap.putAll(appTitlesMap)
        if (appTexts.isNotEmpty()) it.appTextsMap.putAll(appTextsMap)
        if (batchType != null) it.batchType = batchType
    }


    /**
     * Helper to serialize and describe [DefaultTransactionRequestOptions].
     */
    companion object Serializer {

        /**
         * The base class fields come first through FORMATTER's appendOptions, then this class's
         * fields follow in a fixed order; only the two text maps also receive the alternate flag.
         */
        fun <T : Any?> outputTo(builder: OutputBuilder<T>, options: DefaultTransactionRequestOptions, alternate: Boolean, index: Int? = null): OutputBuilder<T> =
                with(RequestOptionsImpl.FORMATTER) { builder.appendOptions(options, alternate, index) }
                        .append("applicationIds", options.applicationIds, false)
                        .append("cardSelection", options.cardSelection, false)
                        .append("batchType", options.batchType, false)
                        .append("appTitles", options.appTitles, false, alternate)
                        .append("appTexts", options.appTexts, false, alternate)
                        .append("cardHolderLocale", options.cardHolderLocale, false)
                        .append("amountIsoCodes", options.amountIsoCodes, false)

        /**
         * The casts depend on each builder's build producing that type: a bundle for BundleOutput
         * and a string for JsonOutput and CsvOutput.
         */
        fun bundleFor(o: DefaultTransactionRequestOptions, alternate: Boolean): PersistableBundle = outputTo(BundleOutput(), o, alternate).build() as PersistableBundle

        fun stringFor(o: DefaultTransactionRequestOptions, alternate: Boolean): String = outputTo(JsonOutput(), o, alternate).build() as String

        /**
         * The index goes both to the CSV builder and to outputTo, which passes it on to
         * appendOptions.
         */
        fun formattedOf(o: DefaultTransactionRequestOptions, alternate: Boolean, index: Int?): String = outputTo(CsvOutput(index = index), o, alternate, index).build() as String

        /**
         * Names only the three base fields, the short form used by toShortString and by describe
         * when alternate is set.
         */
        fun describeAll(options: DefaultTransactionRequestOptions): String =
                options.formatNamed("TransactionRequestOptions", options.compatibility, options.processingUpdates, options.switchBackTimeout)

        fun describe(options: DefaultTransactionRequestOptions, alternate: Boolean): String {
            // The alternate form is the shorter one; the default form lists locales, ids,
            // selection, batch, receipt, the resumed activity's class name and posData.
            if (alternate) return describeAll(options)
            return options.formatNamed("TransactionRequestOptions",
                    options.compatibility,
                    options.processingUpdates,
                    options.switchBackTimeout,
                    options.appLocale,
                    options.cardHolderLocale,
                    options.applicationIds,
                    options.cardSelection,
                    options.batchType,
                    options.receipt,
                    options.activityToResume?.className,
                    options.posData
            )
        }
    }

    /**
     * Every to* override below only delegates to Serializer, so output changes belong there.
     */
    override fun toFormattedString(alternate: Boolean, index: Int?): String = Serializer.formattedOf(this, alternate, index)

    override fun toText(alternate: Boolean): String = Serializer.describe(this, alternate)

    override fun toBundle(alternate: Boolean): PersistableBundle = Serializer.bundleFor(this, alternate)

    override fun toJson(alternate: Boolean): String = Serializer.stringFor(this, alternate)

    override fun toShortString(): String = Serializer.describeAll(this)

    override fun <T> addTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> =
            Serializer.outputTo(builder, this, alternate, index)

}
