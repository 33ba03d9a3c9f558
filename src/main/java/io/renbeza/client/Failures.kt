package io.renbeza.client

/** Status codes.
 * */
@Suppress("MemberVisibilityCanBePrivate", "unused")
object Failures {

    /** [Failure](Failure#code) code of an unknown error.
     * */
    const val UNKNOWN_ERROR = 1

    /** [Failure](Failure#code) code of an invalid Android version.
     */
    const val INVALID_ANDROID_VERSION = 10

    /** [Failure](Failure#code) code of a pre-existing [client][Client] when it should not be the case.
     * */
    const val CLIENT_EXISTS = 100

    /** [Failure](Failure#code) code of a non-existing [client][Client] when it should be the case.
     * */
    const val CLIENT_DOES_NOT_EXIST = 110

    /** [Failure](Failure#code) code of an invalid integrator.
     * */
    const val CLIENT_INVALID_INTEGRATOR = 120

    /** [Failure](Failure#code) code of an [client][Client] that is quarantined.
     * */
    const val QUARANTINED = 250

    /** [Failure](Failure#code) code of an unsupported version.
     * */
    const val UNSUPPORTED_VERSION = 200

    /** [Failure](Failure#code) code of a missing request ID.
     * */
    const val NO_REQUEST_ID = 500

    /** [Failure](Failure#code) code of an attestation failure.
     * */
    const val ATTESTATION = 700

    /**
     * [Failure](Failure#code) code of an aborted request.
     */
    const val ABORTED = 800

    /**
     * [Failure](Failure#code) code of a cancelled request.
     */
    const val CANCELLED = 900

    /**
     * [Failure](Failure#code) code of a timeout request.
     * */
    const val TIMEOUT = 600

    /** [Failure](Failure#code) code of an absence of internet connectivity.
     * */
    const val NO_CONNECTIVITY = 540

    /** [Failure](Failure#code) code of a network communication failure.
     * */
    const val NETWORK = 550

    /** [Failure](Failure#code) code of insufficient privileges.
     * */
    const val INSUFFICIENT_PRIVILEGES = 300

    /** [Failure](Failure#code) code of an invalid usage.
     * */
    const val INVALID_USAGE = 310

    /** [Failure](Failure#code) code of an invalid thread invocation.
     * */
    const val INVALID_THREAD = 315

    /** [Failure](Failure#code) code of an invalid argument.
     * */
    const val INVALID_ARGUMENT = 320

    /** [Failure](Failure#code) code of an invalid stale client.
     * */
    const val INVALID_STALE = 330

    /** [Failure](Failure#code) code of no Renbeza app being installed.
     * */
    const val RENBEZA_NO_APP = 400

    /** [Failure](Failure#code) code of Renbeza not being ready.
     * */
    const val RENBEZA_NOT_READY = 420

    /** [Failure](Failure#code) code of Renbeza not being able to connect.
     * */
    const val RENBEZA_CANNOT_CONNECT = 410

    /** [Failure](Failure#code) code of a lost connection to Renbeza.
     * */
    const val RENBEZA_CONNECTION_LOST = 440

    /** [Failure](Failure#code) code of Renbeza being busy.
     * */
    const val RENBEZA_BUSY = 430

    /** [Failure](Failure#code) code of a Renbeza error.
     * */
    const val RENBEZA_ERROR = 450

    /** [Failure](Failure#code) code of a Renbeza module error.
     * */
    const val RENBEZA_ERROR_MODULE = 460

    /** [Failure](Failure#code) code of a Renbeza communication failure.
     * */
    const val RENBEZA_COMMUNICATION_ERROR = 470

    /** [Failure](Failure#code) code of a Renbeza connection failure.
     * */
    const val RENBEZA_CONNECTION_ERROR = 480

    /** [Failure](Failure#code) code of a Renbeza disconnect.
     * */
    const val RENBEZA_DISCONNECT = 490

    /** [Failure](Failure#code) code of a Renbeza maintenance in progress.
     * */
    const val RENBEZA_MAINTENANCE = 999
}
