package io.renbeza.client.meta.filelog

import android.annotation.SuppressLint
import android.app.Application
import io.renbeza.client.meta.logging2.CompositeLog
import io.renbeza.client.meta.logging2.LogOptions2
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.Logger2
import io.renbeza.client.meta.logging2.MetadataProvider
import io.renbeza.client.meta.logging2.levelOf
import io.renbeza.client.meta.logging2.newSizedMap
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.Flushable
import java.io.OutputStreamWriter
import java.util.Date
import java.util.Deque
import java.util.TimeZone
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import io.renbeza.client.meta.logging2.escape
import io.renbeza.client.meta.logging2.isJsonObject

/**
 * Entries are queued by any thread and written to a daily file by a single worker thread; a null
 * worker means the delegate is inactive.
 */
open class FileLogDelegate(private val application: Application, options: LogOptions2) : Logger2, Flushable, Closeable {

    /**
     * Only changed by the thread that writes entries, which is the worker or the caller of close.
     */
    private var writesSinceFlush = 0

    private val queue: Deque<LogEntry> = ConcurrentLinkedDeque()

    /** The version written with each entry; may only be set while it is unset. */
    var version: String? = (options as? FileLogOptions)?.version
        set(value) {
            // Once set, the value stays fixed, so every entry written after that point carries the
            // same value.
            if (field != null) {
                throw IllegalStateException()
            }
            field = value
        }

    /** The module written with each entry; may only be set while it is unset. */
    var module: String? = (options as? FileLogOptions)?.module
        set(value) {
            if (field != null) {
                throw IllegalStateException()
            }
            field = value
        }

    val config: FileLogOptions

    private val lock = ReentrantLock()

    private val wakeup: Condition = lock.newCondition()

    val directory: File
    val prefix: String
    val fileName: String

    @Volatile
    private var worker: Thread? = null

    private var writer: BufferedWriter? = null

    private val path: String

    // --- File names ------------------------------------------------------------------------

    companion object {

        /**
         * Returns the log directory for the given application and folder:
         * `/data/user/0/com.package.name/no_backup/trace`.
         */
        fun getLogDirectory(application: Application, folder: String? = null): String {
            // Without a folder, e.g. noBackupFilesDir/trace.
            return "${application.noBackupFilesDir}/${folder ?: "trace"}"
        }

        /**
         * Creates the filename prefix, e.g. com_package_trace_.
         */
        fun createPrefix(application: Application, filename: String?): String {
            // Dots become underscores, e.g. com.package with filename null gives
            // com_package_trace_.
            return application.packageName.replace(".", "_") + "_" + (filename ?: "trace") + "_"
        }

        /**
         * Creates the filename, e.g. com_package_trace_2021-02-03.log.
         */
        private fun createFileName(application: Application, filename: String?): String {
            // The UTC date is taken once, so a long-running delegate keeps writing to the file
            // named for its start day.
            return createPrefix(application, filename) + getDateFormat()
                    .format(Date(System.currentTimeMillis())) + ".log"
        }

        /**
         * Returns the datetime of a long value.
         */
        private fun formatTimestamp(time: Long): String {
            return getTimestampFormat().format(Date(time))
        }
    }

