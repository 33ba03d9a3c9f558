package io.renbeza.client.meta.message

import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import io.renbeza.client.meta.messaging.DefaultMessageCodec
import io.renbeza.client.meta.util.Named

/**
 * {@link ProtocolSet}s represent a set of {@link ProtocolVersion versions} of a protocol, each
 * associated with a {@link BundleSet}, and convert between {@link Packet}s and {@link Message}s.
 *
 * @see ProtocolVersion
 *
 * @see BundleSet
 *
 * @see BundleKey
 */
interface ProtocolSet : Named, Iterable<ProtocolVersion> {

  /**
   * Returns the protocol versions of this set.
   */
  val protocols: List<ProtocolVersion>

  /**
   * The sender's messenger goes with the message so that replies can find their way back.
   */
  fun toMessage(message: Packet, from: Messenger): Message

  fun fromMessage(msg: Message): Packet

  fun reply(message: Packet, reply: Map<BundleKey<PersistableBundle>, PersistableBundle>, protocol: ProtocolVersion, tag: String?): Packet

  /**
   * Builds a request packet for the given module, with data laid out as the protocol expects.
   */
  fun request(id: ModuleId, data: Map<BundleKey<PersistableBundle>, PersistableBundle>, protocol: ProtocolVersion, tag: String?): Packet

  /**
   * A null protocol is accepted as an argument; the outcome rests on the implementation.
   */
  fun supports(protocol: ProtocolVersion?): Boolean

  fun setProtocol(protocol: ProtocolVersion)

  fun getBundleSet(protocol: ProtocolVersion): BundleSet?

  val defaultProtocol: ProtocolVersion

  fun getSession(protocol: ProtocolVersion): ModuleList?

  override val name: String
  val options: MessageHandler
  override fun iterator(): kotlin.collections.Iterator<ProtocolVersion>
  val signature: String

  /**
   * Creates {@link ProtocolSet} instances.
   */
  companion object {
    /**
     * Leaves the protocol set null, so the codec chooses the supported versions itself.
     */
    fun create(version: Int = 1, name: String, options: MessageHandler): ProtocolSet = create(version, name, options, null)

    /**
     * Turns plain numbers into versions, and repeated numbers fold into one.
     */
    fun create(version: Int = 1, name: String, protocols: Collection<Int>, options: MessageHandler): ProtocolSet
            = create(version, name, options, protocols.map { ProtocolVersion(it) }.toSet())

    fun create(version: Int = 1, name: String, options: MessageHandler, protocols: Set<ProtocolVersion>?): ProtocolSet {
      // Every set created here is backed by DefaultMessageCodec.
      return DefaultMessageCodec(version, name, options, protocols)
    }
  }

}
