/*
 * Defines the fixed string keys under which extras are put into and read from intents exchanged
 * between apps.
 */
package com.pridalia.nexo.common

object App2AppIntentExtras {

    const val CLIENT_PACKAGE = "CLIENT_PACKAGE"
    const val PAYLOAD = "PAYLOAD"
    const val ERROR = "ERROR"
    const val SHA256 = "SHA256"

    const val PROVISION_PAYLOAD = "PROVISION_PAYLOAD"

    const val PROVISION_RESULT = "PROVISION_RESULT"

    const val TRANSACTION_COMPLETE = "TRANSACTION_COMPLETE"
    const val REVERSAL_ERROR = "REVERSAL_ERROR"

}
