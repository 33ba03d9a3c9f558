/*
 * Holds a password as an IntArray together with the name of the key it belongs to. The public
 * constructors accept hex chars, bytes or ints and convert them, passing clobber along. Every path
 * ends in the internal IntArray constructor. Constructors taking a RenbezaKey reject any key whose
 * type is not PASSWORD, while constructors taking a name skip that check.
 */
package io.renbeza.client.domain

import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.fromByteArray
import io.renbeza.client.fromHexArray
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.util.copyAndWipe

class EncryptedPassword : RenbezaPassword {

  /**
   * The key name, either taken from a PASSWORD key or passed in unchecked.
   */
  val name: String

  /**
   * Builds from another instance's array via copyAndWipe(true), keeping its key name.
   */
  @InternalRenbezaApi
  constructor(encryptedPassword: EncryptedPassword) :
      this(encryptedPassword.password.copyAndWipe(true), encryptedPassword.name)

  @JvmOverloads
  constructor(password: CharArray, key: RenbezaKey, clobber: Boolean = true) :
      this(fromHexArray(password, clobber), requirePasswordKeyName(key))

  @JvmOverloads
  constructor(bytes: ByteArray, key: RenbezaKey, clobber: Boolean = true) :
      this(fromByteArray(bytes, clobber), requirePasswordKeyName(key))

  @JvmOverloads
  constructor(hex: IntArray, key: RenbezaKey, clobber: Boolean = true) :
      this(hex.copyAndWipe(clobber), requirePasswordKeyName(key))

  /**
   * An internal constructor accepting the key name without further checks.
   */
  @InternalRenbezaApi
  constructor(password: ByteArray, name: String, clobber: Boolean = true) :
      this(fromByteArray(password, clobber), name)

  /**
   * A constructor accepting the key name without further checks.
   */
  internal constructor(password: IntArray, name: String) : super(password) {
    this.name = name
  }

  companion object {

    /**
     * Throws IllegalArgumentException with the message "!" plus the key when the key type is not
     * PASSWORD.
     */
    internal fun requirePasswordKeyName(key: RenbezaKey): String {
      require(key.type == RenbezaKeyTypes.PASSWORD) { "!$key" }
      return key.name
    }

  }

}
