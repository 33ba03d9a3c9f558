package io.renbeza.client.meta.filelog

import io.renbeza.client.meta.logging2.LogOptions2
import java.io.File

/**
 * Level and formatting settings are forwarded to the wrapped options, so this class only adds the
 * file-specific settings.
 */
open class FileLogOptions(

    /**
     * The version of the application running the file log, e.g. 1.1.22
     */
    val version : String? = null,

    /**
     * The module in which the file log is running, if any, e.g. EUROPE.
     */
    module : Any? = null,

    /**
     * The optional directory to use for log files. Defaults to the application
     * no-backup directory.
     */
    val directory : File? = null,

    /**
     * The optional filename to use for the log file, where the value is the custom part, e.g.
     * `trace` yields com_package_trace_2021-02-03.log.
     */
    val filename : String? = null,

    /**
     * The length of the queue at which the filelog delegate is woken to commit the items to disk.
     */
    val dequeueSize: Int = 30,

    /**
     * The number of writes to perform before flushing the file writer.
     */
    val flushEvery: Int = 10,

    /**
     * Whether to append the log file or recreate it on each instantiation.
     */
    val isAppend: Boolean = true,

    /**
     * Maximum age of files in milliseconds or 0 to remove existing files on creation.
     */
    val maxAge: Int = WEEK_MILLIS,


    /**
     * When true, only the plain message of each entry is written, without the json formatting.
     */
    val isNoFormatting : Boolean = false,

    /**
     * The delegating options, to which the generic log options are forwarded.
     */
    private val options: LogOptions2 = LogCatOptions()

): LogOptions2 {

    /**
     * Forwarded on every read, so later changes to the wrapped options are seen here.
     */
    override val minLevel get() = options.minLevel

    override val maxLevel get() = options.maxLevel

    /**
     * The module in which the file log is running, if any, e.g. EUROPE.
     */
    val module : String? = module?.toString()

    override val separator get() = options.separator

    override val formatter get() = options.formatter

    override val stackDepth get() = options.stackDepth

    override val callerDepth get() = options.callerDepth

    /**
     * Always null here, because nothing in this class assigns cachedLevel.
     */
    final override val fixedLevel get() = cachedLevel

    override val timestampSource get() = options.timestampSource

    /**
     * Always false here, because nothing in this class assigns cachedActive.
     */
    final override val isEnabled get() = cachedActive

    override val defaultLevel get() = options.defaultLevel

    override val levelRange get() = options.levelRange

    override fun <T : LogOptions2> get(type: Class<T>) = options.get(type)

    // --- Internal fields -------------------------------------------------------------------

    private var cachedLevel: Int? = null

    private var cachedActive = false

    /**
     * The text depends on the wrapped level range, so it changes when the wrapped options change.
     */
    override fun toString() = "FileLogOptions[" + levelRange.formatLevel(minLevel) + "; " + levelRange + "]"

}
