package io.renbeza.client.meta.dispatch

import java.util.Locale

class LocalizedMessage internal constructor(

        /**
         * The (textual) identifier presenting the message.
         */
        val messageCode: String,

        /**
         * The localized message.
         */
        val message: String,

        /**
         * The set locale, language.
         */
        val locale: Locale,

        /**
         * The set domain, scope.
         */
        val domain: String
){

    /**
     * Depends on messageCode only, so the same code in different locales or domains gives the same
     * hash.
     */
    fun codeHash(): Int = messageCode.hashCode()


    override fun toString() = "$messageCode - $message"

}

/** The name other files give [LocalizedMessage]. */
typealias ErrorInfo = LocalizedMessage
