/*
 * Follows the app's foreground state through activity lifecycle and component callbacks,
 * registered at construction and unregistered by clear. The last resumed activity is held weakly,
 * and the resumedAt/pausedAt timestamps decide resumedState. Each resume, and each departure of
 * the tracked activity, pushes the state to observers, which unsubscribe by returning true.
 */
package io.renbeza.client.meta.dispatch

import android.content.pm.PackageManager
import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.res.Configuration
import android.os.Bundle
import io.renbeza.client.meta.util.describeWithArgs
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * @suppress
 */
internal class ActivityTracker(
    private val client: ClientImpl
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, ClearableStat {

    private val clientOptions = client.clientOptions
    private val application = clientOptions.application
    /**
     * Callbacks get the resumed state (null when unknown), whether this is an unsubscribe notice,
     * and whether it is the initial call from addObserver.
     */
    private val observers = Collections.newSetFromMap<(resumed: Boolean?, unsubscribe: Boolean, initial: Boolean) -> Boolean>(ConcurrentHashMap())

    @Volatile private var activityRef: WeakReference<Activity>? = null
    @Volatile private var resumedAt: Long? = null
    /**
     * Set by the first resume or departure and not reset afterwards, even by clear.
     */
    @Volatile private var pausedAt: Long? = null

    override var disposed = false
        private set

    val activity: Activity? get() = activityRef?.get()
    val componentName: ComponentName? get() = activity?.componentName
    /**
     * Before any event the configured initial value is used; afterwards the app counts as resumed
     * while a tracked activity has not left.
     */
    val resumedState: Boolean? get() = if (pausedAt == null) clientOptions.resumed else resumedAt != null
    fun describeResumed(resumed: Boolean? = resumedState) = resumed?.let { if (it) "F" else "B" } ?: "?"

    init {
        application.registerActivityLifecycleCallbacks(this)
        application.registerComponentCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // pass
    }

    override fun onActivityDestroyed(activity: Activity) {
        onActivityLeft(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        onActivityLeft(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
        // On the very first event this also sets pausedAt, so resumedState stops using the
        // options.
        resumedAt = System.currentTimeMillis().also {
            if (pausedAt == null) {
                pausedAt = it
            }
        }
        notifyObservers()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // pass
    }

    override fun onActivityStarted(activity: Activity) {
        // pass
    }

    override fun onActivityStopped(activity: Activity) {
        onActivityLeft(activity)
    }

    override fun onConfigurationChanged(config: Configuration) {
        client.log?.let {
            if (it.isEnabledAt(android.util.Log.DEBUG)) {
                it.d("Configuration change: %s -> %s", config, client)
            }
        }
    }

    override fun onLowMemory() {
    }

    override fun onTrimMemory(level: Int) {
        val manager = client.clientManager
        // Only the complete trim level triggers, and only while nothing is processing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE && !manager.processing) {
            manager.logDisconnect("android", "trim-memory:$level")
        }
    }

    /**
     * Pause, stop and destroy all arrive here, so one activity comes up to three times; the first
     * call for the tracked activity clears it and notifies, and later calls return early because
     * pausedAt is set.
     */
    fun onActivityLeft(activity: Activity) {
        if (this.activity == activity) {
            activityRef?.clear()
            activityRef = null
            resumedAt = null
        } else if (pausedAt != null) {
            return
        } else {
            pausedAt = System.currentTimeMillis()
        }
        notifyObservers()
    }

    fun notifyObservers() {
        val resumed = resumedState

        // only log while the client was updated within the last 5 minutes
        val recentUpdate = client.clientManager.sinceLastUpdate(TimeUnit.MINUTES)?.let { recentUpdate -> recentUpdate < 5 } ?: true
        // A null elapsed time counts as recent; at 7 minutes nothing is logged, but observers are
        // still notified.
        client.log?.let { log ->
            if (recentUpdate && log.isEnabledAt(android.util.Log.DEBUG)) {
                log.d("Resumed change: '%s' -> %s: %s", describeResumed(resumed), activity, client)
            }
        }
        // Iterates a snapshot because observers may remove themselves during the loop.
        ArrayList(observers).forEach { notifyObserver(it, resumed, unsubscribe = false, expected = false) }
    }

    fun addObserver(callback: (resumed: Boolean?, unsubscribe: Boolean, initial: Boolean) -> Boolean): Boolean {
        // Registers the callback only when its initial call returns false; returns true exactly
        // when it stays registered.
        return !notifyObserver(callback, resumedState, unsubscribe = false, expected = true).also { if (!it) observers += callback }
    }

    fun notifyObserver(callback: (resumed: Boolean?, unsubscribe: Boolean, initial: Boolean) -> Boolean, resumed: Boolean?, unsubscribe: Boolean, expected: Boolean = false): Boolean {
        // On an unsubscribe notice the result is ignored and nothing is removed.
        return callback(resumed, unsubscribe, expected).also { if (it && !unsubscribe) removeObserver(callback) }
    }

    fun removeObserver(callback: (resumed: Boolean?, unsubscribe: Boolean, initial: Boolean) -> Boolean, emitUnsubscribeNotification: Boolean = false) {
        observers -= callback
        if (emitUnsubscribeNotification) notifyObserver(callback, resumedState, unsubscribe = true, expected = false)
    }

    /**
     * Observers are dropped without unsubscribe notices.
     */
    override fun clear(app: Boolean) {
        disposed = true
        resumedAt = null
        activityRef?.clear()
        activityRef = null
        observers.clear()

        application.unregisterActivityLifecycleCallbacks(this)
        application.unregisterComponentCallbacks(this)
    }

    /** Whether [component] names an activity of this device that can be started to resume the app. */
    fun isResolvable(component: ComponentName): Boolean = try {
        // A missing activity throws NameNotFoundException, mapped to false.
        application.packageManager.getActivityInfo(component, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    override fun toString() = describeWithArgs(this, arrayOf<Any?>(describeResumed(resumedState), resumedAt))

}
