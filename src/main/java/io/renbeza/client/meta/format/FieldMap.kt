/*
 * Holds receipt fields under normalized keys in insertion order, each as a LocalisedValue that is
 * either finished text (localised) or a raw name and value still waiting for a Localiser. Incoming
 * entries pass through resolve, which formats dates, times, amounts and currencies with the bound
 * localiser and hands other values to an optional delegate; put then stores the result and bumps
 * modCount on change. A localiser can be given at construction or bound later with bindLocaliser,
 * which re-resolves the raw entries. Readers such as getText, resolveLabel and resolveField fall
 * back to the field name with underscores as spaces when no name text exists.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.FieldRef
import io.renbeza.client.meta.format2.OptionalTrait
import io.renbeza.client.meta.format2.ReceiptLayout
import io.renbeza.client.meta.format2.Template
import io.renbeza.client.meta.format2.VariableSetting
import java.util.Currency
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Objects

/**
 * Receipt fields by name, each with its localised name and value, to be substituted into a receipt template.
 */
class FieldMap @JvmOverloads constructor(
    val locale: Locale,
    val transactionState: BatchStatus,
    val state: Template.State2? = null,
    data: Map<String, LocalisedValue>? = null,
    private val delegate: FieldResolver? = null,
    localiser: Localiser? = null
) : FieldResolver, Iterable<String> {
    
    /**
     * Takes the locale from the localiser and binds it from the start, so stored entries resolve
     * at once instead of waiting for bindLocaliser.
     */
    @JvmOverloads
    constructor(localiser: Localiser, transactionState: BatchStatus = BatchStatus.UNKNOWN, state: Template.State2? = null, data: Map<String, LocalisedValue>? = null, delegate: FieldResolver? = null) : this(
        localiser.locale, transactionState, state, data, delegate, localiser
    )
    
    /**
     * Counts changes made through put; setField and removeField write the map directly and leave
     * it unchanged.
     */
    @Volatile
    var modCount = 0
        private set
    
    /**
     * Computed once from the locale given at construction.
     */
    val rtl = isRtl(locale)
    val ltr = !rtl
    
    /**
     * Null until bound; once set, bindLocaliser accepts only the same localiser again.
     */
    var localiser = localiser
        private set
    
    /**
     * When localised, only the text forms are kept and name and value read null; otherwise name
     * and value stay raw, nameText is null and valueText is an empty string.
     */
    class LocalisedValue(name: Any?, value: Any?, localised: Boolean) {
        
        constructor(value: Any?) : this(null, value, true)
        
        /**
         * Treats any CharSequence value as ready text, so a String value is localised while a
         * number or date waits for resolution.
         */
        constructor(name: Any?, value: Any?) : this(name, value, value is CharSequence)
        
        val localised = localised
        val name = if (localised) null else name
        val value = if (localised) null else value
        
        private val rawNameText = if (localised && name != null) name.toString() else null
        
        private val rawValueText = if (localised) {
            if (value is String) value.trim(true) else value?.toString()
        } else {
            String()
        }
        
        val nameText: String?
            get() {
                // A name of N/A in any letter case reads as empty text; a null name stays null.
                return if (rawNameText.equals("N/A", true)) String() else rawNameText
            }
        
        val valueText: String?
            get() {
                return if (rawValueText.equals("N/A", true)) String() else rawValueText
            }
        
        /**
         * Equality uses the text forms and the flag, not the raw name and value.
         */
        override fun equals(other: Any?) =
            other is LocalisedValue && (other === this || (nameText == other.nameText && valueText == other.valueText && localised == other.localised))
        
        override fun hashCode() = Objects.hash(nameText, valueText, localised)
        
        override fun toString() =
            if (localised) "$nameText=$valueText" else "$name?=$value"
        
    }
    
    /**
     * Declared before init so it already exists when the constructor's data is copied in;
     * LinkedHashMap keeps the order in which fields were added.
     */
    private val data = LinkedHashMap<String, LocalisedValue>()
    
    override fun iterator() = data.keys.iterator()
    
    val fieldNames get() = data.keys
    
    init {
        // A Template.State2 that is also a BatchStatus is rejected, so the transaction state cannot
        // be passed where the state belongs.
        require(state !is BatchStatus) { "!$state" }
        // Entries go through putAll, so raw ones are resolved with whatever localiser was passed
        // to the constructor.
        data?.also(this::putAll)
    }
    
    /**
     * Localises the value and the name of a field, as far as a localiser is bound.
     */
    override fun resolve(field: String, name: Any?, value: Any?): LocalisedValue {
        // Copied to a local so smart casts hold across the branches, since the property is a var.
        val localiser = localiser
        var name = name
        
        // Branch order matters: DATE and TIME match exactly, AMOUNT and MONETARY_VALUE by prefix,
        // so AMOUNT_TOTAL takes the amount branch; without a localiser the typed branches other
        // than CURRENCY keep the raw value with localised false.
        val (resolved, localised) = when {
            // A null value becomes empty localised text for any field, so it never reaches a
            // localiser or the delegate.
            value == null -> String() to true
            field == "DATE" -> {
                if (localiser == null) {
                    value to false
                } else {
                    // Dates and numbers become epoch milliseconds formatted with the default
                    // pattern, e.g. a Date becomes its getTime() value passed to formatDate(Long);
                    // a String passes through, a TimeValue uses its own format, and any other type
                    // yields null text.
                    when (value) {
                        is Date -> value.time
                        is Number -> value.toLong()
                        is String -> value
                        is Localiser.TimeValue -> localiser.formatDate(value.time, value.format(localiser))
                        else -> null
                    }.let { it ->
                        if (it is Long) localiser.formatDate(it) else it as? String
                    } to true
                }
            }
            
            field == "TIME" -> {
                if (localiser == null) {
                    value to false
                } else {
                    // Same conversion as the DATE branch, formatted as a time.
                    when (value) {
                        is Date -> value.time
                        is Number -> value.toLong()
                        is String -> value
                        is Localiser.TimeValue -> localiser.formatTime(value.time, value.format(localiser))
                        else -> null
                    }.let { it ->
                        if (it is Long) localiser.formatTime(it) else it as? String
                    } to true
                }
            }
            
            field.startsWith("AMOUNT") -> {
                // Any value other than a Localiser.Amount2 yields null text, still marked
                // localised.
                if (localiser != null) {
                    (if (value is Localiser.Amount2) localiser.formatAmountDefault(value) else null) to true
                } else {
                    value to false
                }
            }
            
            field.startsWith("MONETARY_VALUE") -> {
                if (localiser != null) {
                    (if (value is Localiser.Amount2) localiser.formatCurrencyIn(value.value, value.currency, 0) else null) to true
                } else {
                    value to false
                }
            }
            
            field == "CURRENCY" -> {
                // Accepts a Currency, the currency of an Amount2, or an ISO 4217 code string; an
                // unknown code makes Currency.getInstance throw, which is caught to give null
                // text.
                val currency = when (value) {
                    is Currency -> value
                    is Localiser.Amount2 -> value.currency
                    is String -> try {
                        Currency.getInstance(value)
                    } catch (e: Exception) {
                        null
                    }

                    else -> null
                }
                (if (currency != null && localiser != null) localiser.currencySymbol(currency) else null) to (localiser != null)
            }
            
            else -> {
                if (localiser == null) {
                    value to false
                } else {
                    when (value) {
                        is Localiser.TimeValue -> localiser.formatDate(value.time, value.format(localiser))
                        is Localiser.Amount2 -> localiser.formatCurrencyValue(value.value, value.currency)
                        is Currency -> localiser.currencySymbol(value)
                        else -> {
                            // A value resolved by the delegate is taken as it is
                            delegate?.letSafe { it.resolve(field, name, value) }?.let { return it }
                            // Reached when there is no delegate, the delegate throws, or it
                            // returns null; a result from the delegate is returned early and so
                            // skips formatName below.
                            localiser.formatField(field, value)
                        }
                    } to true
                }
            }
        }
        
        
        // Without a localiser the caller's name is kept; with one, a null from formatName also
        // keeps it.
        val checkName = if (localiser == null) {
            null
        } else {
            localiser.formatName(field, name)
        }
        
        if (checkName != null) {
            name = checkName
        }
        
        // For a localised result the name survives only as text, so a non-String name is stored as
        // its toString form.
        return LocalisedValue(name, resolved, localised)
    }
    
    inline fun withResolved(field: String, name: Any?, value: Any?) =
        put(field, resolve(field, name, value))
    
    inline fun withValue(field: String, value: Any?) =
        put(field, resolve(field, null, value))
    
    inline fun copy() = copyWith(transactionState, state)
    
    inline fun withTransactionState(transactionState: BatchStatus) = copyWith(transactionState, state)
    
    /**
     * The new map runs its own init, so entries are copied into its own LinkedHashMap and raw ones
     * re-resolved; locale, delegate and localiser are shared with this map.
     */
    fun copyWith(transactionState: BatchStatus, state: Template.State2?): FieldMap =
        FieldMap(locale, transactionState, state, data, delegate, localiser)
    
    /**
     * Mutates and returns this map; entries with a null key, possible from Java maps, are skipped.
     */
    fun withNames(names: Map<String, String>?): FieldMap {
        names?.forEach { entry -> entry.key?.let { key -> withName(key, entry.value) } }
        
        return this
    }
    
    fun withText(field: String, value: String?): FieldMap {
        return withLocalisedValue(field, null, value)
    }
    
    fun withName(field: String, name: String?): FieldMap {
        name?.also {
            val entry = getEntry(field)
            // A new field gets a localised entry holding only a name; an existing one keeps its
            // value form and flag, and just the name is replaced.
            put(field, if (entry == null) LocalisedValue(name, null, true) else LocalisedValue(it, if (entry.localised) entry.valueText else entry.value, entry.localised))
        }
        return this
    }
    
    fun getEntry(field: String): LocalisedValue? {
        return data[field.normalize()]
    }
    
    fun getText(field: String): String {
        // Falls back to the field as given with underscores as spaces, e.g. TOTAL_DUE becomes
        // TOTAL DUE.
        return getEntry(field)?.nameText ?: underscoreToSpace(field)
    }
    
    fun getTextOrDefault(field: String, default: String): String {
        // A raw, unlocalised entry yields empty text here rather than the default.
        return getEntry(field)?.valueText ?: default
    }

    fun getTextValue(field: String): String? {
        return getEntry(field)?.valueText
    }
    
    fun underscoreToSpace(name: String): String {
        return name.replace("_", " ")
    }
    
    /**
     * Binds the localiser that withLayout returns, then hands that same localiser to the renderer
     * as a binding target.
     */
    fun withTemplate(localiser: Localiser, template: ReceiptLayout? = null) = localiser.withLayout(template).let { bindLocaliser(it); apply(it) }
    
    fun apply(target: Any?): FieldMap {
        // Touching renderer creates the ReflectiveBinder on first use; its lazy mode is not
        // synchronized.
        if (target != null) renderer.bind(target)
        return this
    }
    
    fun resolveLabel(old: String, new: String?): String {
        // With a new key the order is its name text, then the old key's name text, then the new
        // key with underscores as spaces.
        return if (new == null) getText(old) else getEntry(new)?.nameText ?: getEntry(old)?.nameText ?: underscoreToSpace(new)
    }
    
    fun resolveText(old: String, new: String?, default: String): String {
        return new?.let { getEntry(it)?.valueText } ?: getEntry(old)?.valueText ?: default
    }
    
    fun put(field: String, localised: LocalisedValue): FieldMap {
        val fieldName = field.normalize()
        // A new key compares null against the value and counts as a change; replacing with an
        // equal value does not.
        if (data.put(fieldName, localised) != localised) {
            modCount++
        }
        
        return this
    }
    
    @JvmName("getFieldsSuperfluous")
    fun getSuperfluousFields(template: ReceiptLayout): List<String> {
        val list = LinkedList<String>()

        // Stored keys are normalized, while template names are compared as they are.
        val v = template.fieldNames
        
        for (element in data.keys) {
            if (!v.contains(element)) {
                list.add(element)
            }
        }
        
        return list
    }
    
    @JvmName("getFieldsMissing")
    fun getMissingFields(template: ReceiptLayout): List<String> {
        val list = LinkedList<String>()
        
        for (element in template.fieldNames) {
            if (!data.containsKey(element)) {
                list.add(element)
            }
        }
        
        return list
    }
    
    fun withLocalisedValue(field: String, name: String?, value: String?): FieldMap {
        // A null value gives a raw entry with a null value, which reads as empty valueText.
        return put(field, LocalisedValue(name, value, Objects.nonNull(value)))
    }
    
    fun setField(field: VariableSetting, value: String?) {
        val key = field.variable.normalize()
        // Writes straight into the map, bypassing resolve and modCount; a null value removes the
        // field.
        if (value == null) data.remove(key) else data[key] = LocalisedValue(value)
    }
    
    fun removeField(field: VariableSetting) {
        data.remove(field.variable.normalize())
    }
    
    fun putAll(data: Map<String, LocalisedValue>): FieldMap {
        data.forEach { f ->
            f.key?.let { key ->
                f.value?.let { v ->
                    val fieldName = key.normalize()
                    // Keys are normalized here and again in put; localised entries are reused, raw
                    // ones re-resolved with the current localiser.
                    put(fieldName, if (v.localised) v else resolve(fieldName, v.name, v.value))
                }
            }
        }
        
        return this
    }
    
    
    /**
     * Applies [block] to a non-null receiver, giving null if the receiver is null or the block fails.
     */
    inline fun <S, T> S?.letSafe(block: (S) -> T): T? {
        
        try {
            // Catches Exception only, so Errors still propagate.
            return if (this != null) block(this) else null
        } catch (e: Exception) {
            return null
        }
    }
    
    val renderer by lazy(LazyThreadSafetyMode.NONE) { ReflectiveBinder(this) }
    
    fun bindLocaliser(localiser: Localiser?) {
        // Fails with NullPointerException on null, IllegalArgumentException on a locale mismatch
        // and IllegalStateException if another localiser is already bound; binding the same one
        // again is allowed.
        if (localiser == null) throw NullPointerException("!localiser")
        require(locale == localiser.locale) { "$locale != ${localiser.locale}" }
        check(this.localiser == null || this.localiser == localiser) { "${this.localiser} != $localiser" }
        this.localiser = localiser
        // Re-resolves the stored raw entries now that a localiser is present.
        putAll(data)
    }
    
    fun resolveField(field: FieldRef): String? {
        val key = field.field.normalize()
        // An absent field gives null, distinct from a present field with no text.
        return if (!data.containsKey(key)) {
            null
        } else {
            val value = getEntry(key)
            if (value == null) {
                if (field.isValue || field.hasTrait(OptionalTrait.name)) {
                    null
                } else {
                    underscoreToSpace(key)
                }
            } else {
                val nameText: String? = value.nameText
                val valueText: String? = value.valueText
                
                // A value reference yields valueText, possibly null or empty; a name reference
                // falls back to the key with spaces unless marked optional, e.g. TAX_RATE without
                // name text becomes TAX RATE.
                if (field.isValue) {
                    valueText
                } else {
                    nameText ?: (if (field.hasTrait(OptionalTrait.name)) null else underscoreToSpace(key))
                }
            }
        }
    }
    
    /**
     * Only locale and entries take part; transaction state, state and localiser are ignored.
     */
    override fun equals(other: Any?) =
        other is FieldMap && (other === this || (locale == other.locale && data == other.data))
    
    override fun hashCode() = Objects.hash(locale, data)
    
    override fun toString() =
        "$locale${if (localiser == null) "*" else ""}:$transactionState=$data"
    
}
