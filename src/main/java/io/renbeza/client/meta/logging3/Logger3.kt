/*
 * Hands out pooled LogRecord2 instances stamped with a shared sequence number, the times from
 * timeProvider and a tag derived from this logger's tag. The tag is built once by buildTag from
 * baseTag and tagOverride, and root is its part before the first separator. withTag derives child
 * loggers whose tag serves as the next base. The companion holds state shared by every instance:
 * the process id, the sequence counter, the recycled-record pool and its size limit.
 */
package io.renbeza.client.meta.logging3

import android.os.Process
import io.renbeza.client.meta.logging2.TagFormatter
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class Logger3(
        val tagMapper: TagFormatter? = null,
        val separator: String,
        val enrichTags: Int,
        val timeProvider: () -> Pair<Long?, Long>,
        baseTag: String,
        tagOverride: String?,
        tagPoolSize: Int? = null
) {

    val tag = buildTag(tagMapper, separator, baseTag, tagOverride)
    /**
     * Example with separator "-": tag "app-net-io" gives root "app".
     */
    val root = tag.split(separator, limit = 2)[0]

    init {
        if (tagPoolSize != null) {
            // The pool size is shared by all instances, so the last logger created with a non-null
            // size sets it.
            TagHelper.tagPoolSize = tagPoolSize
        }
    }

    fun newRecord(tag: String?, level: Int, process: String? = null, thread: String? = null, module: String? = null, version: String? = null): LogRecord2 {
        val (timeServer, timeDevice) = timeProvider.invoke()
        // Tags are enriched only when enrichTags is positive; otherwise each record carries the
        // root. remote is true when a process or thread name is given explicitly.
        return obtainRecord()
                .populate(
                        module = module,
                        version = version,
                        sequence = sequence.incrementAndGet(),
                        timeServer = timeServer,
                        timeDevice = timeDevice,
                        level = level,
                        root = root,
                        tag = if (enrichTags > 0) buildTag(tagMapper, separator, this.tag, tag) else root,
                        process = process ?: processId,
                        thread = thread ?: Thread.currentThread().name,
                        remote = process != null || thread != null
                )
    }

    fun withTag(tag: String): Logger3 {
        return if (enrichTags > 0 && !isBaseTag(tag)) {
            // Passing null for the pool size leaves the shared limit unchanged.
            Logger3(tagMapper, separator, enrichTags, timeProvider, this.tag, tag, null)
        } else this
    }

    fun isBaseTag(tag: String?) = matchesBaseTag(this.tag, tag)

    override fun toString() = tag

    companion object TagHelper {

        @JvmStatic
        val processId = Process.myPid().toString()

        @JvmStatic
        private val sequence = AtomicInteger(0)

        @JvmStatic
        private var tagPoolSize = 100

        @JvmStatic
        private val tagPool = ConcurrentLinkedQueue<LogRecord2>()

        /**
         * A polled record that acquire rejects is dropped from the pool, and a new record is
         * allocated instead.
         */
        fun obtainRecord() = tagPool.poll()?.acquire() ?: LogRecord2()

        fun recycle(tag: LogRecord2) {
            val max = tagPoolSize
            // The pool is counted only when the returned sequence is a multiple of half the pool
            // size (at least 1), keeping the walk rare.
            if (tag.reset() % (max / 2).coerceAtLeast(1) == 0) {
                // Example: with a pool size of 100, only records whose reset sequence is 0, 50,
                // 100 and so on reach this count. Those are dropped when 100 or more are pooled.
                // All others are offered, so the pool can grow past the limit between checks.
                if (countPooledTags(max) >= max) return
            }
            tagPool.offer(tag)
        }

        fun countPooledTags(max: Int): Int {
            var i = 0
            for (record in tagPool) {
                // Stops at max, so the walk takes at most max steps over the concurrent queue.
                if (++i >= max) break
            }
            return i
        }

        /**
         * Examples with base "app" and separator "-": a null or blank override gives "app", and
         * "net" gives "app-net". "-net" also gives "app-net", since a leading non-alphanumeric
         * character is replaced. "app.x" stays as is. With base "app-", both "net" and ":net" give
         * "app-net". A non-null tagMapper result replaces the override first.
         */
        fun buildTag(tagMapper: TagFormatter? = null, separator: String = "-", baseTag: String? = null, tagOverride: String?): String {
            val base = baseTag ?: "acme"
            var tag = tagOverride
            if (tagMapper != null) tag = tagMapper.format(base, tag, separator) ?: tag
            return when {
                tag.isNullOrBlank() -> base
                matchesBaseTag(base, tag) -> base
                tag.startsWith(base) -> tag

                base.last().isLetterOrDigit() -> {
                    when {
                        !tag.first().isLetterOrDigit() -> base + separator + tag.drop(1)
                        else -> "$base$separator$tag"
                    }
                }
                !tag.first().isLetterOrDigit() -> base + tag.drop(1) // replace separator
                else -> "$base$tag"
            }
        }

        /**
         * True when tag equals the base or is its suffix right after a non-alphanumeric character:
         * base "app-net" matches "net", but "appnet" does not.
         */
        private fun matchesBaseTag(baseTag: String, tag: String?) = !tag.isNullOrBlank() && (baseTag == tag || baseTag.endsWith(tag) && !baseTag[baseTag.length - tag.length - 1].isLetterOrDigit())
    }
}
