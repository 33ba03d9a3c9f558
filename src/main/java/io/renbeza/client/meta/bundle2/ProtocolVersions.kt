@file:JvmName("ProtocolVersions")
@file:Suppress("MemberVisibilityCanBePrivate", "unused")

package io.renbeza.client.meta.bundle2

import io.renbeza.client.meta.message.ProtocolVersion

const val LEVEL_NONE: Int = 0x0

const val LEVEL_LOW: Int = 0x01

const val LEVEL_HIGH: Int = 0x2

/**
 * Version numbers skip from 10 to 15, 20, 21 and 30.
 */
val VERSION_1 = ProtocolVersion(1)
val VERSION_2 = ProtocolVersion(2)
val VERSION_3 = ProtocolVersion(3)
val VERSION_4 = ProtocolVersion(4)
val VERSION_5 = ProtocolVersion(5)
val VERSION_6 = ProtocolVersion(6)
val VERSION_7 = ProtocolVersion(7)
val VERSION_8 = ProtocolVersion(8)
val VERSION_9 = ProtocolVersion(9)
val VERSION_10 = ProtocolVersion(10)

val VERSION_15 = ProtocolVersion(15)
val VERSION_20 = ProtocolVersion(20)
val VERSION_21 = ProtocolVersion(21)
val VERSION_30 = ProtocolVersion(30)

// The versions that brought a feature, under the names their callers use.
val negotiationVersion = VERSION_3
val optionsBundleVersion = VERSION_8
val storeModelVersion = VERSION_9
val storesVersion = VERSION_10
val terminalIdVersion = VERSION_15
val VERSION_CODE_110 = VERSION_15
val VERSION_EXPLICIT_CAPABILITIES = VERSION_21
val LOCALIZED_TEXTS_VERSION = VERSION_21
val logsVersion = VERSION_30

fun negotiationProtocol() = negotiationVersion

fun logsProtocol() = logsVersion

/** The version from which the client offloads its log files to the payment app. */
fun logOffloadVersion() = logsVersion

/** Whether [connection] speaks at least [protocol]; [ifNull] when there is no connection. */
internal fun supportsVersion(connection: ClientConnection?, protocol: ProtocolVersion, ifNull: Boolean = false) = connection.isAtLeast(protocol, ifNull)

/** Whether the connection speaks at least [protocol]; [ifNull] when there is no connection. */
internal fun ClientConnection?.isAtLeast(protocol: ProtocolVersion, ifNull: Boolean = false): Boolean {
    // A null connection never reaches the comparison; callers pick the answer through ifNull,
    // which defaults to false.
    if (this == null) return ifNull
    // Relies on ProtocolVersion ordering, so VERSION_3 passes a check against VERSION_2 and fails
    // one against VERSION_4.
    // Before the connect handshake agreed on a protocol, the connection counts as too old.
    return (this.protocol ?: return false) >= protocol
}
