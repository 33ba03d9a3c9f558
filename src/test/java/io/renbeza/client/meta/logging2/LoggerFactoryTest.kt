package io.renbeza.client.meta.logging2

import android.app.Application
import io.renbeza.client.meta.filelog.LogCatOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LoggerFactoryTest {

    /** Records what reaches the sink. */
    private class Sink : Logger2 {
        val lines = mutableListOf<String>()
        override val options: LogOptions2 = LogCatOptions()
        override fun <T : Logger2> get(clazz: Class<T>): T? = null
        override fun withDelegate(delegate: Logger2?): Logger2 = this
        override fun log(scope: LogScope, tag: LogTag, message: String, throwable: Throwable?, vararg arguments: Any?) {
            lines += "${tag.priority} ${tag.full}: $message" + (throwable?.let { " ! ${it.message}" } ?: "")
        }
    }

    private class Scope(override val converters: Map<Class<out Any>, ValueFormatter>? = null) : LogScope {
        override val application: Application? = null
        override val minLevel: Int? = null
        override val maxLevel: Int = 2
        override val locale: Locale = Locale.US
        override val messageFormatter: ((LogScope, String) -> String)? = null
        override val levelable: Level? = null
        override var disposed = false
        override fun withConverters(converters: Map<Class<out Any>, ValueFormatter>): LogScope = Scope(converters)
        override fun isEnabledFor(level: Int, levelable: Level): Boolean = levelable.isEnabledAt(level)
        override fun dispose() {
            disposed = true
        }
        override fun <T> get(type: Class<T>): T? = null
    }

    @Test
    fun onlyMessagesAtOrAboveTheLevelReachTheSinkFormattedAndTagged() {
        val sink = Sink()
        val scope = Scope()
        val log = LoggerFactory(sink, tag = "renbeza", level = 4).createLogger(scope, "pay")

        log.log(3, "dropped %d", 1)
        log.log(4, "amount %d %s", 1500, "PLN")
        log.error(IllegalStateException("boom"), "failed")
        log.withLevel(6).log(5, "dropped too")

        assertEquals(listOf("4 renbeza-pay: amount 1500 PLN", "6 renbeza-pay: failed ! boom"), sink.lines)
        assertTrue(log.isEnabledAt(5))
        assertFalse(log.isEnabledAt(3))

        scope.dispose()
        log.error("after dispose")
        assertEquals(2, sink.lines.size)
    }

    @Test
    fun argumentsGoThroughTheScopeConverters() {
        val sink = Sink()
        val array = LoggerFactory(sink, tag = "renbeza", level = 2).createLogger(Scope())
                .withConverters(HashMap<Class<*>, ValueFormatter>(defaultConverters()))

        array.annotate(4, "bytes %s", byteArrayOf(1, 2))
        array.log(4, "bytes %s", byteArrayOf(1, 2))

        assertEquals("4 renbeza: bytes [1, 2]", sink.lines[0])
        assertTrue(sink.lines[1], sink.lines[1].startsWith("4 renbeza: bytes [B@"))
    }
}
