/*
 * Describes one recorded callback: its id, timing, outcome flags and the thread it ran on, and it
 * can render itself as output.
 */
package io.renbeza.client.meta

import io.renbeza.client.Output
import io.renbeza.client.OutputType

@DelicateRenbezaApi
interface CallbackStat : Comparable<CallbackStat>, Output {
    val id: Int
    val name: String
    val recorded: Long
    /**
     * Unlike warn, these flags are nullable, so each can hold a third state besides true and
     * false.
     */
    val disposed: Boolean?
    val resumed: Boolean?
    val throwable: Throwable?
    val thread: Thread

    val created: Long
    val time: Long

    val warn: Boolean

    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    interface Thread {
        val id: Long
        val name: String
        val main: Boolean
        val unexpected: Boolean
    }

}
