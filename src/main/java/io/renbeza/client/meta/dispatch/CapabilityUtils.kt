/*
 * Merges two client capability records field by field and decides when they need a refresh.
 * Accessor objects read one field each, mergeField picks the record that supplies it and clears
 * its flag bit in a shared Ref.IntRef, and merge builds the result from that flag word. A store's
 * country can add one more supported locale.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.domain.Country
import io.renbeza.client.meta.terminal.DefaultStore
import java.util.Locale
import kotlin.jvm.internal.Ref

internal const val FLAG_PRIVILEGES = 0x000001
internal const val FLAG_SETTINGS = 0x000002
internal const val FLAG_EXTRA = 0x000004
internal const val FLAG_LOCALES = 0x000008
internal const val FLAG_SCHEMES = 0x000010
internal const val FLAG_TIPPING = 0x000020
internal const val FLAG_INTEGERS = 0x000040
internal const val FLAG_COMPATIBILITY = 0x000080
internal const val FLAG_STORE = 0x000100


/**
 * If either side is null, the other is returned. Returning base itself when the merged copy equals
 * it keeps the same instance for an unchanged merge.
 */
internal fun merge(base: ClientCapabilities?, other: ClientCapabilities?): ClientCapabilities? {

    return if (base == null) {
        other

    } else if (other == null) {
        base

    } else {
        // take base values where both define the capability, else other values,
        // clearing the flags that other does not define

        val caps = Ref.IntRef()
        // Starts from base's flags and only ever clears bits, so a flag that base lacks stays
        // unset even if other has it.
        caps.element = base.defaulted

        val privileges = other.mergeField(base, caps, FLAG_PRIVILEGES, PrivilegesAccessor)
        val settings = other.mergeField(base, caps, FLAG_SETTINGS, SettingsAccessor)
        val schemes = other.mergeField(base, caps, FLAG_SCHEMES, SchemesAccessor)
        val locales = other.mergeField(base, caps, FLAG_LOCALES, LocalesAccessor)
        val ids = other.mergeField(base, caps, FLAG_INTEGERS, FlagsAccessor)
        val variants = other.mergeField(base, caps, FLAG_TIPPING, TippingVariantsAccessor)
        val compat = other.mergeField(base, caps, FLAG_COMPATIBILITY, CompatibilityAccessor)
        // The default scheme must lie in the merged set. Other's default wins, then base's, else
        // null.
        val defaultScheme = schemes.find { it == other.defaultScheme } ?: schemes.find { it == base.defaultScheme }
        // If other has a store but lacks FLAG_STORE, its store is used and the bit is cleared. If
        // other has no store, base's store and bit stay.
        val store = if (other.store != null) other.store?.also{ if (!other.hasCapability(FLAG_STORE)) caps.element = caps.element and FLAG_STORE.inv() } else base.store
        // Non-null only when the store's locale is missing from the merged locales. It is then
        // appended to them below.
        val additionalLocale = store.resolveLocale(locales)

        val result = ClientCapabilities(
            other.client,
            other.id,
            other.partnerId,
            other.protocol,
            other.descriptor,
            other.authenticated ?: base.authenticated,
            other.locked ?: base.locked,
            settings,
            other.paymentServiceProvider ?: base.paymentServiceProvider,
            caps.element,
            privileges,
            defaultScheme,
            schemes,
            additionalLocale?.let{ locales.plus(it) } ?: locales,
            variants,
            ids,
            compat
        )

        if (result == base)
            base
        else
            result
    }
}


/**
 * If the base also flags capField, its value is used. If only the receiver flags it, the
 * receiver's value is used. If the receiver lacks it, the receiver's value is used and the bit is
 * cleared.
 */
internal fun <T> ClientCapabilities.mergeField(other: ClientCapabilities, caps: Ref.IntRef, capField: Int, accessor: (ClientCapabilities) -> T): T {

    val base = if (hasCapability(capField)) {
        if (other.hasCapability(capField))
            other
        else
            this
    } else {
        caps.element = caps.element and capField.inv()
        this
    }

    return accessor.invoke(base)
}


/**
 * Null when the store, country or locale is missing, or the language is blank or "und".
 */
internal fun DefaultStore?.localeOf() = this?.country?.locale()?.takeUnless { it.language.isNullOrBlank() || it.language == "und" }


internal fun DefaultStore?.resolveLocale(supportedLocales: Collection<Locale>): Locale? {

    fun DefaultStore?.toSupportedLocale(): Locale? {

        val storeLocale = this?.localeOf()
        return storeLocale?.let{
            if (it.language !in supportedLocales.map{ locale -> locale.language })
                // An unsupported store language falls back to the country's English locale, else
                // plain English.
                Country.Countries.get(it)?.locale("en") ?: Locale.ENGLISH
            else
                it
        }
    }


    // The locale must match exactly, so a supported language with another country still yields a
    // locale.
    return toSupportedLocale()?.takeUnless{ it in supportedLocales }
}


/**
 * Null capabilities have every capability, so they never lack one.
 */
internal fun ClientCapabilities?.has(capability: Int) = this == null || hasCapability(capability)


internal fun ClientCapabilities?.lacks(capability: Int) = !has(capability)


/**
 * A request whose descriptor has fullHeader true always yields true unless its state is non-final.
 */
internal fun ClientCapabilities?.needsRefresh(request: RequestImpl?): Boolean {

    // Readiness only counts when there is no request or its descriptor lacks a full header

    val forceCheck = request == null || request.info?.descriptor?.fullHeader != true


    // Refresh unless the capabilities are ready, unflagged and at most 15 minutes old

    val needsRefresh = this == null || !forceCheck ||
        readiness?.ready != true ||
        !unflagged ||
        System.currentTimeMillis() - timestamp > 900000L


    // Requests that are not yet complete never need a refresh

    return needsRefresh && request?.state?.final != false
}
