@file:JvmName("CapabilitiesUtil")

package io.renbeza.client

import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Country.Countries
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.defaultCurrency
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.transaction.LoyaltyTransaction

import java.util.Currency
import java.util.Locale

fun Capabilities?.defaultCurrency(): Currency? = this?.terminal.defaultCurrency()

/**
 * A locale with a blank language counts as no locale, so callers fall back to their own default.
 */
fun Capabilities?.defaultLocale(): Locale? = this?.terminal?.store?.country?.locale()?.takeIf { !it.language.isNullOrBlank() }

fun Capabilities?.supportedCountries(): Set<Country> =
        this?.supportedLocales?.mapNotNullTo(LinkedHashSet()) { Countries[it] } ?: setOf()

/**
 * Get the list of language tags for supported languages, ordered alphabetically (i.e. [["en"] => [ "en", "en-AU", "en-US", "en-US-p-ky", "en-x-lvariant-kralizec"] ])
 * with an option to be more selective based on number of countries supported for the given language (default any number)
 *
 * Possible use case:
 *
 *      Capabilities? c = ClientManager.getCapabilities()
 *      List<Locale> terminalSupportedLocales = c.supportedLocales()
 *      Set<Country> terminalSupportedCountries = c.supportedCountries()
 *      Set<String> terminalSupportedLanguages = c.supportedLanguages()
 *      Set<String> terminalSupportedLanguageTags = c.supportedLanguageTags()
 *      Currency terminalDefaultCurrency = c.defaultCurrency()
 *      ...
 */
@JvmOverloads
fun Capabilities?.supportedLanguageTags(moreThanOneCountry: Boolean = false): Set<String> {

    // A null receiver gives an empty set rather than just the English tag.
    if (this == null) return emptySet()

    // Sorting into a set removes duplicates, e.g. a plain "en" locale and the always-added English
    // tag produce one "en".
    return ((

            // 1st we add the confirmed language tags from the Locale list.
            //      If en-AU & en-US are supported, these tags will be "en-AU" & "en-US"
            supportedLocales.map { it.toLanguageTag() } +

                    // 2nd we add the plain language tags, optionally only for languages supported by more than one country
                    supportedLocales.groupBy { it.language }.filterKeys { language ->

                        val count = supportedLocales.filter { it.language == language }.size

                        // With the default, every language present in the list qualifies; with the
                        // flag set, en-US and en-AU yield "en" but a lone de-DE yields no "de".
                        if (moreThanOneCountry) count > 1 else count > 0

                    }.keys.map { language -> Locale(language).toLanguageTag() } +

                    // 3rd we add "en"
                    Locale.ENGLISH.toLanguageTag()

            ).toSortedSet())
}

fun Capabilities?.supportedLanguages(): Set<String> =
    this?.supportedLocales?.mapNotNullTo(LinkedHashSet()) { it.language.takeIf(String::isNotBlank) } ?: setOf()

@JvmOverloads
fun Capabilities?.supportedLanguageNames(includeCountry: Boolean = false): Map<String, String> = this?.supportedLocales?.let { locales ->
    locales.map { locale ->
        val displayName = if (includeCountry) locale.getDisplayName(locale) else locale.getDisplayLanguage(locale)
        // With the country included the key is the full locale string, e.g. "en_US"; otherwise
        // duplicate languages collapse to one key, the last locale winning.
        val key = if (includeCountry) locale.toString() else locale.language
        // Names are capitalised using the locale's own rules, so each language is shown as its
        // speakers write it.
        key to displayName.capitalize(locale)
    }.toMap()
} ?: mapOf()

fun Capabilities.supportedLocale(): Locale =
    supportedLocale(terminal?.store)

fun Capabilities.supportedLocale(store: Store?): Locale =
    supportedLocale(store?.country?.locale())

/**
 * The given or device locale is kept only if its language is supported; otherwise the country's
 * English locale is tried, then plain English.
 */
