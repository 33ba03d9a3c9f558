/*
 * Wraps RSA public-key bytes in X.509 encoding and encrypts data with PKCS#1 v1.5 padding. The
 * stored key bytes feed a lazily built PublicKey, which in turn initialises a lazily built Cipher
 * on first use. Every encrypt overload ends in encryptBytes, which locks on that single shared
 * cipher. When clobber is set, callers' input arrays are overwritten with random data after use.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Descriptor
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Objects
import javax.crypto.Cipher
import io.renbeza.client.fromCharArray
import io.renbeza.client.meta.util.copyAndWipe
import io.renbeza.client.meta.util.fillRandom

internal class RenbezaRsaKey(
    override val type: RenbezaKeyType,
    override val name: String,
    val keyDescriptor: RemoteSdkMeta,
    override val expires: Long, keyBytes: ByteArray
) : RenbezaKey {

    private val _keyBytes: ByteArray = keyBytes.copyAndWipe(true)

    private val publicKeyLazy: Lazy<PublicKey> = lazy {
        val keyFactory = KeyFactory.getInstance("RSA")
        keyFactory.generatePublic(X509EncodedKeySpec(_keyBytes))
    }

    private val cipherLazy: Lazy<Cipher> = lazy {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        cipher
    }

    val cipher: Cipher get() = cipherLazy.value

    override val publicKey: PublicKey get() = publicKeyLazy.value

    override val descriptor: Descriptor get() = keyDescriptor

    /**
     * Returns a copy, so callers cannot alter the stored key bytes.
     */
    override val key: ByteArray get() = _keyBytes.copyOf()

    override fun encrypt(data: ByteArray): ByteArray {
        return encryptBytes(data, clobber = true)
    }

    override fun encrypt(data: IntArray): ByteArray {
        return encryptInts(data, clobber = true)
    }

    override fun encrypt(data: CharArray): ByteArray {
        return encryptInts(fromCharArray(data, true), true)
    }

    /**
     * The lock keeps update and doFinal from interleaving across threads; the finally block
     * clobbers the input even if encryption throws.
     */
    fun encryptBytes(data: ByteArray, clobber: Boolean): ByteArray {
        return synchronized(cipher) {
            try {
                cipher.update(data)
                cipher.doFinal()
            } finally {
                if (clobber) fillRandom(data)
            }
        }
    }

    fun encryptInts(data: IntArray, clobber: Boolean): ByteArray {
        // Each int keeps only its low byte, so 0x141 becomes 0x41. The temporary array is always
        // clobbered after encryption.
        val raw = ByteArray(data.size)
        data.indices.forEach { i -> raw[i] = data[i].toByte() }
        if (clobber) fillRandom(data)
        return encryptBytes(raw, clobber = true)
    }

    override fun equals(other: Any?): Boolean {
        return other is RenbezaRsaKey && (
                this === other || name == other.name && type == other.type && keyDescriptor == other.keyDescriptor)
    }

    /**
     * Hashing name and type stays consistent with equals, since equal keys always share both.
     */
    override fun hashCode(): Int {
        return Objects.hash(name, type)
    }

    override fun toString(): String {
        return "$name:$type"
    }
}
