/*
 * Maps an integrator's target apps by package name and builds, on first use, a service router
 * whose intents point at each app's io.renbeza.ServerService component. The router receives this
 * resolver as its IntentFactory, along with the remote names of the apps that match the configured
 * target. installedApps turns the router's intents back into target apps through appFor.
 */
package io.renbeza.client.meta.bundle2

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import androidx.annotation.AnyThread
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTarget.ANY
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.meta.bridge.IntentFactory
import io.renbeza.client.meta.bridge.PackageTarget
import io.renbeza.client.meta.bridge.RouterOptions
import io.renbeza.client.meta.bridge.ServiceRouter
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.util.AppContext
import io.renbeza.client.meta.util.describeWithArgs
import kotlin.LazyThreadSafetyMode.NONE
import io.renbeza.client.ifAvailable

/**
 * Resolves the target apps of the integrator and creates the intents
 * for their server service.
 */
internal class AppResolver (
    val client: ClientImpl,
    val target: RenbezaTarget = client.clientOptions.integrator.target
) : IntentFactory {

    val appsByPackage by lazy(NONE) {
        client.clientOptions.integrator.let { integrator ->
            val targetApps =
                integrator.targetApps
                    ?: targetAppsForLabel(integrator.label)
            // Nulls are dropped, and a repeated package name keeps its last entry. The default
            // list for a label puts all six entries under one package, so only the PRODUCTION app
            // remains.
            targetApps.filterNotNull().associateBy { it.packageName }
        }
    }

    /**
     * External options, so the router hands each target app's name to createIntent; sample apps
     * make the router verbose.
     */
    val service: ServiceRouter<Service> by lazy {
        val options = RouterOptions.create(
            AppContext.create(client.clientOptions.application, client.log + "msg"),
            true,
            includeSamples,
            *remoteNames()
        )
        ServiceRouter(options, Service::class.java, this)
    }

    override fun createIntent(options: RouterOptions, name: PackageTarget?, arg: Any?): Intent {
        return Intent().apply {
            // A null name leaves the component unset.
            this.component = name?.toComponentName()
        }
    }

    fun appFor(componentName: ComponentName): RenbezaTargetApp =
        appFor(componentName.packageName)

    /**
     * An unknown package yields a new app with target ANY, and that app is not stored in the map.
     */
    fun appFor(packageName: String) =
        appsByPackage[packageName] ?: RenbezaTargetApp(packageName, ANY)

    fun remoteNames() =
        when (target) {
            // ANY keeps every app; any other target keeps only apps with that exact target.
            ANY -> appsByPackage.values
            else -> appsByPackage.values.filter { it.target == target }
        }.map { it.toRemoteName }.toTypedArray()

    @AnyThread
    fun installedApps() = service.createIntents().mapNotNull { intent ->
        (intent.`package`).ifAvailable() { appFor(it) }
    }.toSet()

    override fun toString() =
        describeWithArgs(appsByPackage.size, appsByPackage.values.groupBy { it.target }.keys)
}
