/*
 * Turns a log message, its arguments and an optional throwable into one string for a scope.
 * formatWithThrowable decides whether the message, the throwable or both appear. formatMessage
 * resolves the pattern, converts the arguments and applies the scope's transformer. Values are
 * matched to a ValueFormatter by class through findConverter, which caches every lookup in a
 * private map. Throwable descriptions are cached per throwable.
 */
package io.renbeza.client.meta.logging3

import android.content.res.Resources
import io.renbeza.client.meta.logging2.LevelRange
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.ValueFormatter
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Formatter
import java.util.LinkedHashMap
import java.util.WeakHashMap

/**
 * Value formatting and pattern resolving messages and values according to the configured formatters and specifications.
 */
internal class MessageFormatter(private val scope: LogScope, private val leveler: LevelFilterImpl) {

    /**
     * A copy of the scope's map, because findConverter adds entries to it, including null ones for
     * classes without a converter.
     */
    @Suppress("ReplacePutWithAssignment")
    private val converters = scope.converters
        ?.takeIf { it.isNotEmpty() }
        ?.let { LinkedHashMap<Class<*>, ValueFormatter?>(it) }
        ?: LinkedHashMap<Class<*>, ValueFormatter?>()

    /**
     * Weak keys drop an entry once its throwable is collected. describeThrowable also clears the
     * whole cache once it holds more than 16 entries.
     */
    private val throwableCache = WeakHashMap<Throwable, String>()

    /**
     * Example: with a converter for A and class B extending A, the first call for B walks up to A
     * and stores B with A's converter. A class with no match is stored with null, so a later
     * search stops at once.
     */
    fun findConverter(clazz: Class<*>): ValueFormatter? =
        searchConverter(clazz).first.also { converter ->
            // Cache the lookup, including misses, unless a converter is already registered for the class
            if (converter == null || !converters.containsKey(clazz)) {
                converters[clazz] = converter
            }
        }

    /**
     * Returns the converter and whether an entry was found. Each class up to, but not including,
     * Object is checked for a direct entry, then for a null entry (a cached miss, which ends the
     * search). Next come its non-platform interfaces, checked recursively in declaration order,
     * and then its superclass.
     */
    private fun searchConverter(clazz: Class<*>?): Pair<ValueFormatter?, Boolean> {
        var c: Class<*>? = clazz
        while (null != c && c != Any::class.java) {
            converters[c]?.let { return it to true }
            if (converters.containsKey(c)) {
                return null to true
            } else {
                val interfaces = c.interfaces.filter {
                    !it.name.startsWith("java") &&
                        !it.name.startsWith("android") &&
                        !it.name.startsWith("kotlin")
                }
                interfaces.forEach { interfaceClass ->
                    val (converter, present) = searchConverter(interfaceClass)

                    if (present) {
                        return converter to true
                    }
                }
            }
            c = c.superclass
        }
        return null to false
    }

    fun formatMessage(
        level: Int,
        tag: String,
        message: Any?,
        vararg args: Any?,
    ): String {
        val text = formatPattern(level, tag, message, *args)
        return scope.messageTransformer?.invoke(scope, text)
            ?: text
    }

    fun formatForTag(
        tag: LogTag,
        message: Any?,
        throwable: Throwable?,
        vararg args: Any?,
    ) = formatWithThrowable(tag.priority, tag.fullName, message, throwable, *args)

    fun formatWithThrowable(
        level: Int,
        tag: String,
        message: Any?,
        throwable: Throwable?,
        vararg args: Any?,
    ): String {
        return if (throwable != null) {
            // A null message or a blank one, such as "  ", means the throwable is logged alone.
            val pureThrowable = message == null || message is CharSequence && message.isBlank()
            // convertValue returns any non-LevelRange value unchanged, so this is false only for a
            // throwable that is a LevelRange filtered out by level.
            val hasThrowableConverter = convertValue(level, throwable) != null

            when {
                pureThrowable -> when {
                    hasThrowableConverter -> describeThrowable(level, tag, throwable, appendLabel = false)
                    else -> ""
                }
                else -> formatMessage(level, tag, message, *args).let { msg ->
                    when {
                        hasThrowableConverter -> msg + describeThrowable(level, tag, throwable, appendLabel = true)
                        else -> msg
                    }
                }
            }
        } else formatMessage(level, tag, message, *args)
    }