    init {

        // Plain options are wrapped so file settings fall back to their defaults.
        this.config = (options as? FileLogOptions) ?: FileLogOptions(options = options)

        // resolve the log directory
        this.directory = this.config.directory
                ?: File(getLogDirectory(application))

        if (!directory.exists()) {
            // mkdir creates only the last level; if it fails, opening the file below throws and
            // leaves the delegate inactive.
            directory.mkdir()
        }

        prefix = createPrefix(application, this.config.filename)
        fileName = createFileName(application, this.config.filename)

        // a file that cannot be opened leaves the delegate inactive instead of failing instantiation
        path = try {

            val file = File(directory, fileName)

            // Opening the writer before starting the worker means a failed open never starts a
            // thread.
            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file, this.config.isAppend), Charsets.UTF_8), 8192)

            val thread = Thread(Runnable { drainLoop() }, "file-delegate:" + (this.config.filename ?: "trace"))
            worker = thread
            thread.start()

            file.absolutePath

        } catch (e: Throwable) {
            // consume exception
            "-"
        }
    }

    // --- Description -----------------------------------------------------------------------

    private val description: String by lazy(LazyThreadSafetyMode.NONE) {
        "FileLogDelegate[" + config.levelOf(null).name + "; " + path + "]"
    }

    override fun toString(): String {
        return description
    }

    // --- Main writer -----------------------------------------------------------------------

    inline fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            // consume
        }
    }

    fun writeEscaped(writer: BufferedWriter, value: String) {
        writer.write(escape(value))
    }

    fun writeThrowable(writer: BufferedWriter, throwable: Throwable, append: Boolean, type: String = "exception") {
        // A comma is needed only when a field has already been written in the enclosing object.
        if (append) {
            writer.write(",")
        }
        writer.write("\"")
        writer.write(type)
        writer.write("\":{\"type\":\"")
        writer.write(throwable.javaClass.name)
        writer.write("\"")
        throwable.message?.let {
            writer.write(",\"message\":")
            writeEscaped(writer, it)
        }
        writer.write(",\"trace\":[")
        var idx = 0
        for (element in throwable.stackTrace) {
            if (idx++ > 0) {
                writer.write(",")
            }
            writer.write("\"")
            // Stack frames are not escaped, so a quote in a frame would produce invalid JSON.
            writer.write(element.toString())
            writer.write("\"")
        }
        writer.write("]")
        // Causes are nested recursively as a "cause" field, so a cycle in the cause chain would
        // not end.
        throwable.cause?.let {
            writeThrowable(writer, it, true, "cause")
        }
        writer.write("}")
    }

    fun writeField(writer: BufferedWriter, name: String, value: Any?, append: Boolean = true): Boolean {

        // precondition; filter out nulls
        value ?: return false

        // write a comma when field is not first
        writer.write(if (append) ",\"" else "\"")

        // write field name & separator
        writer.write(name)
        writer.write("\":")

        // do not escape numbers, booleans and json
        if (value is Number || value is Boolean || value.isJsonObject()) {
            writer.write(value.toString())
        } else {
            // escape quotes, newlines etc. in string values
            writeEscaped(writer, value.toString())
        }

        return true
    }

    @SuppressLint("NewApi")
    open fun writeValues(
        writer: BufferedWriter,
        append: Boolean,
        scope: LogScope,
        tag: LogTag,
        message: String,
        throwable: Throwable?,
        args: Array<out Any?>,
        values: Map<String, out Any?>?
    ): Boolean {

        // Starts with whatever the caller has written, so the first value here gets a comma only
        // when it is needed.
        var written = append

        if (values != null) {
            for ((name, value) in values) {
                // null values are skipped; a written field requires a comma before the next one
                if (writeField(writer, name, value, written)) {
                    written = true
                }
            }
        }

        // whether we've written at least one field
        return written
    }

    open fun enrichValues(
        scope: LogScope,
        tag: LogTag,
        message: String,
        throwable: Throwable?,
        values: Map<String, Any?>?,
        args: Array<out Any?>
    ): Map<String, Any?>? {
        // return enriched values
        return values
    }

    fun writeNext(): Boolean {
        // writes one entry from the queue; returns true when the queue is empty
        val entry = queue.pollFirst()
        // An empty queue returns true without touching the writer.
        if (entry == null) {
            return true
        } else runSafely {
            // write the entry to disk
            val out = writer
            if (out != null) {
                if (config.isNoFormatting) {
                    out.write(entry.message)
                    out.write("\n")
                } else {
                    // write log object keys & values as part of a json object
                    val tag = entry.tag

                    out.write("{\"sequence\":")
                    // The tag depth is written as the sequence value.
                    out.write(tag.depth.toString())

                    // optional version
                    val v = tag.version ?: version
                    if (v != null) {
                        out.write(",\"version\":")
                        writeEscaped(out, v)
                    }

                    // optional module
                    val m = tag.module ?: module
                    if (m != null) {
                        out.write(",\"module\":")
                        writeEscaped(out, m)
                    }

                    // device time is the time of the tag
                    out.write(",\"deviceTime\":\"")
                    // threadId is formatted as the entry time in milliseconds.
                    out.write(formatTimestamp(tag.threadId))
                    out.write("\",\"localTime\":\"")
                    out.write(Date(tag.threadId).toString())
                    out.write("\",\"deviceTimeZone\":")
                    writeEscaped(out, TimeZone.getDefault().id)
                    out.write(",")

                    // optional synchronized time
                    tag.timestamp?.let {
                        // This field ends with its own comma, because "root" always follows it.
                        out.write("\"synchronizedTime\":\"")
                        out.write(formatTimestamp(it.toLong()))
                        out.write("\",")
                    }

                    // root tag
                    out.write("\"root\":\"")
                    out.write(tag.root)
                    out.write("\",")

                    // full tag info when a caller depth is configured
                    if (config.callerDepth > 0) {
                        out.write("\"tag\":\"")
                        out.write(tag.full)
                        out.write("\",\"process\":\"")
                        out.write(tag.base)
                        out.write("\",\"thread\":\"")
                        out.write(tag.thread)
                        out.write("\",")
                    }

                    // log level name
                    out.write("\"level\":\"")
                    out.write(config.levelRange.formatLevel(tag.priority, false).toString())
                    out.write("\"")

                    // add message with optional info aggregated from throwable & entry values, and
                    // also note whether to append a comma before the next value
                    var v2 = entry.message
                    var w2 = entry.throwable

                    // wrap json messages
                    var nzf = v2.isJsonObject()

                    out.write(",\"message\":")
                    // A JSON message is moved into values.message, so the top-level message
                    // becomes an empty string.
                    if (nzf) {
                        // write placeholder message to ensure "values" keys & values are spelled out
                        out.write("\"\"")
                    } else {
                        // json escape the message so any quotes etc. are escaped
                        writeEscaped(out, v2)
                    }

                    out.write(",\"values\":{")
                    if (nzf) {
                        // write object value if passed message resolved to json object
                        out.write("\"message\":")
                        out.write(v2)
                    }

                    // write json throwable info; writeValues() relies on this implementation to write
                    // a first comma by indicating that it has written a value
                    if (w2 != null) {
                        // write throwable info as values
                        writeThrowable(out, w2, nzf)
                        // Later values need a leading comma once the exception object has been
                        // written.
                        nzf = true
                    }

                    // write any entry values, based on the full tag
                    writeValues(out, nzf, entry.scope, tag, v2, w2, entry.args, entry.values)

                    // write end of message
                    out.write("}}\n")
                }

                // The flush count grows even when the write itself failed inside runSafely.
                writesSinceFlush++

                if (writesSinceFlush >= config.flushEvery) {
                    runSafely {
                        out.flush()
                    }
                    writesSinceFlush = 0
                }

            }

        }

        // release the tag of the handled entry
        entry.tag.lineNumber

        // queue was not empty
        return false
    }

    fun deleteOldFiles(timestamp: Long): Pair<Int, Int> {

        val filePrefix = createPrefix(application, config.filename)

        fun isOldLogFile(dir: File, name: String): Boolean {
            if (name.startsWith(filePrefix)) {
                val lastModified = File(dir, name).lastModified()
                // A lastModified of 0 means unknown, so such files are kept.
                if (lastModified != 0L && lastModified < timestamp) {
                    return true
                }
            }
            return false
        }

        try {
            // listFiles returns null when the directory cannot be read, and that is reported as
            // (0, 0).
            val files = directory.listFiles { dir, name -> isOldLogFile(dir, name) } ?: return Pair(0, 0)
            var n = 0
            try {
                for (file in files) {
                    if (file.delete()) {
                        n += 1
                    }
                }
            } catch (e: Throwable) {
                // -1 marks an interrupted deletion; n is how many files were removed before it
                // stopped.
                return Pair(-1, n)
            }
            // Returns (old files found, files deleted).
            return Pair(files.size, n)
        } catch (e: Throwable) {
            // consume
        }

        return Pair(-1, 0)
    }

    fun closeWriter(dequeue: Boolean) {

        // main write loop will terminate on the next loop
        val thread = worker
        worker = null

        // let the worker finish its current entry and exit before this thread drains and closes
        if (thread != null && thread !== Thread.currentThread()) {
            lock.lock()
            try {
                wakeup.signal()
            } finally {
                lock.unlock()
            }
            try {
                thread.join()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }

        if (dequeue) {
            // write all pending logs to file
            while (!writeNext()) {
                // continue
            }
        }

        // close the file writer
        try {
            writer?.close()
        } catch (e: Throwable) {
            // consume
        }

        // nullify pointer
        writer = null
    }

    fun drainLoop() {
        val log = worker
        // NORM_PRIORITY + 5 equals MAX_PRIORITY (10).
        log?.priority = Thread.NORM_PRIORITY + 5

        // clean up old files
        deleteOldFiles(System.currentTimeMillis() - Math.abs(config.maxAge))

        // The loop ends only when closeWriter clears the worker; an interrupt just leads to
        // another check.
        while (worker != null) {
            if (writeNext()) {
                if (writesSinceFlush > 0) {
                    // flush writes to disk when still working but queue is empty
                    try {
                        writer?.flush()
                    } catch (e: Throwable) {
                        // consume
                    }
                }
                // reset for next flush
                writesSinceFlush = 0
                // wait for new entries or the timeout
                val locked = lock
                locked.lock()
                try {
                    // The 30-second timeout flushes and rechecks the worker even when no wakeup
                    // signal arrives.
                    if (worker != null) wakeup.await(30, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    // continue working
                } finally {
                    locked.unlock()
                }
            }
        }

    }

    fun wakeWorker() {
        val log = worker
        // Signalling is skipped when the worker is gone, so flush has no effect after close.
        if (log != null && log.isAlive) {
            val locked = lock
            locked.lock()
            try {
                wakeup.signal()
            } finally {
                locked.unlock()
            }
        }
    }

    // --- Logger2 delegate ---------------------------------------------------------------------------

    override fun log(
        scope: LogScope,
        tag: LogTag,
        message: String,
        throwable: Throwable?,
        vararg args: Any?
    ) {

        // do not log if not active
        val thread = worker
        // Entries are dropped when no worker is running, so the queue never grows without a
        // consumer.
        if (thread == null || !thread.isAlive) {
            return
        }

        var lazyValues: MutableMap<String, Any?>? = null

        for (arg in args) {
            if (arg is MetadataProvider) {
                // A failing provider loses only its own metadata; the entry is still logged.
                val metadata = try {
                    arg.getMetadata(scope, tag)
                } catch (e: Throwable) {
                    // consume
                    null
                }
                if (metadata != null && !metadata.isEmpty()) {
                    if (lazyValues == null) {
                        lazyValues = newSizedMap()
                    }
                    lazyValues?.putAll(metadata)
                }
            }
        }

        // enrich the values collected from MetadataProvider arguments
        val values = enrichValues(
            scope,
            tag,
            message,
            throwable,
            lazyValues,
            args
        )

        // add entry to queue
        queue.offerLast(LogEntry(scope, tag.baseTag, message, throwable, args, values))

        // wake the worker on the minimum level or when the queue is full
        if (tag.priority == config.levelRange.min || queue.size >= config.dequeueSize) {
            wakeWorker()
        }
    }

    override val options: LogOptions2
        get() = config

    override fun <T : Logger2> get(clazz: Class<T>): T? = if (clazz.isInstance(this)) clazz.cast(this) else null

    override fun withDelegate(delegate: Logger2?): Logger2 = if (delegate == null) this else CompositeLog(this, delegate)

    override fun close() {
        closeWriter(true)
    }

    /**
     * This only wakes the worker; the disk flush then happens on the worker's thread, not before
     * this call returns.
     */
    override fun flush() {
        wakeWorker()
    }

}
