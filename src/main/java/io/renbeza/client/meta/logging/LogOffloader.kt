/*
 * Sends the lines of the file logger's log files through the client connector, one chunk at a
 * time, and writes the current file name and line range to a progress file so a later run can
 * resume there. A repeating handler task calls offloadLogs, which loads progress, lists the files
 * and enters offloadFiles. nextProgress opens a file and skips lines already sent, offloadChunks
 * reads a line range, and sendChunk sends it and continues from its callback. A too-large
 * transaction halves the chunk or skips a single line. finishProgress ends a run.
 */
package io.renbeza.client.meta.logging

import android.os.TransactionTooLargeException
import android.util.Log
import io.renbeza.client.OutputTypes
import io.renbeza.client.meta.bundle2.ClientConnector
import io.renbeza.client.meta.bundle2.logOffloadVersion
import io.renbeza.client.meta.bundle2.supportsVersion
import io.renbeza.client.meta.dispatch.ClearableStat
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.NamedHandlerFactory
import io.renbeza.client.meta.dispatch.QuarantineTracker
import io.renbeza.client.meta.filelog.FileLogDelegate
import io.renbeza.client.meta.filelog.LogCatOptions
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.describeWithArgs
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.InputStreamReader
import io.renbeza.client.hasFailureCode
import io.renbeza.client.meta.util.findCause

/**
 * Periodically offloads the contents of the log files in chunks via the client connector, keeping
 * track of the progress in a file so that offloading can resume where it stopped.
 */
internal class LogOffloader(private val client: ClientImpl) : ClearableStat {

    /**
     * Set only by clear; it makes disposed true, so the scheduled task stops rescheduling itself.
     */
    private var closed = false
    /**
     * Cache of the last chunk saved or loaded; loadProgress returns it without reading the
     * progress file.
     */
    private var progress: FileChunk? = null
    /**
     * True from offloadFiles starting a file until finishProgress; offloadLogs does not start a
     * second run while it is set.
     */
    private var offloading = false
    /**
     * Whether the connector was connected and not quarantined when the run started. finishProgress
     * disconnects when this is false and the client is not busy.
     */
    private var ackReceived: Boolean? = null

    /**
     * Null when no FileLogDelegate is registered; then saving, loading and listing all fail.
     */
    private val logDirectory by lazy(LazyThreadSafetyMode.NONE) {
        client.log.delegate.get(FileLogDelegate::class.java)?.directory
    }

    private val logFilePrefix by lazy(LazyThreadSafetyMode.NONE) {
        client.log.delegate.get(FileLogDelegate::class.java)?.prefix
    }

    private val log: Log2 by lazy(LazyThreadSafetyMode.NONE) {
        client.log.withLevel2(LogCatOptions.SUPPRESS)
    }

    /**
     * With DEFAULT_CHUNK_SIZE 200 this gives 200 lines for string outputs and 100 otherwise. It is
     * the lastLine of a fresh chunk and the next size after a plain successful send.
     */
    private val chunkSize by lazy(LazyThreadSafetyMode.NONE) {
        // Plain string outputs get the full chunk size, all other output types half of it.
        when (client.clientOptions.logOptions?.outputType) {
            null, OutputTypes.STRING, OutputTypes.SHORT_STRING -> DEFAULT_CHUNK_SIZE
            else -> DEFAULT_CHUNK_SIZE / 2
        }
    }

    private var firstRun = true

    private val logSender by lazy(LazyThreadSafetyMode.NONE) {
        ClientConnector.get(client)
    }

    override val disposed get() = closed || client.clientManager.disposed

    /**
     * The first run is after one minute, then every OFFLOAD_INTERVAL_MS (600000 ms) for as long as
     * the lambda returns true.
     */
    private val handler = schedule(NamedHandlerFactory
        .createHandler("renbeza-log-offload", true, 1), OFFLOAD_INTERVAL_MS) {

        val ret = !disposed

        if (!disposed) {
            val clientManager = client.clientManager
            val sinceOfLastUpdate = clientManager.sinceLastUpdate()
            val sinceOfStart = clientManager.elapsedSinceStart()
            // True only on the first tick, and only when no last update is known.
            val interval = firstRun && sinceOfLastUpdate == null
            firstRun = false

            // Offloads when the last update or the start was less than ten minutes ago, e.g.
            // sinceLastUpdate 300000 < 600000.
            if (interval
                    || (sinceOfLastUpdate != null && sinceOfLastUpdate < OFFLOAD_INTERVAL_MS)
                    || (sinceOfStart != null && sinceOfStart < OFFLOAD_INTERVAL_MS)) {

                offloadLogs()
            }
        }

        // Computed before offloading, so a tick that found the client disposed ends the repeats.
        ret
    }

