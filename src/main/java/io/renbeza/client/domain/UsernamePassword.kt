/*
 * Holds a username, a password and an optional unlock token as credentials. The factory overloads
 * pick the password kind. Encrypted bytes become an EncryptedPassword. A plain password given with
 * a key is encrypted at once. A plain password without a key becomes a LateEncryptedPassword.
 * withUnlockToken returns the same instance unless the token really changes; then
 * copyWithUnlockToken builds a new object around the new token.
 */
package io.renbeza.client.domain

import io.renbeza.client.RenbezaKey

class UsernamePassword @JvmOverloads constructor(
    val username: CharArray,
    val password: RenbezaPassword,
    unlockToken: CharArray? = null,
) : RenbezaCredentials(unlockToken) {

    companion object Factory {

        @JvmOverloads
        @JvmStatic
        fun of(
            username: CharArray,
            encryptedPassword: ByteArray,
            key: RenbezaKey,
            clobber: Boolean = true,
            unlockToken: CharArray? = null,
        ): UsernamePassword =
            UsernamePassword(
                username = username,
                password = EncryptedPassword(encryptedPassword, key, clobber),
                unlockToken = unlockToken
            )

        @JvmOverloads
        @JvmStatic
        fun of(
            username: CharArray,
            encryptedPassword: ByteArray,
            name: String,
            clobber: Boolean = true,
            unlockToken: CharArray? = null,
        ): UsernamePassword =
            UsernamePassword(
                username = username,
                password = EncryptedPassword(encryptedPassword, name, clobber),
                unlockToken = unlockToken
            )

        @JvmOverloads
        @JvmStatic
        fun of(
            username: CharArray,
            password: CharArray,
            key: RenbezaKey,
            unlockToken: CharArray? = null,
        ): UsernamePassword =
            UsernamePassword(
                username = username,
                password = EncryptedPassword(key.encrypt(password), key),
                unlockToken = unlockToken
            )

        @JvmOverloads
        @JvmStatic
        fun of(
            username: CharArray,
            password: CharArray,
            clobber: Boolean = true,
            unlockToken: CharArray? = null,
        ): UsernamePassword =
            UsernamePassword(
                username = username,
                password = LateEncryptedPassword(password = password, clobber = clobber),
                unlockToken = unlockToken
            )

        /**
         * The new object reuses the same username array reference, and the password is rebuilt
         * through its kind's copy constructor. The when has no else, so any further
         * RenbezaPassword kind needs its own branch here.
         */
        internal fun copyWithUnlockToken(
            credentials: UsernamePassword,
            unlockToken: CharArray?,
        ): UsernamePassword {
            return UsernamePassword(
                username = credentials.username,
                password = when (val password = credentials.password) {
                    is EncryptedPassword -> EncryptedPassword(password)
                    is LateEncryptedPassword -> LateEncryptedPassword(password)
                },
                unlockToken = unlockToken
            )
        }

    }

    override fun withUnlockToken(unlockToken: CharArray?): RenbezaCredentials {
        // A null argument keeps the current token rather than clearing it. contentEquals treats
        // two null arrays as equal, so when there is no current token, any non-null argument makes
        // a copy.
        return if (unlockToken == null || this.unlockToken.contentEquals(unlockToken)) {
            return this
        } else {
            copyWithUnlockToken(this, unlockToken)
        }
    }

    /**
     * Arrays are compared by contents, so two instances built from equal but separate username
     * arrays are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is UsernamePassword) return false
        return (other === this)
                || (username.contentEquals(other.username)
                && password == other.password
                && unlockToken.contentEquals(other.unlockToken))
    }

    /**
     * Only the username contents are hashed, which stays consistent with equals because equals
     * also requires equal username contents.
     */
    override fun hashCode(): Int {
        return username.contentHashCode()
    }

}