fun Capabilities.supportedLocale(given: Locale?): Locale =
        (given ?: Locale.getDefault())?.let { locale ->
            locale.takeIf { supportedLanguages().contains(it.language) }
                    ?: Countries[locale]?.locale(Locale.ENGLISH.language)
        } ?: Locale.ENGLISH

/**
 * The terminal's default currency wins; the given value is only converted when none is known.
 */
fun Capabilities?.defaultCurrency(given: Any) = defaultCurrency() ?: Currencies.of(given)

/**
 * This will return the previously provided value and should only be used to determine readiness based on capabilties, so long as the initial retrieval didn't fail.
 *
 * Preferred use:
 *
 *      Client.INSTANCE.readiness { readiness, failure ->
 *          ...
 *      }
 *
 * Alternative use (only using capabilities & should not be called directly from UI thread):
 *
 *      Capabilities? c = ClientManager.getCapabilities()
 *      Readiness r = c?.getReadiness()
 *      if (readiness?.ready) {
 *          ...
 *      }
 *
 */
@Deprecated(message = "As of 1.5.4, use Readiness?.ready", replaceWith = ReplaceWith(expression = "readiness?.ready"))
fun Capabilities?.ready(): Boolean? = this?.readiness?.ready

/**
 * Check to see if the terminal supports the action.  This will be a minimum compatibility of actions & responses that could be potentially be supported by what's described in the capabilities, but there's no guarantee the terminal will support.
 */
@JvmOverloads
fun Capabilities.supportedAction(action: Action<*>, includePolicy: Boolean = true): ClientCompatibility {

    // The action's runtime class is matched, so an entry registered for a supertype or interface
    // also applies to this action.
    val actionClass = action.javaClass

    var compatibility = ClientCompatibility.FULL

    supportedActions.forEach {
        (clazz, byDependentVersion) ->
        if (clazz.isAssignableFrom(actionClass)) {
            // Compatibility only ever narrows: the result is the lowest level among all matching
            // entries, starting from FULL.
            compatibility = byDependentVersion.coerceAtMost(compatibility)
            // NONE cannot be narrowed further, so the remaining entries are skipped.
            if (compatibility == ClientCompatibility.NONE) return compatibility
        }
    }

    // The loyalty policy is only consulted when the action is a loyalty transaction and is not
    // already unsupported.
    if (includePolicy && compatibility != ClientCompatibility.NONE && action is LoyaltyTransaction) {

        // Intersect between possible client compatibility & the loyalty policy capabilities
        terminal?.loyaltyPolicy?.supported?.run {
            // A missing policy or missing supported level leaves the action-based compatibility
            // unchanged.
            compatibility = compatibility.coerceAtMost(this)
        }
    }

    return compatibility
}

@JvmOverloads
fun Request.supportedAction(includePolicy: Boolean = true): ClientCompatibility =
    capabilities.supportedAction(action, includePolicy)

fun Client?.contains(privilege: Privilege?) = this?.clientManager.contains(privilege)

fun ClientManager?.contains(privilege: Privilege?) = this?.capabilities.contains(privilege)

/**
 * A null receiver reports the privilege as absent rather than unknown.
 */
fun Capabilities?.contains(privilege: Privilege?) = this?.contains(privilege) ?: false

fun Client?.contains(action: Class<Action<*>>?) = this?.clientManager.contains(action)

fun ClientManager?.contains(action: Class<Action<*>>?) = this?.capabilities.contains(action)

/**
 * A null receiver reports the action as absent rather than unknown.
 */
fun Capabilities?.contains(action: Class<Action<*>>?) = this?.contains(action) ?: false

@Deprecated(message = "As of 1.5.3, use Client.ready(CallerCallback) that will establish a connection if need be before testing if ready", replaceWith = ReplaceWith("ready { ready, failure -> }"))
@HandledThread
fun Client?.ready(): Boolean? = this?.clientManager.ready()

@Deprecated(message = "As of 1.5.3, use ClientManager.ready(CallerCallback) that will establish a connection if need be before testing if ready", replaceWith = ReplaceWith("ready { ready, failure -> }"))
@HandledThread
fun ClientManager?.ready(): Boolean? = this?.capabilities.ready()

