/*
 * Packs the message id, protocol and sequence into the what, arg1 and arg2 integers of an Android
 * Message, and unpacks them again.
 */
package io.renbeza.client.meta.messaging

import android.os.Message
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.SequenceTag
import io.renbeza.client.meta.message.toInt
import io.renbeza.client.meta.message.toModuleId
import kotlin.math.abs

const val LOG_TAG = "msg"

fun Message.getMessageId() = what.toModuleId()

fun Message.setMessageId(id: ModuleId) {
    what = id.toInt()
}

fun Message.setProtocol(protocol: ProtocolVersion) {
    // Format goes in the high 16 bits and version in the low 16: format 1, version 2 gives 65538,
    // and getProtocol reads back version 2, format 1.
    arg1 = (protocol.format shl 16) or protocol.version.toInt()
}

fun Message.setSequence(sequence: SequenceTag) {
    // A reply is stored as a negative number: sequence 5 as a reply gives -5, which reads back as
    // 5 with reply set.
    arg2 = if (sequence.reply) -sequence.seq else sequence.seq
}

fun Message.getProtocol(): ProtocolVersion {
    return arg1.let { ProtocolVersion(it.toShort().toInt(), it ushr 16) }
}

fun Message.getSequence(): SequenceTag {
    return SequenceTag(abs(arg2), arg2 < 0)
}