    fun resolveMessage(tag: String, message: Any?, nullString: Boolean = true): String {
        return message?.let { msg ->
            if (msg is Int) {
                try {
                    // An Int is a string resource id. Without an application or resources, the
                    // number text is returned. A missing resource gives "<id>", e.g. "<42>".
                    scope.application?.resources?.getString(msg) ?: msg.toString()
                } catch (e: Resources.NotFoundException) {
                    LogUtils2.logThrowable(tag, "Message resolve failed", e, args = arrayOf(msg))
                    "<$msg>"
                }
            } else {
                try {
                    "$msg".ifBlank { if (nullString) LogUtils2.NULL_TEXT else "" }
                } catch (t: Throwable) {
                    LogUtils2.logThrowable(tag, "Message toString failed", t, args = arrayOf(msg))
                    ""
                }
            }
        } ?: when {
            nullString -> LogUtils2.NULL_TEXT
            else -> ""
        }
    }

    private fun formatPattern(
        level: Int,
        tag: String,
        message: Any?,
        vararg args: Any?,
    ): String {
        val pattern = resolveMessage(tag, message)
        // Without arguments the pattern is returned unformatted, so text such as "100%" needs no
        // escaping.
        if (args.isEmpty()) {
            return pattern
        }
        val arguments = convertArgs(level, tag, *args)

        return try {
            Formatter(scope.locale).format(pattern, *arguments).toString()
        } catch (t: Throwable) {
            LogUtils2.logThrowable(
                tag = tag,
                msg = "Message format failed: '$pattern'",
                t = t,
                args = arguments,
            )
            // When formatting fails, e.g. pattern "%d" with argument "x", the result is "%d" if
            // maxPriority is positive, otherwise "%d {x}".
            if (scope.maxPriority > 0) {
                pattern
            } else {
                "$pattern {" + args.joinToString(", ") { arg ->
                    try {
                        "$arg"
                    } catch (e: Throwable) {
                        LogUtils2.logThrowable(tag, "Argument toString failed", e, args = args)
                        "<exception>"
                    }
                } + "}"
            }
        }
    }

    fun describeThrowable(level: Int, tag: String, throwable: Throwable, appendLabel: Boolean = true): String {
        // A throwable seen before returns its cached description with the " [logged at ...]"
        // stamp, and no stack trace.
        throwableCache[throwable]?.let {
            return if (appendLabel) "\n$it" else it
        }

        if (throwableCache.size > 16) {
            throwableCache.clear()
        }

        val plainForm = "$throwable"

        // If there is no converter, or the conversion fails and gives null, the throwable's
        // toString is used.
        val descr = findConverter(throwable.javaClass)
            ?.let { converter ->
                LogUtils2.convertEntry(converter, scope.locale, leveler, throwable, level, tag, true, null)
            }
            ?: plainForm

        throwableCache[throwable] = descr + " [logged at ${System.currentTimeMillis()}]"

        return StringWriter().let { writer ->
            PrintWriter(writer, false).also { pw ->
                if (appendLabel) {
                    pw.print(" \n")
                }
                // The description is printed only when a converter changed it, since
                // printStackTrace already begins with the toString form.
                if (descr != plainForm) {
                    pw.print(descr)
                    if (appendLabel) {
                        pw.print("\n")
                    } else {
                        pw.print(": ")
                    }
                }
                throwable.printStackTrace(pw)
            }.run {
                close()
                "$writer"
            }
        }
    }

    private fun convertArgs(
        level: Int,
        tag: String,
        vararg args: Any?,
    ): Array<Any?> {
        return arrayOfNulls<Any?>(args.size).also { converted ->
            args.forEachIndexed { index, arg ->
                convertValue(level, arg)?.also {
                    converted[index] = if (converters.isEmpty()) {
                        // No converters to apply
                        it
                    } else {
                        val subject = if (it is Array<*>) it.asList() else it
                        // A collection takes its converter from its first element's class, so
                        // listOf(a, b) is formatted with a's converter. An empty collection or a
                        // null first element falls back to the collection's own class.
                        val clasz = (subject as? Collection<*>)?.firstOrNull()?.javaClass ?: subject.javaClass
                        findConverter(clasz)?.let { converter ->
                            FormattableValue(leveler, level, tag, converter, subject)
                        } ?: subject
                    }
                }
            }
        }
    }

    /** Convert `value` handling possible [LevelRange] filtering. */
    private fun convertValue(level: Int, value: Any?) = when (value) {
        is LevelRange ->
            when {
                // Exclude if minimum range level is not enabled
                value.minLevel?.let { !scope.isEnabledFor(it.toInt(), leveler) } ?: false -> null
                // Exclude if maximum range level is below configured logging level
                value.maxLevel?.let { it < scope.maxPriority } ?: false -> null
                else -> value
            }
        else -> value
    }

    override fun toString() =
        "Formatter[${System.identityHashCode(this)}; converters: ${converters.size}]"
}
