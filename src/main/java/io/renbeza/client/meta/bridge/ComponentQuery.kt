/*
 * Answers questions about this app's own activities, services and broadcast receivers through
 * PackageManager: whether a class can serve as such a component, whether it is enabled or
 * exported, and which components match an intent. The sealed base holds the shared logic and turns
 * a Class into a ComponentName in the application's package. Each subclass supplies the four
 * kind-specific lookups, choosing the API 33 flag-object overloads or the older int overloads by
 * SDK level, and create picks the subclass from a requested type. The enabled, exported and info
 * lookups swallow exceptions and answer false or null, while the type checks throw.
 */
package io.renbeza.client.meta.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.util.TypedValue
import androidx.annotation.RequiresApi
import io.renbeza.client.meta.util.AppContext
import io.renbeza.client.meta.util.packageManager
import io.renbeza.client.meta.util.packageInfo

@SuppressLint("QueryPermissionsNeeded")
@Suppress("DEPRECATION")
sealed class ComponentQuery<T>(val options: AppContext, val type: Class<T>) {

    /**
     * Subclasses return the components of their kind declared in the app's package info, or an
     * empty array when none are declared.
     */
    abstract fun getAllComponents(): Array<out ComponentInfo>
    abstract fun queryComponents(proto: Intent, flags: Int = PackageManager.MATCH_ALL): List<ResolveInfo>
    /**
     * Implementations throw when the component is unknown, so callers wanting null or false wrap
     * this call.
     */
    abstract fun loadComponentInfo(name: ComponentName, flags: Int = PackageManager.MATCH_ALL): ComponentInfo
    abstract fun toComponentInfo(info: ResolveInfo): ComponentInfo

    /**
     * The cast to C is unchecked because C is erased, so only lookup failures reach the catch and
     * turn into null.
     */
    fun <C : ComponentInfo> getComponentInfo(name: ComponentName): C? = try {
        loadComponentInfo(name) as C
    } catch (_: Exception) {
        null
    }

    /**
     * Wraps the int flags for the API 33 overloads that take flag objects; the value is widened to
     * long unchanged.
     */
    @RequiresApi(33)
    fun toComponentInfoFlags(flags: Int): PackageManager.ComponentInfoFlags {
        return PackageManager.ComponentInfoFlags.of(flags.toLong())
    }

    @RequiresApi(33)
    fun toResolveInfoFlags(flags: Int): PackageManager.ResolveInfoFlags {
        return PackageManager.ResolveInfoFlags.of(flags.toLong())
    }

    /**
     * Resolves attr in the theme, following references, and compares its string form to "true"
     * ignoring case; a null theme or an attribute that does not resolve gives def.
     */
    fun isAttributeTrue(theme: Resources.Theme?, attr: Int, def: Boolean): Boolean {
        if (theme != null) {
            val tv = TypedValue()
            if (theme.resolveAttribute(attr, tv, true)) {
                return "true".equals(tv.coerceToString().toString(), true)
            }
        }
        return def
    }

    /**
     * Passes type through when it is this query's base type or a subclass of it, and otherwise
     * throws naming both classes, such as a String class given to an Activity query.
     */
    fun <C : Class<*>> checkType(type: C): C {
        return if (isAssignableType(type))
            type
        else
            throw IllegalArgumentException(type.name + " !< " + this.type.name)
    }

    /**
     * Same rule as checkType, but the class is loaded by name first, so a name that cannot be
     * loaded also throws.
     */
    fun checkComponent(name: ComponentName): ComponentName {
        return if (isComponentClass(name))
            name
        else
            throw IllegalArgumentException(name.className + " !< " + type.name)
    }