    /**
     * While busy, nextProgress returns null and finishProgress ends the run, so offloading gives
     * way to transactions and config work.
     */
    val isBusy: Boolean
        get() = client.transactionManager.processing || client.configManager.processing

    fun isOffloading() = offloading

    override fun clear(clear: Boolean) {
        closed = true

        (handler as Closeable).close()
        ClientConnector.clear()
    }

    /**
     * Does nothing while a run is active or when the connection does not support the log offload
     * version.
     */
    fun offloadLogs() {
        if (!offloading && supportsVersion(logSender.connection, logOffloadVersion(), true)) {
            ackReceived = (logSender.isConnected
                    && QuarantineTracker.quarantineEndTime == null)

            val fileInProgress = loadProgress()

            val files = listLogFiles(fileInProgress)
            if (files != null) {
                offloadFiles(files, fileInProgress)
            }
        }
    }

    /**
     * Closes the previous chunk, takes the next file from the shared list and keeps the chunk only
     * if its file name matches; otherwise it starts a fresh chunk with lastLine chunkSize. It
     * returns null when the list is empty, the save fails, the client is busy or disposed, or the
     * file can't be opened or read.
     */
    fun nextProgress(files: MutableList<File>, fileInProgress: FileChunk?): FileChunk? {
        if (fileInProgress != null && fileInProgress.close()) {
            val log = client.log
            if (log != null && fileInProgress.position > 0 && log.isEnabledAt(Log.DEBUG)) {
                val dateTime = log.createLogEvent("Log file offloaded: %s = %d -> %s",
                        fileInProgress.filename, fileInProgress.position, this)
                dateTime?.let { log.writeEvent(log.tag, Log.DEBUG, it) }
            }
        }

        val file = files.removeFirstOrNull() ?: return null

        var chunk = fileInProgress
        if (chunk == null || file.name != chunk.filename) {
            chunk = FileChunk(file.name, lastLine = chunkSize)
        }

        // Saved before reading, so an interrupted run resumes with this file.
        if (!saveProgress(chunk)) {
            log.w("Cannot save progress for file: %s", this)

            return null
        }

        if (isBusy || disposed) {
            // Do not proceed while busy or disposed.
            return null
        }

        val reader = try {
            BufferedReader(InputStreamReader(file.inputStream()))
        } catch (e: Exception) {
            return null
        }

        chunk.reader = reader
        // Reset for every opened file; the debug message above reports it when the chunk closes.
        chunk.position = 0

        // Skip the lines already offloaded; null means the file could not be read.
        val stop = skipReadLines(chunk) ?: return null
        // Passing the exhausted chunk makes the recursive call close it and start a fresh chunk
        // for the next file, whose name differs.
        if (stop) {
            // End of file reached while skipping: continue with the next file.
            return nextProgress(files, chunk)
        }

        return chunk
    }

