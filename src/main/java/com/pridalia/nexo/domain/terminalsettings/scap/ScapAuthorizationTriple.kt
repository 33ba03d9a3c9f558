package com.pridalia.nexo.domain.terminalsettings.scap

/**
 * Package name, certificate SHA-256 and API key of an authorized connection.
 */
class ScapAuthorizationTriple(
    val packageName: String,
    val certificateSha256: ByteArray,
    val apiKey: ByteArray,
) {
}