    /**
     * An explicit enabled setting counts as enabled, and the default state defers to the
     * manifest's enabled flag for the matching component. Disabled states, a default with no
     * matching component, and any failure, including a name not of this query's type, all give
     * false.
     */
    fun isComponentEnabled(name: ComponentName): Boolean {
        try {
            val status = options.packageManager().getComponentEnabledSetting(checkComponent(name))
            when (status) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> return true
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> {
                    // default state: fall back to the enabled flag declared in the manifest
                    val shortClassName = name.className
                    // ComponentName.className is fully qualified, so it is compared against the
                    // fully qualified ComponentInfo.name.
                    for (info in getAllComponents()) {
                        if (shortClassName == info.name) {
                            return info.enabled
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * Writes a new state only when it differs from the current effective state, so a component
     * already enabled by default is not switched to an explicit enabled setting. DONT_KILL_APP
     * keeps the app process alive across the change. Failures are ignored, and the query is
     * returned for chaining.
     */
    fun setComponentEnabled(name: ComponentName, enable: Boolean): ComponentQuery<T> {
        try {
            if (enable != isComponentEnabled(name)) {
                val newStatus: Int = if (enable) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                options.packageManager().setComponentEnabledSetting(name, newStatus, PackageManager.DONT_KILL_APP)
                // Logging happens only when the AppContext carries a log, and uses this query's
                // label and the short class name.
                options.log?.let { log ->
                    log.log(Log.INFO, "%s %s: %s", if (enable) "__7389d984305a29acda975fcb86002f5d__" else "__01e0cd788b18f7e84e56ddb815f56650__", this@ComponentQuery, name.shortClassName)
                }
            }
        } catch (_: Exception) {
        }
        return this
    }

    /**
     * A type that is not of this query's kind throws from toComponentName before the enabled check
     * runs.
     */
    fun matchesType(type: Class<out T>): Boolean {
        val name: ComponentName = toComponentName(type)
        return isComponentEnabled(name)
    }

    /**
     * Reads the exported flag from the loaded info; an unknown component gives false.
     */
    fun isExportedComponent(name: ComponentName): Boolean {
        try {
            val info = loadComponentInfo(name)
            return info.exported
        } catch (_: Exception) {
            return false
        }
    }

    fun <C : ComponentInfo> getComponentInfo(type: Class<out T>): C? {
        return getComponentInfo(toComponentName(type))
    }

    /**
     * A class that the class loader cannot find gives false instead of throwing.
     */
    fun isComponentClass(name: ComponentName): Boolean {
        return try {
            val componentClass = Class.forName(name.className)
            this.type.isAssignableFrom(componentClass)
        } catch (_: Exception) {
            false
        }
    }

    fun isExportedType(type: Class<out T>): Boolean {
        return isExportedComponent(toComponentName(type))
    }

    fun isAssignableType(type: Class<*>): Boolean {
        return this.type.isAssignableFrom(type)
    }

    /**
     * The component is always placed in the application's own package; for example, type pkg.Main
     * in package pkg gives ComponentName(pkg, pkg.Main).
     */
    fun toComponentName(type: Class<out T>): ComponentName {
        return ComponentName(options.getApplication().packageName, checkType(type).name)
    }

    /**
     * Follows the rules of setComponentEnabled, but throws first when the type is not of this
     * query's kind.
     */
    fun setTypeEnabled(type: Class<out T>, enable: Boolean) = setComponentEnabled(toComponentName(type), enable)

    /**
     * Labels used in the enable/disable log line; the when needs no else branch because the class
     * is sealed.
     */
    override fun toString(): String = when(this) {
        is ActivityQuery -> "__d375323a0e401902db838e47d492c957__"
        is ReceiverQuery -> "__b932cd577138c9478de1c9c42de24a10__"
        is ServiceQuery -> "__21623e537fa14298089936549f8b590e__"
    }

    class ServiceQuery(options: AppContext) : ComponentQuery<Service>(options, Service::class.java) {

        override fun getAllComponents(): Array<out ServiceInfo> {
            // Only services are requested, and the array is null when the manifest declares none,
            // hence the empty fallback.
            val info = options.getApplication().packageInfo(PackageManager.GET_SERVICES)
            return info.services ?: emptyArray()
        }

        override fun loadComponentInfo(name: ComponentName, flags: Int): ServiceInfo {
            val manager = options.packageManager()
            // TIRAMISU is API 33, the level the flag-object helpers require.
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.getServiceInfo(name, toComponentInfoFlags(flags))
            } else {
                @Suppress("DEPRECATION")
                manager.getServiceInfo(name, flags)
            }
        }

        override fun queryComponents(proto: Intent, flags: Int): List<ResolveInfo> {
            val manager = options.packageManager()
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.queryIntentServices(proto, toResolveInfoFlags(flags))
            } else {
                @Suppress("DEPRECATION")
                manager.queryIntentServices(proto, flags)
            }
        }

        override fun toComponentInfo(info: ResolveInfo): ServiceInfo = info.serviceInfo
        fun toServiceInfo(info: ResolveInfo): ServiceInfo = info.serviceInfo

    }

    /**
     * PackageManager describes receivers with ActivityInfo, so this subclass returns that type
     * throughout.
     */
    class ReceiverQuery(options: AppContext) : ComponentQuery<BroadcastReceiver>(options, BroadcastReceiver::class.java) {

        override fun getAllComponents(): Array<out ActivityInfo> {
            val info = options.getApplication().packageInfo(PackageManager.GET_RECEIVERS)
            return info.receivers ?: emptyArray()
        }

        override fun loadComponentInfo(name: ComponentName, flags: Int): ActivityInfo {
            val manager = options.packageManager()
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.getReceiverInfo(name, toComponentInfoFlags(flags))
            } else {
                @Suppress("DEPRECATION")
                manager.getReceiverInfo(name, flags)
            }
        }

        override fun queryComponents(proto: Intent, flags: Int): List<ResolveInfo> {
            val manager = options.packageManager()
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.queryBroadcastReceivers(proto, toResolveInfoFlags(flags))
            } else {
                @Suppress("DEPRECATION")
                manager.queryBroadcastReceivers(proto, flags)
            }
        }

        /**
         * For receivers, a ResolveInfo carries its details in activityInfo, as there is no
         * receiver-specific field.
         */
        override fun toComponentInfo(info: ResolveInfo): ActivityInfo = info.activityInfo
        fun toReceiverInfo(info: ResolveInfo): ActivityInfo = info.activityInfo

    }

    class ActivityQuery(options: AppContext) : ComponentQuery<Activity>(options, Activity::class.java) {

        override fun getAllComponents(): Array<out ActivityInfo> {
            val info = options.getApplication().packageInfo(PackageManager.GET_ACTIVITIES)
            return info.activities ?: emptyArray()
        }

        override fun loadComponentInfo(name: ComponentName, flags: Int): ActivityInfo {
            val manager = options.packageManager()
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.getActivityInfo(name, toComponentInfoFlags(flags))
            } else {
                @Suppress("DEPRECATION")
                manager.getActivityInfo(name, flags)
            }
        }

        override fun queryComponents(proto: Intent, flags: Int): List<ResolveInfo> {
            val manager = options.packageManager()
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.queryIntentActivities(proto, toResolveInfoFlags(flags))
            } else {
                @Suppress("DEPRECATION")
                manager.queryIntentActivities(proto, flags)
            }
        }

