/*
 * Supplies a message pipeline with its looper, per-module options, protocol, timeout, async flag
 * and connection state.
 */
package io.renbeza.client.meta.message

import android.os.Looper
import io.renbeza.client.meta.util.AppContext

interface MessageHandler : AppContext
{
    val looper: Looper?
    fun getOptions(messageId: ModuleId): MessageOptions?
    val protocol: ProtocolVersion?
    val timeout: Long
    val isAsync: Boolean
    val isConnected: Boolean
}
