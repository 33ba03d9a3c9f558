package io.renbeza.client.meta.message

/**
 * Identifier of a config message: its module and its code inside the module.
 */
data class MessageId(val module: Int, val code: Int) {
    override fun toString(): String = "$module.$code"
}
