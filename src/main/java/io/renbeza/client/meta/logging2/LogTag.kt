/*
 * Identifies a log entry's origin: tag text forms, thread, timestamp, priority and line number;
 * tags can be compared with one another.
 */
package io.renbeza.client.meta.logging2

interface LogTag : Comparable<LogTag> {

    val baseTag: LogTag
    val base: String
    val version: String?
    val module: String?
    val full: String
    val root: String
    val depth: Int
    val thread: String
    val threadId: Long
    val timestamp: Long?
    val priority: Int
    val lineNumber: Int
}
