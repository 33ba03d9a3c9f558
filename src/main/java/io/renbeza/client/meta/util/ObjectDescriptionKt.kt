package io.renbeza.client.meta.util

import java.util.Locale

const val DELIMITER = "|¤|"

val Any?.name: String get() = (this as? Named)?.name ?: simpleClassName

fun formatDescription(
    receiver: Any?,
    type: String,
    name: String?,
    args: Array<out Any?>,
    alert: Boolean = false
): String {
    // A null receiver is described as "<null>" without calling any other formatting.
    if (receiver == null) return "<null>"

    val disposable = receiver as? Disposable
    val disposed = disposable?.disposed ?: false
    // Disposed objects and Errors are wrapped in "<[...]>" to make them stand out; disposed ones
    // also get a "!" before the identity hash.
    val alerted = alert || disposed || receiver is Error

    return StringBuilder(type).apply {
        append(if (alerted) "<[" else "[")
        if (disposed) append('!')
        append(System.identityHashCode(receiver))
        if (!name.isNullOrBlank() && name != type) append("; ").append(name)

        // Null and blank arguments are skipped, collections whose toString throws are skipped, and
        // text containing "Lazy value not" is left out.
        args.forEach { arg ->
            when (arg) {
                null -> null
                is CharSequence -> arg.takeIf { it.isNotBlank() }
                is Collection<*>, is Map<*, *> -> try {
                    "$arg"
                } catch (ignore: Throwable) {
                    null
                }
                else -> "$arg".takeIf { "Lazy value not" !in it }
            }?.also {
                append("; ").append(it)
            }
        }

        append(if (alerted) "]>" else "]")
    }.toString()
}

fun formatNamed(
    receiver: Any?,
    name: String,
    args: Array<out Any?>,
    alert: Boolean = false
): String {
    return formatDescription(receiver, receiver.simpleClassName, name, args, alert)
}

fun describeWithArgs(receiver: Any?, args: Array<out Any?>, alert: Boolean = false): String {
    return formatNamed(receiver, receiver.name, args, alert)
}

/**
 * Describes this object with the given values, the form the toString implementations call.
 */
fun Any.describeWithArgs(vararg args: Any?): String = formatNamed(this, name, args)

/**
 * The (receiver, args, alert) form where a class calls it in its own body: there the vararg form
 * above would take the call, and describe the receiver within its own description.
 */
fun Any.describeWithArgs(receiver: Any?, args: Array<out Any?>, alert: Boolean = false): String =
    formatNamed(receiver, receiver.name, args, alert)

/**
 * Describes this object under [name] with the given fields; [none] marks it as in an alerting
 * state, as the alert flag of [formatDescription] does.
 */
@JvmName("formatNamedFields")
fun Any?.formatNamed(name: String, fields: Array<out Any?>, none: Boolean = false): String = formatNamed(this, name, fields, none)

fun Any?.formatNamed(name: String, vararg fields: Any?): String = formatNamed(this, name, fields)

// Class names shorter than three characters are reported as empty
val Any?.simpleClassName: String get() {
    if (this == null) return ""
    val cls = (this as? Class<*>) ?: this.javaClass
    val base = cls.simpleName
    return when {
        // Names under three characters, such as some nested or generated classes, yield an empty
        // string; an "Impl" suffix is dropped, e.g. "FooImpl" gives "Foo".
        base.length < 3 -> ""
        base.endsWith("Impl") -> base.dropLast(4)
        base.isEmpty() -> {
            this.javaClass.superclass?.simpleClassName ?: base
        }
        else -> base
    }
}

fun Any.capitalize(locale: Locale, lower: Boolean? = null): String {
    val (text, toLower) = (this as? Named)?.let {
        it.name to (lower == true)
    } ?: let {
        // Named values keep their case unless lower is true; other non-String values are
        // lowercased by default, Strings are not.
        toString() to (lower ?: (this !is String))
    }
    val out = if (toLower) text.lowercase(locale) else text
    return if (out.isNotEmpty()) {
        val c = out[0]
        buildString(out.length) {
            // Only a lowercase first character is title-cased, so an already capitalised string is
            // unchanged.
            append(if (c.isLowerCase()) c.titlecase(locale) else c.toString())
            append(out.substring(1))
        }
    } else out
}

fun CharSequence?.splitPadded(expectations: Int, delimiter: String = DELIMITER, ignoreCase: Boolean = false): List<String?> {
    // Split limit equals expectations, so extra delimiters stay in the last element; short results
    // are padded with nulls, e.g. "a|¤|b" with 3 gives [a, b, null].
    return if (expectations <= 0) emptyList() else with(this?.split(delimiter, ignoreCase = ignoreCase, limit = expectations)) {
        if (this != null && this.size == expectations) {
            this
        } else {
            val list = mutableListOf<String?>()
            this?.also(list::addAll)
            while (list.size < expectations) {
                list.add(null)
            }
            list
        }
    }
}

/**
 * Values whose toString throws become empty strings instead of failing the join.
 */
fun joinArgs(args: Array<out Any?>, delimiter: String = DELIMITER): String = args.joinToString(delimiter, transform = SafeStringifier)
