/*
 * A singleton function object whose invocation returns a constant name string.
 */
package io.renbeza.client.meta.util

object WorkerNameSupplier : () -> Any {
    override fun invoke(): Any {
        return "!worker"
    }
}
