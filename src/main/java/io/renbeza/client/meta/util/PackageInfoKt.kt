/*
 * Extension helpers reach package metadata, the package manager and resources through the
 * Application held by an AppContext. packageInfo picks the PackageInfoFlags overload on API 33
 * (TIRAMISU) and newer, and the int overload on older releases. packageInfoOf and getCode build on
 * it, and getCode turns a missing package into null.
 */
package io.renbeza.client.meta.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PackageInfoFlags
import android.content.res.Resources
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import androidx.annotation.StringRes

//
// package info
//


@Suppress("unused")
val AppContext.applicationInfo: ApplicationInfo get() = getApplication().applicationInfo

@Throws(PackageManager.NameNotFoundException::class)
fun Context.packageInfo(flags: Int = 0): PackageInfo = if (SDK_INT >= TIRAMISU) {
    // Widens the int flags to long because PackageInfoFlags.of takes a long.
    packageManager.getPackageInfo(packageName, PackageInfoFlags.of(flags.toLong()))
} else {
    packageManager.getPackageInfo(packageName, flags)
}

@Throws(PackageManager.NameNotFoundException::class)
fun AppContext.packageInfoOf(flags: Int = 0): PackageInfo = getApplication().packageInfo(flags)

/**
 * The version code of the application package, or null if the package cannot be found.
 */
@Suppress("DEPRECATION")
fun getCode(context: AppContext): Int? = try {
    // Uses the default flags of 0; versionCode is the deprecated int field, hence the suppression.
    context.packageInfoOf().versionCode
} catch (e: PackageManager.NameNotFoundException) {
    null
}

//
// package manager
//

val AppContext.packageName: String get() = getApplication().packageName

fun AppContext.packageManager(): PackageManager = getApplication().packageManager

fun AppContext.resources(): Resources = getApplication().resources


//
// resources
//


@Suppress("unused")
fun Resources.getString(@StringRes id: Int, vararg args: Any?): String = getString(id, *args)
