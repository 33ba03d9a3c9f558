/*
 * Declares the login-at action and its worker-thread entry points. Each overload ends in the full
 * call, which builds a LoginAtRenbezaCallRequest carrying force, callback and request code. It
 * sends that object with sendRequest together with the process flag and returns the Request that
 * sendRequest yields, which may be null. An options hook sets the app locale only when one is
 * given. No POS data or action string is involved, unlike the launch action.
 */
package io.renbeza.client.config

import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestOptions
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle.sendRequest
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Requires only LOGIN, whereas the launch action also requires CONFIG.
 */
@Require(privileges = [ Privileges.LOGIN ])
interface LoginAtRenbeza : ConfigAction<Boolean>, MustRemainInBackground<Boolean> {
    /**
     * Carried by LoginAtRenbezaCallRequest; it is false in every overload that omits it, and that
     * class leaves it out of its log message.
     */
    val force: Boolean

    companion object Caller : Action.Caller {

        /**
         * Logs in at Renbeza.
         *
         * @param force whether to force the login; defaults to `false`
         * @param callback receives the call result
         * @see LoginAtRenbezaCallRequest
         * @see CallerCallback
         */
        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, force: Boolean = false, locale: Locale? = null, process: Boolean? = true, requestCode: Long? = null, @HandledThread callback: CallerCallback<Boolean>): Request? = manager.sendRequest(requestCode, process, LoginAtRenbezaCallRequest(force, callback, requestCode), options = { request, options ->
            applyLocale(locale, request, options)
        })

        //
        // call variants
        //

        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, force = false, locale = null, process = true, requestCode = null, callback = callback)

        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, force: Boolean, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, force = force, locale = null, process = true, requestCode = null, callback = callback)

        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, force: Boolean, locale: Locale?, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, force = force, locale = locale, process = true, requestCode = null, callback = callback)

        /**
         * The only short form that lets a caller pass process, including null; the other short
         * forms fix it to true.
         */
        @JvmStatic
        @WorkerThread
        @Require(privileges = [ Privileges.LOGIN ])
        fun call(manager: ConfigManager, force: Boolean, locale: Locale?, process: Boolean?, @HandledThread callback: CallerCallback<Boolean>): Request? = call(manager, force = force, locale = locale, process = process, requestCode = null, callback = callback)

        //
        // helpers
        //

        private fun applyLocale(locale: Locale?, request: Request, options: RequestOptions) {
            // A null locale leaves the options' existing appLocale in place.
            if (locale != null) {
                options.appLocale = locale
            }
        }

    }
}
