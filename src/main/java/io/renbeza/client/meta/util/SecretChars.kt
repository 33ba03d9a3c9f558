package io.renbeza.client.meta.util

/**
 * Overwrites the secret in place with zeros; null is left alone.
 */
fun wipe(secret: CharArray?) {
    secret?.fill('\u0000')
}

fun wipe(secret: IntArray?) {
    secret?.fill(0)
}

/**
 * Hands secrets on as copies: with [clobber] the source is wiped once copied, so the secret lives
 * only in the copy that is sent.
 */
object SecretChars {

    @JvmStatic fun consume(secret: CharArray, clobber: Boolean): CharArray =
        secret.copyOf().also { if (clobber) wipe(secret) }

    @JvmStatic fun consume(secret: IntArray, clobber: Boolean): IntArray =
        secret.copyOf().also { if (clobber) wipe(secret) }
}
