/*
 * Kotlin factory shortcuts that pass their arguments unchanged to UsernamePassword.Factory.of or
 * withUnlockToken.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.RenbezaKey

fun RenbezaCredentials.withUnlock(unlockToken: CharArray?) =
    withUnlockToken(unlockToken)

/**
 * The key-based variant for an encrypted password; clobber defaults to true and unlockToken
 * defaults to null.
 */
fun usernamePasswordOf(
    username: CharArray,
    encryptedPassword: ByteArray,
    key: RenbezaKey,
    clobber: Boolean = true,
    unlockToken: CharArray? = null
): UsernamePassword =
    UsernamePassword.Factory.of(username, encryptedPassword, key, clobber, unlockToken)


/**
 * Same as the key variant, but the key is given by name.
 */
fun usernamePasswordOf(
    username: CharArray,
    encryptedPassword: ByteArray,
    name: String,
    clobber: Boolean = true,
    unlockToken: CharArray? = null
): UsernamePassword =
    UsernamePassword.Factory.of(username, encryptedPassword, name, clobber, unlockToken)


/**
 * Plain-password variant; this variant takes no clobber argument.
 */
fun usernamePasswordOf(
    username: CharArray,
    password: CharArray,
    key: RenbezaKey,
    unlockToken: CharArray? = null
): UsernamePassword =
    UsernamePassword.Factory.of(username, password, key, unlockToken)


fun usernamePasswordOf(
    username: CharArray,
    password: CharArray,
    clobber: Boolean = true,
    unlockToken: CharArray? = null
): UsernamePassword =
    UsernamePassword.Factory.of(username, password, clobber, unlockToken)
