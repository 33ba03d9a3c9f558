/*
 * Declares the launch action and the entry points that send it through a ConfigManager. Every
 * overload ends in the full call. The full call wraps the action string, callback and request code
 * in a LaunchRenbezaCallRequest. It hands that object to sendActionRequest along with an options
 * hook. The hook copies the optional locale and POS data onto the RequestOptions, while the action
 * string travels inside the request object. The Boolean from sendActionRequest goes straight back
 * to the caller, and the launch outcome reaches the callback through LaunchRenbezaCallRequest.
 */
package io.renbeza.client.config

import android.os.PersistableBundle
import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.RequestOptions
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle.sendActionRequest
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Launches Renbeza.
 */
@Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
interface LaunchRenbeza : ConfigAction<Boolean> {

    /**
     * Read by LaunchRenbezaCallRequest's toString, which adds it to the log message only when it
     * is non-null; every overload that omits it passes null.
     */
    val action: String?

    companion object Caller : Action.Caller {

        /**
         * Launches Renbeza.
         *
         * @param locale app locale to set on the request, if any
         * @param posData POS data to set on the request, if any
         * @param callback receives the call result
         * @see CallerCallback
         */
        @JvmStatic
        @AnyThread
        @Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
        fun call(manager: ConfigManager, locale: Locale? = null, action: String? = null, posData: PersistableBundle? = null, requestCode: Long? = null, @HandledThread callback: CallerCallback<Boolean>): Boolean {
            // requestCode goes both to sendActionRequest and to the request object, which uses its
            // copy only in toString. Locale and posData are not stored in the request object; the
            // lambda captures them and applies them to the options.
            return manager.sendActionRequest(
                requestCode,
                LaunchRenbezaCallRequest(action, callback, requestCode),
                RequestHandlerOnRequestOptions { request, options ->
                    applyOptions(locale, posData, request, options)
                }
            )
        }

        //
        // call variants
        //

        @JvmStatic
        @AnyThread
        @Require(privileges = [ Privileges.LOGIN, Privileges.CONFIG ])
        fun call(manager: ConfigManager, @HandledThread callback: CallerCallback<Boolean>): Boolean = call(manager, null, null, null, null, callback = callback)

        // Through @JvmStatic, Java sees only the full signature, because Kotlin default arguments
        // are not exposed to Java without @JvmOverloads. These overloads give Java the shorter
        // forms, each filling the omitted arguments with null.
        @JvmStatic
        @AnyThread
        @Require(privileges = [ Privileges.LOGIN, Privileges.CONFIG ])
        fun call(manager: ConfigManager, locale: Locale?, @HandledThread callback: CallerCallback<Boolean>): Boolean = call(manager, locale, null, null, null, callback = callback)

        // Locale, action and POS data without a request code.
        @JvmStatic
        @AnyThread
        @Require(privileges = [ Privileges.LOGIN, Privileges.CONFIG ])
        fun call(manager: ConfigManager, locale: Locale?, action: String?, posData: PersistableBundle?, @HandledThread callback: CallerCallback<Boolean>): Boolean = call(manager, locale, action, posData, null, callback = callback)

        // Locale and action only, so posData is null.
        @JvmStatic
        @AnyThread
        @Require(privileges = [ Privileges.LOGIN, Privileges.CONFIG ])
        fun call(manager: ConfigManager, locale: Locale?, action: String?, @HandledThread callback: CallerCallback<Boolean>): Boolean = call(manager, locale, action, null, null, callback = callback)

        // An option is left untouched when its argument is null, so a null locale keeps whatever
        // appLocale the options already hold rather than clearing it.
        private fun applyOptions(locale: Locale?, posData: PersistableBundle?, request: Request, options: RequestOptions) {
            if (locale != null)
                options.appLocale = locale
            if (posData != null)
                options.posData = posData
        }

    }
}
