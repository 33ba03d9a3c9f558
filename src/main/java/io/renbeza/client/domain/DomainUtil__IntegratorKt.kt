@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.RenbezaTarget
import java.util.Locale

/**
 * Obtain a builder from this integrator instance to modify the current integrator.
 */
fun Integrator.builder() = Integrator.Builder(this)

/**
 * Obtain a builder for the given target, integrator id and optional secret.
 */
@JvmOverloads
fun Integrator.builderForTarget(target: RenbezaTarget, integratorId: String, secret: IntArray? = null) =
    builder().target(target).id(integratorId).secret(secret, true)

/**
 * Lower-cased label without the `io.renbeza.` prefix; throws if it is not a valid label.
 */
fun checkLabel(label: String, scope: Any? = null): String {
    // Locale.ROOT keeps the lowercasing independent of the device locale.
    var s = label.lowercase(Locale.ROOT)
    if (s.startsWith("io.renbeza.")) {
        // 11 is the length of "io.renbeza.", so only that prefix is removed.
        s = s.drop(11)
    }
    // At least three characters of letters and dots, starting and ending with a letter, e.g.
    // "io.renbeza.Pos.App" gives "pos.app".
    if (!Regex("[a-z][.a-z]+[a-z]").matches(s)) {
        // The scope only adds context to the error message.
        val s1 = if (scope != null) " != '$scope'" else ""
        throw IllegalArgumentException("invalid label: '$s'$s1")
    }
    return s
}
