/*
 * Builds the client's logging pipeline and hands out log scopes. On construction, createLogger
 * assembles a LoggerFactory from two outputs: a file delegate that writes app-switch logs under a
 * renbeza directory, and a LogCat logger whose tags carry the resume-tracker visibility text. The
 * file delegate adds a visibility value to each entry and may overwrite the client's session id.
 * It also appends a JSON-style failure object when the logged throwable has a FailureException
 * cause. createLog then wraps a fresh ConverterScope, whose formatters are built lazily and which
 * turns all level checks off once it is disposed.
 */
package io.renbeza.client.meta.logging

import android.os.Environment
import android.util.Log
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Output
import io.renbeza.client.meta.bundle2.resolveAppName
import io.renbeza.client.meta.dispatch.CallbackNameLookup
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.StatusCodes
import io.renbeza.client.meta.filelog.FileLogDelegate
import io.renbeza.client.meta.filelog.FileLogOptions
import io.renbeza.client.meta.filelog.LogCatLogger
import io.renbeza.client.meta.filelog.LogCatOptions
import io.renbeza.client.meta.logging2.AbstractLogger
import io.renbeza.client.meta.logging2.Level
import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging2.LoggerFactory
import io.renbeza.client.meta.logging2.ValueFormatter
import io.renbeza.client.meta.logging2.defaultConverters
import io.renbeza.client.meta.logging2.filterByLevelOrDefault
import io.renbeza.client.meta.logging2.newConverterMap
import io.renbeza.client.meta.util.Disposable
import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.meta.util.findCause
import io.renbeza.client.meta.util.mapContentEquals
import java.io.BufferedWriter
import java.io.File
import java.util.Locale

internal class ClientLogger(private val client: ClientImpl) : AbstractLogger() {
    
    /**
     * Built once from the client's options when this logger is constructed. createLog and every
     * ConverterScope read this same factory, so the factory does not pick up option changes made
     * afterwards.
     */
    private val logger = createLogger()
    
