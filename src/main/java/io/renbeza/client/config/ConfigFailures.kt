package io.renbeza.client.config

import kotlin.ReplaceWith

/**
 * All codes lie within CONFIG_FAILURE_CODE_MIN..CONFIG_FAILURE_CODE_MAX, 2000 to 2999.
 */
object ConfigFailures {

    /**
     * The given credentials were invalid causing the login attempt to fail.
     *
     */
    const val LOGIN_INVALID_CREDENTIALS = 2000

    /**
     * Deprecated alias of [LOGIN_INVALID_CREDENTIALS].
     *
     */
    @Deprecated(message = "As of 1.5.3, use LOGIN_INVALID_CREDENTIALS", replaceWith = ReplaceWith(
            expression = "LOGIN_INVALID_CREDENTIALS"
    ))
    /**
     * Same value as LOGIN_INVALID_CREDENTIALS, so comparisons with either constant match the same
     * failures.
     */
    const val LOGIN_FAILED = LOGIN_INVALID_CREDENTIALS

    /**
     * Login attempts are blocked; kept distinct from invalid credentials at 2000.
     */
    const val LOGIN_LOCKED = 2100

    /**
     * The login did not complete.
     *
     */
    const val LOGIN_INCOMPLETE = 2200

    /**
     * The login failed.
     *
     */
    const val LOGIN_FAILURE = 2300

    /**
     * The given store is unknown.
     *
     */
    const val STORE_NOT_FOUND = 2400

    /**
     * There are too many terminals activated for the given store.
     *
     */
    const val TERMINALS_DEPLETED = 2500

    /**
     * The given terminal is unknown.
     *
     */
    const val TERMINAL_NOT_FOUND = 2550

    /**
     * Authentication is required.
     *
     */
    const val AUTHENTICATION_REQUIRED = 2900

    /**
     * Configuration of the terminal is required.
     *
     */
    const val CONFIGURATION_REQUIRED = 2950

    /**
     * The configuration of the terminal is no longer valid.
     *
     */
    const val CONFIGURATION_EXPIRED = 2960

}
