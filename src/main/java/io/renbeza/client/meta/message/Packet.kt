/*
 * Describes a message: its module id, payload bundles, reply routing, error flag, sequence state
 * and sender protocol. It also gives lookups of a typed value inside a chosen bundle.
 */
package io.renbeza.client.meta.message

import android.os.Messenger
import android.os.PersistableBundle
import io.renbeza.client.meta.util.Named

interface Packet : Named {

  val id: ModuleId

  override val name: String

  val payload: PersistableBundle

  val posData: PersistableBundle?

  val requestId: Envelope?

  val subject: String?

  val tag: String?

  val replyTo: Messenger?

  val reply: MessageOptions?

  val error: Boolean

  val state: SequenceTag

  val sender: ProtocolVersion

  val type: Int

  val isFinal: Boolean

  fun <T> getValue(set: BundleKey<PersistableBundle>, key: BundleKey<T>): T?

  fun getBundle(set: BundleKey<PersistableBundle>): PersistableBundle?

  /**
   * Message flag bit values.
   */
  companion object {
    // Each constant is a distinct single bit, so flags combine with bitwise or. FLAG_NONE has no
    // bit set.
    const val FLAG_NONE = 0x00

    const val FLAG_ONE = 0x01

    const val FLAG_TWO = 0x02

    const val FLAG_FOUR = 0x04

    const val FLAG_EIGHT = 0x08

    const val FLAG_SIXTEEN = 0x10
  }

}