        /**
         * An activity whose info cannot be loaded counts as no-display. A declared theme of
         * Theme_NoDisplay answers true at once. Any other theme is applied to a separate package
         * context and its windowNoDisplay attribute decides, defaulting to false, while a failure
         * building that context gives false.
         */
        fun isNoDisplayActivity(name: ComponentName): Boolean {
            val info = try {
                loadComponentInfo(name)
            } catch (_: Exception) {
                return true
            }
            val context: Context = options.getApplication()
            if (info.themeResource == android.R.style.Theme_NoDisplay) {
                return true
            }
            try {
                // Applying the theme to a new package context leaves the application context's own
                // theme unchanged.
                val themed = context.createPackageContext(context.packageName, 0)
                themed.setTheme(info.themeResource)
                return isAttributeTrue(themed.theme, android.R.attr.windowNoDisplay, false)
            } catch (_: Exception) {
                return false
            }
        }

        /**
         * Throws when the type is not an Activity subclass, because toComponentName checks it
         * first.
         */
        fun isNoDisplayActivityType(type: Class<out Activity>) = isNoDisplayActivity(toComponentName(type))

        override fun toComponentInfo(info: ResolveInfo): ActivityInfo = info.activityInfo
        fun toActivityInfo(info: ResolveInfo): ActivityInfo = info.activityInfo

    }

    companion object {

        /**
         * Checks Service first, then Activity, then BroadcastReceiver, so a type matches through
         * its base class; a subclass of Activity, for example, yields ActivityQuery. The result is
         * cast unchecked to whatever C the caller names, so naming the wrong subclass fails only
         * where the result is used. Any other type throws with its name.
         */
        fun <T, C : ComponentQuery<T>> create(options: AppContext, type: Class<T>): C {

            @Suppress("UNCHECKED_CAST")
            return if (Service::class.java.isAssignableFrom(type)) {
                ServiceQuery(options) as C
            } else if (Activity::class.java.isAssignableFrom(type)) {
                ActivityQuery(options) as C
            } else if (BroadcastReceiver::class.java.isAssignableFrom(type)) {
                ReceiverQuery(options) as C
            } else {
                throw IllegalArgumentException(type.name)
            }

        }

    }

}