@Deprecated(message = "As of 1.5.4, use ClientManager.readiness(CallerCallback)", replaceWith = ReplaceWith("readiness { readiness, failure -> }"))
fun ClientManager.ready(callback: CallerCallback<Boolean?>) {
    connect { capabilities: Capabilities?, failure: Failure? ->
        callback.invoke(capabilities.ready(), failure)
    }
}

@Deprecated(message = "As of 1.5.4, use Client.readiness(CallerCallback)", replaceWith = ReplaceWith("readiness { readiness, failure -> }"))
fun Client.ready(callback: CallerCallback<Boolean?>) {
    clientManager.ready(callback)
}

fun Client.readiness(callback: CallerCallback<Readiness>) {
    clientManager.readiness(callback)
}

private fun reportReadiness(callback: CallerCallback<Readiness>, capabilities: Capabilities?, failure: Failure?) {
    callback.invoke(capabilities?.readiness, failure)
}

fun ClientManager.readiness(callback: CallerCallback<Readiness>) {
    // Connecting first means the readiness reported is the one from fresh capabilities, together
    // with any connection failure.
    connect { capabilities, failure -> reportReadiness(callback, capabilities, failure) }
}

/**
 * These allow destructuring a readiness in the order ready, authenticated, configured,
 * quarantined, locked, created, terminal.
 */
operator fun Readiness.component1(): Boolean = ready

operator fun Readiness.component2(): Boolean = authenticated

operator fun Readiness.component3(): Boolean = configured

operator fun Readiness.component4(): Boolean = quarantined

operator fun Readiness.component5(): Boolean = locked

operator fun Readiness.component6(): Long = created

operator fun Readiness.component7(): ClientCompatibility = terminal

fun Capabilities?.defaultLocale(given: Locale) = defaultLocale() ?: given

fun Capabilities?.cardName(aid: String) = this?.get(aid)?.name
fun Capabilities?.cardScheme(aid: String) = this?.get(aid)?.scheme

/**
 * The collection passed in is always returned, unchanged when there are no capabilities or
 * application ids.
 */
fun <C : MutableCollection<String>> Capabilities?.cardApplicationIds(out: C): C = this?.terminal?.supportedApplicationIds?.keys?.let { out.addAll(it) }.let { out }
/**
 * Entries without a scheme are skipped rather than added as nulls.
 */
fun <C: MutableCollection<String>> Capabilities?.cardSchemes(out: C): C = this?.terminal?.supportedApplicationIds?.mapNotNull { it.value.scheme }?.let { out.addAll(it) }.let { out }
fun <C: MutableCollection<String>>  Capabilities?.cardNames(out: C): C = this?.terminal?.supportedApplicationIds?.mapNotNull { it.value.name }?.let { out.addAll(it) }.let { out }

fun Capabilities?.cardApplicationIds(): LinkedHashSet<String> = cardApplicationIds(LinkedHashSet())
fun Capabilities?.cardNames(): LinkedHashSet<String> = cardNames(LinkedHashSet())
fun Capabilities?.cardSchemes(): LinkedHashSet<String> = cardSchemes(LinkedHashSet())

/**
 * The code is honoured only if the terminal lists that currency; an unknown or unsupported code
 * falls back to the given value.
 */
fun Capabilities?.currency(code: Any, given: Any): Currency =

        Currencies.get(code)?.let { currency ->

            this?.terminal?.supportedCurrencies?.find {
                it == currency
            }?.let { currency }

        } ?: Currencies.of(given)

fun Capabilities?.acquirerTerminal(processor: PaymentProcessor?) = this?.terminal?.acquirerTerminal(processor)

/**
 * Blank input, or any failure while parsing the tag, yields the default instead of an exception.
 */
fun String?.toLocale(default: Locale? = null): Locale? = takeUnless { it.isNullOrBlank() }?.run {
    try {
        Locale.forLanguageTag(trim())
    } catch (e: Exception) {
        default
    }
} ?: default
