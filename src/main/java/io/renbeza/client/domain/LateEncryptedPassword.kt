/*
 * Holds a password as plain characters until encrypt turns it into an EncryptedPassword under a
 * given key.
 */
package io.renbeza.client.domain

import io.renbeza.client.RenbezaKey
import io.renbeza.client.fromCharArray
import io.renbeza.client.meta.InternalRenbezaApi
import io.renbeza.client.meta.util.copyAndWipe

class LateEncryptedPassword : RenbezaPassword {

	@InternalRenbezaApi
	constructor(password: LateEncryptedPassword) : this(password.password.copyAndWipe(true))

	constructor(password: CharArray, clobber: Boolean = true) : this(fromCharArray(password, clobber))

	internal constructor(password: IntArray) : super(password)

	/**
	 * key.encrypt runs before the EncryptedPassword constructor checks the key type, which throws
	 * for non-PASSWORD keys.
	 */
	fun encrypt(key: RenbezaKey): EncryptedPassword {
		return EncryptedPassword(key.encrypt(password), key)
	}

}
