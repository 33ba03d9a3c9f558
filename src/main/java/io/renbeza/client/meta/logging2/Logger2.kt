/*
 * A backend that writes a message with its scope, tag, throwable and arguments; withDelegate takes
 * another logger, possibly null, and returns a Logger2.
 */
package io.renbeza.client.meta.logging2

interface Logger2 {

    val options: LogOptions2
    operator fun <T: Logger2> get(clazz: Class<T>): T?

    fun log(scope: LogScope, tag: LogTag, message: String, throwable: Throwable?, vararg arguments: Any?)
    fun withDelegate(delegate: Logger2?): Logger2
}