    private fun createLogger(): LoggerFactory {
        val clientManager = client.clientManager
        val options = client.clientOptions
        // Pairs the result of toServerTime(now) with the local time it was computed from. The
        // first element is null when client.manager is null.
        val timeProvider: () -> Pair<Long?, Long> = {
            val now = System.currentTimeMillis()
            val offset = client.manager?.toServerTime(now)
            offset to now
        }
        
        // An unset option level becomes 5 inside createLogLevel.
        val logLevel = createLogLevel(options.logOptions?.logLevel, timeProvider)
        val logResolution = logLevel.filterByLevelOrDefault()
        
        val application = options.application
        
        // The configured directory takes priority. Otherwise the app's external files directory is
        // used, which can itself be null.
        val dir = options.logOptions?.dir ?: application.getExternalFilesDir(null)
        // a directory on emulated external storage falls back to the default log directory
        val logDir = if (dir == null || !Environment.isExternalStorageEmulated(dir)) dir else null
        
        // The starting level handed to LoggerFactory, computed by the resolution's minOf from its
        // own value and 5.
        val startLogLevel = logResolution.minOf(logResolution.value, 5)
        
        // The resolution for the file output. It is kept when it is already enabled at
        // Log.VERBOSE; otherwise it is replaced by a copy at Log.VERBOSE.
        val use = if (logResolution.isEnabledAt(Log.VERBOSE)) logResolution else logResolution.withLevel(Log.VERBOSE)
        
        // only create new start log options if the level differs from the default level
        val startLogOptions = if (use.value != logResolution.value) {
            createLogLevel(use.value, timeProvider)
        } else {
            logLevel
        }
        
        // The file output writes to an app-switch file tagged with the integrator id. The file
        // goes in logDir/renbeza, or in the delegate's default renbeza directory when logDir is
        // null.
        val appLoggers = object : FileLogDelegate(
            application, FileLogOptions(
                module = clientManager.integratorId,
                filename = "app-switch",
                directory = if (logDir != null) File(logDir, "renbeza") else File(FileLogDelegate.getLogDirectory(application, "renbeza")),
                options = startLogOptions,
            )
        ) {
            
            // Runs for each entry before it is written. When the widened resolution is enabled for
            // the tag at level 5, it overwrites the client's sessionId with the tag's thread id as
            // a side effect.
            override fun enrichValues(
                scope: LogScope,
                tag: LogTag,
                message: String,
                throwable: Throwable?,
                values: Map<String, Any?>?,
                args: Array<out Any?>,
            ): Map<String, Any?> {
                if (use.isEnabledFor(tag, 5))
                    client.sessionId = tag.threadId
                
                // Read on every entry, so the value reflects the resume state at logging time.
                // Because Map plus replaces existing keys, a visibility key already present in the
                // caller's values is replaced.
                val visibility = clientManager.resumeTracker.describeResumed()
                
                // The caller's values are kept and the visibility entry is added to them.
                return if (values == null) mutableMapOf("visibility" to visibility)
                else values + ("visibility" to visibility)
            }
            
            override fun writeValues(
                writer: BufferedWriter,
                append: Boolean,
                scope: LogScope,
                tag: LogTag,
                message: String,
                throwable: Throwable?,
                args: Array<out Any?>,
                values: Map<String, out Any?>?
            ): Boolean {
                // The value returned by super is reused as writeFailure's append flag, which
                // decides whether a comma precedes the failure entry.
                val added = super.writeValues(writer, append, scope, tag, message, throwable, args, values)
                
                // Returns the result of super when no failure entry is appended.
                if (throwable == null) return added
                // Searches the cause chain for a FailureException. Only the one findCause returns
                // is considered, and if it carries no failure, the super result stands.
                val fe = throwable.findCause(FailureException::class.java) ?: return added
                fe.failure?.also { failure ->
                    writeFailure(writer, failure, added)
                    // Reports the output as written once the failure object has been appended.
                    return true
                }
                return added
            }
            
            // Writes a "failure":{...} object. The code comes first, written unquoted, followed by
            // the optional fields only when they are present.
            private fun writeFailure(writer: BufferedWriter, failure: Failure, append: Boolean) {
                if (append) writer.write(",")
                writer.write("\"failure\":{")
                val code = failure.code
                writer.write("\"")
                writer.write("code")
                writer.write("\":")
                writer.write(code.toString())
                failure.detailedCode?.also { writeField(writer, "detailedCode", it) }
                
                // write local codes names
                if (failure.origin.local) {
                    val codename = StatusCodes.describe(code, false)
                    if (codename != null && codename != "$code")
                        writeField(writer, "codeName", codename)
                    
                    val codename2 = StatusCodes.describeDetailed(code, failure.detailedCode)
                    if (codename2 != null && codename2 != failure.detailedCode?.toString())
                        writeField(writer, "detailedCodeName", codename2)
                }
                
                // Each of the following fields is written only when it is non-null.
                failure.message?.also { writeField(writer, "message", it) }
                failure.requestId?.also { writeField(writer, "requestId", it) }
                failure.requestCode?.also { writeField(writer, "requestCode", it) }
                failure.origin?.also { writeField(writer, "origin", it) }
                failure.version?.also { writeField(writer, "version", it) }
                // fullVersion is skipped when it equals version, including when both are null.
                if (failure.fullVersion != failure.version) {
                    failure.fullVersion?.also { writeField(writer, "fullVersion", it) }
                }
                failure.get(Any::class.java)?.also {
                    writeField(writer, "value", it)
                }
                failure.error?.also {
                    writeField(writer, "error", it)
                }
                // callbackId and its looked-up name are written only for a non-null id. The name
                // is skipped when it equals the id's text.
                if (failure.callbackId != null) {
                    failure.callbackId?.also { writeField(writer, "callbackId", it) }
                    
                    // write callback names
                    val callbackidname = CallbackNameLookup.nameOf(failure.callbackId)
                    if (callbackidname != null && callbackidname != failure.callbackId?.toString())
                        writeField(writer, "callbackIdName", callbackidname)
                }
                
                (failure.error as? FailureException)?.failure?.also { writeFailure(writer, it, true) }
                // Closes the object opened above. If the error is itself a FailureException
                // carrying a failure, the recursive call has already written a nested,
                // comma-prefixed "failure" object inside this one. Each further FailureException
                // in that error chain adds one more level.
                writer.write("}")
            }
            
        }
        // Combines the file delegate with a LogCat logger. The LogCat logger gets the original
        // logLevel options rather than the widened ones. The factory also receives the app name
        // resolved from the integrator and startLogLevel.
        return LoggerFactory(
            appLoggers.withDelegate(object : LogCatLogger(logLevel) {
                // Prefixes each LogCat tag with the visibility text. For example, visibility "V"
                // and tag "T" give "V/T".
                override fun formatTag(scope: LogScope, tag: LogTag, vararg args: Any?): String {
                    val visibility = clientManager.resumeTracker.describeResumed()
                    return visibility + "/" + super.formatTag(scope, tag, *args)
                }
            }),
            options.integrator.resolveAppName(),
            startLogLevel,
        )
    }
    
