/*
 * The context a log writes in: application, level bounds, locale, per-class value formatters and
 * an optional message formatter, plus the disposed flag that AbstractLogger checks before reusing
 * a cached log.
 */
package io.renbeza.client.meta.logging2

import android.app.Application
import java.util.Locale

interface LogScope : LevelRange {
    val application: Application?
    override val minLevel: Int?
    override val maxLevel: Int
    val converters: Map<Class<out Any>, ValueFormatter>?
    val locale: Locale
    val messageFormatter: ((LogScope, String) -> String)?
    val levelable: Level?
    fun withConverters(converters: Map<Class<out Any>, ValueFormatter>): LogScope
    fun isEnabledFor(level: Int, levelable: Level): Boolean
    val disposed: Boolean
    fun dispose()
    operator fun <T> get(type: Class<T>): T?
}
