/*
 * Describes what to bind to and how: a BindRequest supplies a function that yields the Intents to
 * bind, plus a timeout, bind flags and a name, and it also serves as an AppContext by forwarding
 * application and logging. The single-intent and service-class factories wrap their Intent in a
 * list and pass it through createFromIntents to ListBindRequest. createFromResolver instead asks a
 * ServiceRouter for intents each time they are requested. Both implementations read the delegate's
 * Application and Log2 once, at construction.
 */
package io.renbeza.client.meta.connection

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import io.renbeza.client.meta.bridge.ServiceRouter
import io.renbeza.client.meta.logging2.Log2
import io.renbeza.client.meta.util.AppContext
import io.renbeza.client.meta.util.describeWithArgs

interface BindRequest : AppContext {

    /**
     * The argument matters only for resolver-backed requests, where it is passed to
     * ServiceRouter.createIntents. List-backed requests ignore it and return the same list.
     */
    val intents: (Any?) -> List<Intent>

    fun toClassName(componentName: ComponentName): String = componentName.className

    fun toString(intent: Intent): String = intent.toString()

    /**
     * Every factory defaults this to AppDefaults.TIMEOUT_MILLIS.
     */
    val bindTimeout: Long

    /**
     * Every factory defaults this to 0.
     */
    val bindFlags: Int

    val name: String

    companion object {

        fun createForServiceClass(
            name: String? = null,
            delegate: AppContext,
            type: Class<out Service>,
            bindTimeout: Long = AppDefaults.TIMEOUT_MILLIS,
            bindFlags: Int = 0
        ) = createForIntent(
            name = name,
            delegate = delegate,
            bindTimeout = bindTimeout,
            bindFlags = bindFlags,
            intent = Intent(delegate.getApplication(), type).apply {
                // Class.name gives the fully qualified class name, so the explicit intent also
                // carries that name as its action.
                action = type.name
            }
        )

        /**
         * Wraps the intent in a one-element list.
         */
        fun createForIntent(
            name: String? = null,
            delegate: AppContext,
            intent: Intent,
            bindTimeout: Long = AppDefaults.TIMEOUT_MILLIS,
            bindFlags: Int = 0
        ): BindRequest = createFromIntents(
            name = name,
            delegate = delegate,
            bindTimeout = bindTimeout,
            bindFlags = bindFlags,
            intents = arrayListOf(intent)
        )

        /**
         * The list is kept by reference, not copied, so later changes to a mutable list appear in
         * what intents returns.
         */
        fun createFromIntents(
            name: String? = null,
            delegate: AppContext,
            intents: List<Intent>,
            bindTimeout: Long = AppDefaults.TIMEOUT_MILLIS,
            bindFlags: Int = 0
        ): BindRequest = ListBindRequest(
            delegate = delegate,
            name = name,
            bindTimeout = bindTimeout,
            bindFlags = bindFlags,
            intents = intents
        )

        /**
         * The resolver builds the intents on each invocation, so separate bind attempts may get
         * different lists.
         */
        fun createFromResolver(
            name: String? = null,
            delegate: AppContext,
            resolver: ServiceRouter<Service>,
            bindTimeout: Long = AppDefaults.TIMEOUT_MILLIS,
            bindFlags: Int = 0
        ): BindRequest = ResolverBindRequest(
            delegate = delegate,
            name = name,
            bindTimeout = bindTimeout,
            bindFlags = bindFlags,
            resolver = resolver
        )

        private class ListBindRequest(
            delegate: AppContext,
            name: String?,
            override val bindTimeout: Long,
            override val bindFlags: Int,
            intents: List<Intent>
        ) : BindRequest {
            // Read once from the delegate, so later changes on the delegate are not reflected
            // here.
            private val application: Application = delegate.getApplication()
            override val log: Log2 = delegate.log

            override fun getApplication(): Application = application

            // The tag, value and level lookups forward to the captured log, so the request logs
            // under the delegate's identity.
            override val tag: String get() = log.tag

            override val value: Int get() = log.value

            override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)
            override val intents: (Any?) -> List<Intent> = { intents }
            // Without a given name, this uses the part of the delegate's log tag after the last
            // separator. For example, tag "a:b:Svc" with separator ":" gives "Svc". A tag that
            // contains no separator is used whole.
            override val name: String = name ?: delegate.log.tag.substringAfterLast(log.delegate.options.separator)

            override fun toString(): String = describeWithArgs(this, arrayOf(name))
        }

        /**
         * Same delegation and naming as ListBindRequest; only the source of intents differs.
         */
        private class ResolverBindRequest(
            delegate: AppContext,
            name: String?,
            override val bindTimeout: Long,
            override val bindFlags: Int,
            resolver: ServiceRouter<Service>
        ) : BindRequest {
            private val application: Application = delegate.getApplication()
            override val log: Log2 = delegate.log

            override fun getApplication(): Application = application

            override val tag: String get() = log.tag

            override val value: Int get() = log.value

            override fun getLogAtLevel(level: Int?): Log2? = log.getLogAtLevel(level)
            override val intents: (Any?) -> List<Intent> = { resolver.createIntents(it) }
            override val name: String = name ?: delegate.log.tag.substringAfterLast(log.delegate.options.separator)

            override fun toString(): String = describeWithArgs(this, arrayOf(name))
        }

    }

}
