package io.renbeza.client.meta.filelog

import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.LogTag
import io.renbeza.client.meta.logging3.LogRecord

/** A log entry in the in-memory queue. Written by the file delegate. */
internal class LogEntry(
    val scope     : LogScope,
    val tag       : LogTag,
    message       : String,
    throwable     : Throwable?,
    args          : Array<out Any?>,
    values        : Map<String, Any?>?
) : LogRecord(message, arrayOf<Any?>(*args), throwable) {

    /**
     * Optional values collected from the argument list (objects implementing the MetadataProvider
     * interface), as enriched by the delegate.
     */
    val values: Map<String, Any?>?

    init {
        // A null map means no metadata was collected; an empty map is not expected from the
        // delegate.
        this.values = values
    }

}
