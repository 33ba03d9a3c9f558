/*
 * Builds a new set of four fixed response codes per call.
 */
package io.renbeza.client.meta.bundle3

internal object AcceptedResponseCodes : () -> Set<Int> {
    override fun invoke(): Set<Int> = setOf(
        1100, 1410,
        1600, 1510
    )
}
