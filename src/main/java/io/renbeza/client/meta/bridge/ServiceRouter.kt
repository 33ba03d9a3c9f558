package io.renbeza.client.meta.bridge

import android.Manifest
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import io.renbeza.client.meta.util.AppContext
import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.meta.util.packageName
import java.util.Collections
import java.util.LinkedHashSet
import java.util.LinkedList

/**
 * Routes package & component indirect invocations from this module's application to foreign package components by using intents.
 *
 * The components are located by the [ComponentQuery] created for the given type.
 *
 * @property[options] The container holding the application context and other settings.
 * @property resolver The component resolver.
 */
class ServiceRouter<T>(
    val options: RouterOptions,
    type: Class<T>? = null,
    private val factory: IntentFactory) {

    /**
     * The secondary constructor always builds non-external options, so createIntent never passes a
     * remote name to the factory and never filters out this application's own package.
     */
    constructor(options: AppContext, verbose: Boolean = false, type: Class<T>? = null, factory: IntentFactory, vararg remoteNames: PackageTarget)
        : this(RouterOptions.create(options, false, verbose, *remoteNames), type, factory)

    @Suppress("UNCHECKED_CAST")
    val resolver: ComponentQuery<T> = ComponentQuery.create(options, (type ?: Service::class.java) as Class<T>)

    // a wildcard among the remote names, or no remote names at all, means any package
    private val remoteNames: Set<PackageTarget> = (options.remoteNames?.let { LinkedHashSet(it) } ?: LinkedHashSet<PackageTarget>(1, 1.0f))
        .also {
            if (it.isNotEmpty()) {
                // A wildcard anywhere overrides every specific name, so the router queries once
                // for any package instead of once per name.
                if (WILDCARD in it) {
                    it.clear()
                    it.add(WILDCARD)
                }
            } else {
                it.add(WILDCARD)
            }
        }
        .let { Collections.unmodifiableSet(it) }

    /**
     * Creates an intent using the resolver and the factory.
     *
     * @return the intent, or null if the intent could not be created, or no package name or component could be found in order to target the intent.
     */
    fun createIntent(remoteName: PackageTarget, extra: Any?): Intent? {
        val log = options.log
        val isWildcard = WILDCARD == remoteName

        val intent = try {
            // Only external, non-wildcard routing hands the remote name to the factory; otherwise
            // the factory receives null.
            val componentName = if (options.isExternal && !isWildcard) remoteName else null
            factory.createIntent(options, componentName, extra) ?: run {
                log.log(Log.WARN, "__50f3082a2331e05893cd33ac2996e1fb61e716753aab76dfddc80ef654aff492b8999832f531588cd34408642c3ffe62__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", resolver, this)
                return null
            }
        } catch (ex: Exception) {
            log.log(Log.ERROR, ex, "__75e72fe63976713e45ad355a7947c0ede7c8f706c348a84952d54c43e379f805__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", resolver, this)
            return null
        }

        // A specific target narrows the intent: the explicit component keeps its class but moves
        // to the remote package, otherwise only the package is set.
        if (!isWildcard) {
            val component = intent.component
            if(component == null) {
                intent.`package` = remoteName.name
            } else {
                intent.component = ComponentName(remoteName.name, component.className)
            }
        }

        val packageName = options.packageName
        val intents = resolver
                .queryComponents(intent, 0)
                .mapNotNullTo(LinkedList()) queryComponents@ { result ->
                    val resolvedPackageName = resolver
                            .toComponentInfo(result)
                            .packageName

                    // Resolved components in this application's own package are dropped only when
                    // routing externally.
                    if(options.isExternal && packageName == resolvedPackageName) {
                        return@queryComponents null // never bind to ourselves
                    }

                    // Each copy is pinned to the package that resolved it, so a later bind goes to
                    // that package.
                    Intent(intent).setPackage(resolvedPackageName)
                }

        if (intents.isEmpty()) {
            log.trace(options.isVerbose) {
                if (isWildcard) log.event("__dddcd807324bc44cf8337e72e4d1c776b4c50b0c69cab492882718220cf87662__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", resolver, this@ServiceRouter)
                else log.event("__2cf04c824192a9cfdefdcc9aeb1efd4a__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", resolver, remoteName)
            }
            return null
        }

        // When several packages match, the first one returned by the query wins and the rest are
        // only logged.
        val intent2 = intents[0] // default to the first of the list

        log.debug(options.isVerbose) {
            if (intents.size == 1) log.event("__beff9b1ebb846ea14b9b46df75472c67__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s", resolver, intent2.`package`, this@ServiceRouter)
            else log.event("__432e842d0dcdd01c0b7de7ed727075d8__%s__dcb66eac7f7eac5bc9eb7d688f6a21f2dee9dbca99194ac7bff98293cd41135d__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", resolver, intent2.`package`, intents, this@ServiceRouter)
        }

        return intent2
    }

    /**
     * Creates an intent for each of the remote names, skipping those that could not be created.
     */
    fun createIntents(extra: Any? = null): LinkedList<Intent> {
        val intents = LinkedList<Intent>()
        for (remoteName in remoteNames) {
            val intent = createIntent(remoteName, extra) ?: continue
            intents.add(intent)
        }

        // An empty result on API 30+ without QUERY_ALL_PACKAGES may come from package visibility
        // filtering rather than absent services, so it is logged as a warning.
        if (intents.isEmpty() && needsPackageVisibility()) {
            options.log.log(Log.WARN, "__2cf04c824192a9cfdefdcc9aeb1efd4a__%s__63daa963d76c0e2d1fb9ff4c5b1730301a80fb2ef85b9f3b4321fcce519ddb36edc1f08d281ac249af17054badd4347f__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    resolver,
                    if (options.isVerbose) remoteNames else "[${remoteNames.size}]",
                    this)
        }

        return intents
    }

    fun needsPackageVisibility() : Boolean {
        val application = options.getApplication()
        // Q is API 29, so this holds only for target SDK 30 or higher.
        return (application.applicationInfo.targetSdkVersion > Build.VERSION_CODES.Q // SDK 30+ only
                && application.checkSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) != PackageManager.PERMISSION_GRANTED
                ) // which does not grant the visibility to query all packages
    }

    /**
     * Evaluates needsPackageVisibility on each call, so it reads the application info and
     * permission state every time.
     */
    override fun toString() = describeWithArgs(this, arrayOf(options, resolver, options.remoteNames?.size, needsPackageVisibility()), options.remoteNames == null)
}
