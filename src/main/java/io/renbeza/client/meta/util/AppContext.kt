/*
 * Wraps an Application with a Log2: create returns a private implementation that hands back the
 * stored Application and forwards tag, value and per-level log lookups to that Log2.
 */
package io.renbeza.client.meta.util

import android.app.Application
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.logging2.Loggable

/**
 * Facility to access application context.
 */
interface AppContext : Loggable {

    fun getApplication() : Application
    /**
     * Null when the package manager cannot find this application's package.
     */
    fun getVersion() : Int? = getCode(this)

    companion object {

        fun create(application: Application, log: Log2) : AppContext = AppContextImpl(application, log);

        private class AppContextImpl(private val application: Application, override val log: Log2) : AppContext {
            override fun getApplication(): Application = application

            override val tag: String get() = log.tag

            override val value: Int get() = log.value

            override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)
        }
    }
}