    /**
     * Wraps a level into LogCat options that share the given time provider. A null level becomes
     * 5, and the subclass makes fixedLevel return timeoutMillis, which is 3 * 1000 = 3000.
     */
    private fun createLogLevel(logLevel: Int?, timeProvider: () -> Pair<Long?, Long>): LogCatOptions {
        return object : LogCatOptions(
            logLevel = logLevel ?: 5,
            timeProvider = timeProvider
        ) {
            val timeoutMillis = 3 * 1000
            
            override val fixedLevel: Int?
                get() = timeoutMillis
        }
    }
    
    /**
     * Each call gets a new ConverterScope with only the default converters, so disposing the scope
     * of one log does not affect another.
     */
    override fun createLog(): AppLogger {
        return AppLogger(logger.createLogger(ConverterScope()))
    }
    
    /**
     * A per-log scope. As an inner class, it reads the client's options for its formatters and the
     * shared factory for its level bounds.
     */
    private inner class ConverterScope(converters: Map<Class<out Any>, ValueFormatter>? = null) : Disposable, LogScope {
        
        /**
         * Built without synchronisation on the first read of converters. The defaults go in first,
         * then the FailureException and Output formatters replace any defaults for those types.
         * Finally, any converters given to this scope override all of them through Map plus.
         */
        private val convertersLazy = lazy(LazyThreadSafetyMode.NONE) {
            val map = newConverterMap()
            map.putAll(defaultConverters())
            
            // the default formatter is an alternate formatter, use the output type if set
            val default = client.clientOptions.logOptions?.outputType?.let(::OutputTypeFormatter) ?: AlternateFormatter()
            map[FailureException::class.java] = FailureConverter(default)
            map[Output::class.java] = default
            
            if (converters != null)
                map + converters
            else map
        }
        
        /**
         * Returns this scope when the given map is empty or content-equal to this scope's full
         * converter map. Otherwise the new scope layers the given converters on the defaults and
         * starts undisposed.
         */
        override fun withConverters(converters: Map<Class<out Any>, ValueFormatter>): LogScope {
            return if (converters.isEmpty() || converters.mapContentEquals(this.converters)) this
            else ConverterScope(converters)
        }
        
        /**
         * Set only by dispose. Once it is true, isEnabledFor answers false for every level.
         */
        override var disposed = false
        
        override val converters: Map<Class<out Any>, ValueFormatter>? get() = convertersLazy.value

        override val application get() = client.clientOptions.application

        // The level bounds are the factory's: its level and its delegate's highest level.
        override val minLevel: Int? get() = logger.level

        override val maxLevel: Int get() = logger.delegate.options.maxLevel

        override val locale: Locale get() = Locale.getDefault()

        override val messageFormatter: ((LogScope, String) -> String)? get() = null

        override val levelable: Level? get() = null

        override fun isEnabledFor(level: Int, levelable: Level): Boolean = !disposed && levelable.isEnabledAt(level)

        /**
         * Returns this scope for any type it is an instance of, such as Disposable or LogScope,
         * and null otherwise.
         */
        override fun <T> get(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this) else null
        
        override fun dispose() {
            disposed = true
        }
        
        /**
         * Renders the scope with its disposed flag as the argument.
         */
        override fun toString() = describeWithArgs(this, arrayOf(disposed))
        
    }
    
}
