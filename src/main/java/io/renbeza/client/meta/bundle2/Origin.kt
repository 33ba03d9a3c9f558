/*
 * Maps the remote flags of messages and exceptions to a Tier and checks whether a packet's sender
 * protocol is high enough.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.Tier
import io.renbeza.client.meta.message.MessageBase
import io.renbeza.client.meta.message.Packet
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.message.RemoteException2

/**
 * A null packet is false; a sender equal to the protocol is true.
 */
fun Packet?.supports(protocol: ProtocolVersion) = this != null && this.sender >= protocol

fun MessageBase.origin() = if (isRemote) Tier.REMOTE else Tier.LOCAL

fun RemoteException2.origin() = if (remote) Tier.REMOTE else Tier.LOCAL

fun MessageBase.toTier() = origin()

fun RemoteException2.toTier() = origin()
