/*
 * Builds logs through a LoggerFactory, passing options that carry an optional class-to-formatter
 * map. The tag and level are read from the factory on each access. setTag and setLevel call
 * dispose() before writing a changed value to the factory, and an equal value changes nothing.
 * ConverterOptions is an inner class, so its minLevel and maxLevel read the owning factory live.
 * Once disposed, it reports every level as disabled.
 */
package io.renbeza.client.meta.logging2

import android.app.Application
import java.util.Locale

/**
 * A logger creating its logs through a [LoggerFactory], with optional value converters.
 *
 */
internal open class BaseLog(
    val factory: LoggerFactory,
    private val converters: Map<Class<*>, ValueFormatter>? = null
) : AbstractLogger() {

    final override val tag: String

        get() = factory.tag

    final override val value: Int

        get() = factory.level

    final override fun createLog(): Log2 {
        return factory.createLogger(createOptions())
    }

    fun setTag(tag: String) {

        if (tag != this.tag) {

            dispose()

            factory.tag = tag
        }
    }

    fun setLevel(level: Int) {

        if (level != this.value) {

            dispose()

            factory.level = level
        }
    }

    open fun createOptions(): LevelBinding {
        return ConverterOptions(converters)
    }

    inner class ConverterOptions(private val _converters: Map<Class<*>, ValueFormatter>?) :

        LevelBinding {

        override val converters

            get() = _converters

        /**
         * A new instance is made only for a non-empty map that differs from the current one, and
         * it starts undisposed with no attached levelable.
         */
        override fun withConverters(converters: Map<Class<*>, ValueFormatter>): ConverterOptions {

            return if (converters.isNotEmpty() && converters != this.converters) ConverterOptions(converters)

            else this
        }

        override var disposed = false

        override val application: Application? get() = null

        override val minLevel: Int? get() = factory.level

        override val maxLevel: Int get() = factory.delegate.options.maxLevel

        override val locale: Locale get() = Locale.getDefault()

        override val messageFormatter: ((LogScope, String) -> String)? get() = null

        /**
         * After dispose() this is false whatever the level; otherwise the levelable decides.
         */
        override fun isEnabledFor(level: Int, levelable: Level): Boolean = !disposed && levelable.isEnabledAt(level)

        override fun <T> get(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this) else null

        override var levelable = null as Level?

            private set

        override fun attach(levelable: Level?) {

            // A levelable at the factory's own level adds nothing and is not attached
            if (levelable?.value == factory.level) return

            // A null argument reaches here and clears the attached levelable.
            this.levelable = levelable
        }

        override fun dispose() {

            disposed = true
        }

        override fun toString(): String {

            return if (disposed) "<>" else "[]"
        }
    }
}
