/*
 * Holds a Logger2 delegate with a default tag and minimum level, and passes them to
 * Factory.createLogger to build a Log2 for a scope. The second constructor builds the tag with
 * Logger3.buildTag from a base tag and the toString of an optional object. flush forwards only to
 * a Flushable delegate and swallows any Throwable it throws.
 */
package io.renbeza.client.meta.logging2

import io.renbeza.client.meta.logging3.Factory
import io.renbeza.client.meta.logging3.Logger3
import java.io.Flushable

class LoggerFactory @JvmOverloads constructor (
        val delegate: Logger2,
        var tag: String = DEFAULT_TAG,
        var level: Int = delegate.options.minLevel
) : Flushable {

    constructor(delegate: Logger2, baseTag: String = DEFAULT_TAG, forTag: Any? = null, level: Int = delegate.options.minLevel) :
            this(delegate, Logger3.buildTag(baseTag = baseTag, tagOverride = forTag?.toString()), level)

    override fun flush() {
        val delegate = delegate
        if (delegate is Flushable) {
            try {
                delegate.flush()
            } catch (e: Throwable) {
                // flushing is best effort
            }
        }
    }

    override fun toString(): String {
        // formatLevel may return null, in which case the text after the equals sign reads "null".
        val levelName = delegate.options.levelRange.formatLevel(level)
        return "Factory[delegate: $delegate; tag: $tag; level: $level=$levelName]"
    }

    @JvmOverloads
    fun createLogger(scope: LogScope, forTag: String? = null, minLevel: Int = level): Log2 =
            Factory.createLogger(scope, tag, forTag, minLevel, delegate)
}
