/*
 * Writes log records to Android LogCat through Log.println, using the tag's priority as the level.
 * formatTag chooses the full or root tag from options.callerDepth. formatMessage prefixes the
 * message with thread details, adding more as options.stackDepth grows. Subclasses can override
 * either method while log keeps calling both for every record.
 */
package io.renbeza.client.meta.filelog

import android.util.Log
import io.renbeza.client.meta.logging2.CompositeLog
import io.renbeza.client.meta.logging2.LogOptions2
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.Logger2
import io.renbeza.client.meta.logging2.levelOf
import io.renbeza.client.meta.logging3.LogUtils2
import java.util.Date
import kotlin.math.abs

open class LogCatLogger @JvmOverloads constructor(
    override val options: LogOptions2 = LogCatOptions()
) : Logger2 {

    /**
     * Lazy, so options.levelOf runs once, on the first toString, and not during construction.
     */
    val description by lazy {
        "LogCatLogDelegate[${options.levelOf(null).name}]"
    }

    /**
     * Any positive callerDepth selects the full tag; zero or negative selects the root tag. scope
     * and args are passed so overrides can use them.
     */
    open fun formatTag(scope: LogScope, tag: LogTag, vararg args: Any?) = when {
        options.callerDepth > 0 -> tag.full
        else -> tag.root
    }

    override fun log(scope: LogScope, tag: LogTag, message: String, throwable: Throwable?, vararg args: Any?) {
        val level = tag.priority
        Log.println(level, formatTag(scope, tag, *args), formatMessage(scope, tag, message, throwable, *args))
    }

    open fun formatMessage(scope: LogScope, tag: LogTag, message: String,
                           throwable: Throwable?, vararg args: Any?): String {
        // A stackDepth of zero or below returns the message unchanged. A depth of 1 adds the
        // thread. A depth of 2 also adds a time when one is shown. A depth of 3 or more also
        // prefixes tag.base and "::". For example, depth 3 with base "App", thread "main" and no
        // time gives "App::main\ msg".
        return when (val stackDepth = options.stackDepth) {
            in Int.MIN_VALUE..0 -> message
            else -> {
                var sep = "\\" // Remove if message already logically separated.
                // Only the first 64 characters are scanned, so a backslash that appears later in a
                // long message still gets the separator added.
                for (i in 0 until 64.coerceAtMost(message.length))
                    if (message[i] == '\\') {
                        sep = ""
                        break
                    }
                val thread = tag.thread
                when (stackDepth) {
                    1 -> "$thread$sep $message"
                    else -> {
                        // Only show the record time when it is more than ten minutes off.
                        val time = tag.timestamp?.toLong()?.takeIf { abs(it - tag.threadId) > 600000 }
                        val threadDesc = when (time) {
                            null -> thread
                            else -> synchronized(LogUtils2.dateFormat) { LogUtils2.dateFormat.format(Date(time)) }
                                .let { "$thread ~$it" }
                        }
                        when (stackDepth) {
                            2 -> "$threadDesc$sep $message"
                            else -> "${tag.base}::$threadDesc$sep $message"
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns this logger when it is an instance of clazz, including any superclass or interface
     * of it; otherwise returns null.
     */
    override fun <T : Logger2> get(clazz: Class<T>): T? = if (clazz.isInstance(this)) clazz.cast(this) else null

    /**
     * A null delegate returns this logger itself. Otherwise both are combined in a CompositeLog,
     * with this logger first.
     */
    override fun withDelegate(delegate: Logger2?): Logger2 = if (delegate == null) this else CompositeLog(this, delegate)

    override fun toString() = description

}
