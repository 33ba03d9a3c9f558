/*
 * Gathers an application, a logger and routing flags into one object: the factory wraps them in an
 * implementation that reads the application once and forwards tag, level value and per-level
 * lookups to the given log.
 */
package io.renbeza.client.meta.bridge

import android.app.Application
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.AppContext
import io.renbeza.client.meta.util.describeWithArgs

/**
 * Defines several router options.
 */
interface RouterOptions : AppContext {
    val isExternal: Boolean
    val remoteNames: List<PackageTarget>?
    val isVerbose: Boolean

    companion object Factory{
        fun create(options: AppContext, external: Boolean, verbose: Boolean = false, vararg remoteNames: PackageTarget): RouterOptions {
            return RouterOptionsImpl(options, external, verbose, remoteNames)
        }

        class RouterOptionsImpl(
            options: AppContext,
            override val isExternal: Boolean,
            override val isVerbose: Boolean,
            remoteNames: Array<out PackageTarget>)
            : RouterOptions {
            /**
             * Read once at construction, so later calls return this same application.
             */
            private val application: Application = options.getApplication()
            override val log: Log2 = options.log

            override fun getApplication(): Application = application

            override val tag: String get() = log.tag

            override val value: Int get() = log.value

            override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)
            /**
             * No names gives null rather than an empty list, which ServiceRouter treats like the
             * wildcard, matching any package.
             */
            override val remoteNames = if (remoteNames.isEmpty()) null else remoteNames.toList()

            override fun toString() = describeWithArgs(this, emptyArray<Any?>())
        }
    }
}
