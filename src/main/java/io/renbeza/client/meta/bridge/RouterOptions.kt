package io.renbeza.client.meta.bridge

import android.app.Application
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.ClientRegistry
import io.renbeza.client.meta.util.describeWithArgs

/**
 * Defines several router options.
 */
interface RouterOptions : ClientRegistry {
    val isExternal: Boolean
    val remoteNames: List<PackageTarget>?
    val isVerbose: Boolean

    companion object Factory{
        fun create(options: ClientRegistry, external: Boolean, verbose: Boolean = false, vararg remoteNames: PackageTarget): RouterOptions {
            return RouterOptionsImpl(options, external, verbose, remoteNames)
        }

        /**
         * Copies the application and log once at construction, so later changes on the source
         * registry are not seen.
         */
        class RouterOptionsImpl(
            options: ClientRegistry,
            override val isExternal: Boolean,
            override val isVerbose: Boolean,
            remoteNames: Array<out PackageTarget>)
            : RouterOptions {
            override val application2: Application = options.application2
            override val log: Log2 = options.log
            /**
             * No remote names become null rather than an empty list, which ServiceRouter treats as
             * the wildcard.
             */
            override val remoteNames = if (remoteNames.isEmpty()) null else remoteNames.toList()

            override fun toString() = describeWithArgs(emptyArray())
        }
    }
}
