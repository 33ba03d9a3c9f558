/*
 * A singleton function object whose invocation returns the constant label().
 */
package io.renbeza.client.meta.util

object WorkerLabel : () -> Any {
    override fun invoke(): Any {
        return label()
    }

    fun label(): CharSequence {
        return "!worker"
    }
}