    /**
     * Writes three lines (file name, firstLine, lastLine), e.g. "app.log\n201\n400". The cache is
     * updated only after a successful write, and any write error returns false.
     */
    fun saveProgress(fileInProgress: FileChunk): Boolean {
        val logDirectory = logDirectory ?: return false
        val progressFile = File(logDirectory, PROGRESS_FILE_NAME)

        val text = buildString {
            append(fileInProgress.filename)
            append('\n')
            append(fileInProgress.firstLine)
            append('\n')
            append(fileInProgress.lastLine)
        }

        return try {
            progressFile.writeText(text)

            progress = fileInProgress

            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns true when it ended the run; callers then return at once. Without force it ends the
     * run only when busy or disposed.
     */
    fun finishProgress(fileInProgress: FileChunk?, force: Boolean = false): Boolean {
        // Only finish when forced, busy or disposed.
        if (force || isBusy || disposed) {
            // Read before ackReceived is cleared below.
            val reconnect = ackReceived == false && !isBusy
            offloading = false
            ackReceived = null
            fileInProgress?.close()

            if (reconnect) {
                logSender.disconnectWithReason("offload done")
            }

            return true
        }

        return false
    }

    /**
     * Parses the three lines written by saveProgress. A missing line or a bad number returns null
     * and caches nothing; with no progress file the result is null.
     */
    fun loadProgress(): FileChunk? {
        val chunk = progress ?: run {
            val logDirectory = logDirectory ?: return null
            val progressFile = File(logDirectory, PROGRESS_FILE_NAME)

            if (progressFile.isFile) {
                progress = try {
                    val lines = progressFile.readLines()
                    FileChunk(lines[0],
                            lines[1].toInt(), lines[2].toInt())
                } catch (e: Throwable) {
                    return null
                }
            }

            progress
        }

        return chunk
    }

    /**
     * Reads lines firstLine..lastLine inclusive from the reader, which is already past the skipped
     * lines. For example, 1..200 reads up to 200 lines and stops early at end of file.
     */
    fun offloadChunks(fileInProgress: FileChunk, files: MutableList<File>) {
        if (finishProgress(fileInProgress)) {
            return
        }

        val statements = fileInProgress.newLineList()
        var reachedEof = false
        try {
            for (line in fileInProgress.firstLine .. fileInProgress.lastLine) {
                val nextLine = fileInProgress.reader?.readLine()
                if (nextLine == null) {
                    // End of file reached.
                    reachedEof = true
                    break
                }

                statements.add(nextLine)
            }
        } catch (e: Exception) {
            // A read error ends the run.
            finishProgress(fileInProgress, true)
            return
        }

        if (statements.isEmpty()) {
            // Nothing read: continue with the next file.
            offloadFiles(files, fileInProgress)
            return
        }

        sendChunk(statements, null, reachedEof, fileInProgress, files)
    }

    /**
     * Sends chunk, then continues from the callback with the next file, the rest of all, the next
     * read or a smaller retry, each of them recursive and asynchronous.
     */
    fun sendChunk(
            chunk: List<String>,
            all: List<String>?,
            reachedEof: Boolean,
            fileInProgress: FileChunk,
            files: MutableList<File>) {

        if (finishProgress(fileInProgress)) {
            return
        }

        // Starts as reachedEof and becomes null on any error, which selects the retry branch
        // below.
        var ack: Boolean? = reachedEof

        // `chunk` holds the statements to send, `all` the statements it was cut from when retrying
        // with a smaller chunk.
        logSender.requestLogs(chunk) { supported, e ->
            val nextFileInProgress =
                    if (e != null) {
                        ack = null

                        // Any other failure ends the run; failure codes 400 and 410 end it without
                        // logging an error.
                        if (e.findCause(TransactionTooLargeException::class.java) == null) {
                            if (!e.hasFailureCode(400, 410)) {
                                log.e(e, "Cannot offload logs: %s", this)
                            }

                            null
                        } else {
                            // A multi-line chunk is retried with half its lines, e.g. 200 becomes
                            // 100.
                            if (fileInProgress.lineCount > 1) {
                                fileInProgress.advance(count = fileInProgress.lineCount / 2).also {
                                    log.w("Cannot offload logs, too large, redo with half chunk size: %s -> %s: %s", e.message, this, it)
                                }
                            } else {
                                // A single line that is still too large is passed over by starting
                                // after firstLine.
                                fileInProgress.split(fileInProgress.firstLine + 1, chunkSize).also {
                                    log.e(e, "Cannot offload log statement at line %d, skipping it: %s -> %s", fileInProgress.firstLine, this, it)
                                }
                            }
                        }
                    } else {
                        when (supported) {
                            true -> {
                                // Advance past the sent statements.
                                fileInProgress.advance(chunk.size, all?.takeIf(Collection<*>::isNotEmpty)?.let { it.size - chunk.size } ?: chunkSize)
                            }
                            false -> {
                                log.w("Cannot offload logs, did not get ack: %s", this)

                                null
                            }
                            null -> {
                                log.w("Offload logs unsupported: %s -> %s", logSender.connection?.protocol, this)

                                null
                            }
                        }
                    }

            // A send that failed or was not acknowledged ends the run.
            if (nextFileInProgress == null) {
                finishProgress(fileInProgress, true)
                return@requestLogs
            }

            // The run ends on the new chunk, so its reader is closed.
            if (!saveProgress(nextFileInProgress)) {
                finishProgress(nextFileInProgress, true)
                log.e("Cannot save successful progress: %s", this)
                return@requestLogs
            }

            when {
                // End of file reached: continue with the next file.
                ack == true -> offloadFiles(files, nextFileInProgress)

                // Send the rest of the statements, or read the next chunk.
                ack == false -> {
                    // With no pending list the next range is read from the file; otherwise the
                    // unsent tail is sent, e.g. entries 100..199 of 200.
                    if (all.isNullOrEmpty()) {
                        offloadChunks(nextFileInProgress, files)
                    } else {
                        val next = all.subList(chunk.size, all.size)
                        sendChunk(next, null, false, nextFileInProgress, files)
                    }
                }

                // Retry with the decreased chunk size.
                else -> {
                    // Drops the statements that come before the new firstLine, then resends at
                    // most lineCount of the rest, keeping rest as the pending list.
                    val rest = (all ?: chunk).drop(nextFileInProgress.firstLine - fileInProgress.firstLine)
                    if (rest.isEmpty()) {
                        offloadChunks(nextFileInProgress, files)
                    } else {
                        sendChunk(rest.subList(0, minOf(nextFileInProgress.lineCount, rest.size)),
                                rest, false, nextFileInProgress, files)
                    }
                }
            }
        }
    }

    fun offloadFiles(files: MutableList<File>, fileInProgress: FileChunk?) {
        val nextFileInProgress = nextProgress(files, fileInProgress)

        // Passing the previous chunk closes it and disconnects if the run started unconnected.
        if (nextFileInProgress == null) {
            // No next file, so we are done.
            finishProgress(fileInProgress, true)
            return
        }

        // New file progress, so get offloading.
        offloading = true
        offloadChunks(nextFileInProgress, files)
    }

    /**
     * Lists regular files in the log directory whose names start with the prefix, sorted by
     * FileOrder. If the file in progress is found past index 0, the files before it are dropped;
     * if it is not found, the whole list is used. An empty result gives null.
     */
    fun listLogFiles(fileInProgress: FileChunk?): MutableList<File>? {
        val logDir = logDirectory ?: return null
        val filePrefix = logFilePrefix ?: return null

        if (!logDir.exists()) {
            return null
        }

        logDir.listFiles()?.filter { it.isFile && it.name.startsWith(filePrefix) }?.sortedWith(FileOrder())
                ?.takeUnless(List<File>::isEmpty)?.let { sorted ->
            // Resume from the file in progress when it is still there.
            val files = if (fileInProgress == null) {
                sorted
            } else {
                val index = sorted.indexOfFirst { it.name == fileInProgress.filename }

                if (index > 0) {
                    sorted.subList(index, sorted.lastIndex + 1).takeUnless(List<File>::isEmpty)
                } else {
                    sorted
                }
            }

            if (files != null) {
                return files.toMutableList()
            }
        }

        return null
    }

    /**
     * Reads and discards firstLine − 1 lines; firstLine 201 discards 200. Returns true at end of
     * file and false otherwise. On a read error it closes the chunk and returns null.
     */
    fun skipReadLines(fileInProgress: FileChunk): Boolean? {
        if (fileInProgress.firstLine > 1) {
            for (i in 1 until fileInProgress.firstLine) {
                val nextLine: String?

                try {
                    nextLine = fileInProgress.reader?.readLine()
                } catch (e: Exception) {
                    fileInProgress.close()

                    return null
                }

                if (nextLine == null) {
                    // Reached end of file.
                    return true
                }
            }
        }

        return false
    }

    /**
     * Used as the trailing argument of this class's log messages.
     */
    override fun toString() = describeWithArgs(this, progress, offloading)

}
