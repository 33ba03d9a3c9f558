/*
 * Reports a failed conversion of a retailer message: it keeps the caller's text in rawMessage,
 * returns a prefixed detailedMessage from message, and can chain the underlying cause.
 */
package com.pridalia.nexo.retailernetwork.model.exception

class RetailerParsingException : IllegalArgumentException {

    @JvmField
    val rawMessage: String

    @JvmField
    val detailedMessage: String

    override val message: String
        get() = detailedMessage

    constructor(cause: Throwable, _message: String) : this(_message) {
        initCause(cause)
    }

    constructor(_message: String) : super(_message) {
        this.rawMessage = _message
        this.detailedMessage = "Exception during (de)serialization of retailer message. Details: $_message"
    }


}
