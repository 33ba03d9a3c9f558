/*
 * Overwrites byte, char and int arrays in place with values from one shared SecureRandom;
 * copyAndWipe returns a copy and then scrambles the original when clobber is true.
 */
package io.renbeza.client.meta.util

import android.os.Build
import java.security.SecureRandom

/**
 * The strong instance is used from API 26 (O); older releases use the default constructor.
 */
private val random = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) SecureRandom.getInstanceStrong() else SecureRandom()

fun fillRandom(bytes: ByteArray?): ByteArray? = bytes?.also { random.nextBytes(it) }
fun ByteArray.copyAndWipe(clobber: Boolean = true): ByteArray = copyOf().also { if (clobber) fillRandom(this) }

fun fillRandom(chars: CharArray?): CharArray? = chars?.also {
    for (i in it.indices) {
        it[i] = random.nextInt(0xFFFF).toChar()
    }
}

fun CharArray.copyAndWipe(clobber: Boolean = true): CharArray = copyOf().also { if (clobber) fillRandom(this) }

fun fillRandom(ints: IntArray?): IntArray? = ints?.also {
    for (i in it.indices) {
        it[i] = random.nextInt()
    }
}

fun IntArray.copyAndWipe(clobber: Boolean = true): IntArray = copyOf().also { if (clobber) fillRandom(this) }
