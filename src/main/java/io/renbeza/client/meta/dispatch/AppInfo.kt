/*
 * Describes the host application and the SDK for the local tier, reading label, version, package
 * and installer from the Android package manager and exposing platform facts. Values that need
 * package manager lookups are lazy, so they are computed on first read rather than at
 * construction. The app name and app version are derived from each other, each removing the
 * other's text from itself. The SDK version text and version comparisons both come from one
 * Version object.
 */
package io.renbeza.client.meta.dispatch

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import io.renbeza.client.Tier
import io.renbeza.client.meta.util.Version
import io.renbeza.client.meta.util.createFromPatch
import io.renbeza.client.meta.util.createVersion
import io.renbeza.client.meta.util.formatVersion
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.LazyThreadSafetyMode.PUBLICATION
import io.renbeza.client.nullIfNotAvailable

/**
 * Application properties.
 */
internal class AppInfo(
    val application: Application,
    merchant: String?,
    appId: String?)
    : BaseDescriptor(Tier.LOCAL, merchant) {

    val applicationInfo: ApplicationInfo = application.applicationInfo

    override val appId: String? = appId.nullIfNotAvailable()

    override val appPackage: String = application.packageName

    /**
     * When the version is all digits the label is kept whole; otherwise the version text is
     * removed from it, so a label "Shop 2.1" with version "2.1" becomes "Shop " with its trailing
     * space kept.
     */
    private val appNameLazy = lazy(PUBLICATION) { loadAppVersion().let { v -> if (v.all { it.isDigit() }) loadAppName() else loadAppName().replace(v, "") } }
    /**
     * Mirror of the name rule: any occurrence of the label inside the version string is removed.
     */
    private val appVersionLazy = lazy(PUBLICATION) { loadAppVersion().replace(loadAppName(), "") }

    override val buildTime: Long = 1752149880874L

    override val appName: String
        get() = appNameLazy.value

    override val appVersion: String
        get() = appVersionLazy.value

    override val sdkName: String
        get() = "Renbeza AppSwitch SDK"

    override val sdkVersion: String
        get() = sdkVersionLazy.value

    override val sdk: String
        get() = "$sdkName: $sdkVersion"

    // System
    val sdkInt = Build.VERSION.SDK_INT
    val release = Build.VERSION.PREVIEW_SDK_INT == 0
    val targetSdk = applicationInfo.targetSdkVersion
    val minSdkVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) applicationInfo.minSdkVersion else null
    /**
     * A null minSdkVersion, as on platforms below N, is not in the range, so there only the first
     * two checks can make this true.
     */
    val legacySdk = sdkInt < 26 || targetSdk < 23 || minSdkVersion in Int.MIN_VALUE..22
    val kotlinVersion = KotlinVersion.CURRENT.toString()

    val installer: String
        get() = installerLazy.value

    private val installerLazy = lazy {
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            // Falls back to "N/A" when the platform reports no installing package.
            application.packageManager.getInstallSourceInfo(application.packageName).installingPackageName ?: "N/A"
        else
            application.packageManager.getInstallerPackageName(application.packageName) ?: "N/A"
    }

    val installerId: String?
        get() = installerIdLazy.value

    val sdkVersionInfo: Version
        get() = sdkVersionInfoLazy.value

    private val installerIdLazy = lazy(NONE) {
        application.androidId()
    }

    /**
     * Text form of the same Version object that sdkVersionAtLeast compares against, so the string
     * and the comparisons cannot disagree.
     */
    private val sdkVersionLazy = lazy(NONE) {
        sdkVersionInfoLazy.value.text
    }

    private val sdkVersionInfoLazy = lazy(PUBLICATION) {
        createVersion(1, 7, formatVersion("1", "release", false), build = 1)
    }

    /**
     * Label of the application, falling back to the non-localized label when blank.
     */
    private fun loadAppName(): String {
        val label = applicationInfo.loadLabel(application.packageManager)
        return (if (label.isBlank()) applicationInfo.nonLocalizedLabel else label).toString()
    }

    /**
     * Version name of the application, falling back to the version code when blank.
     */
    @Suppress("DEPRECATION")
    private fun loadAppVersion(): String {
        val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            application.packageManager.getPackageInfo(appPackage, PackageManager.PackageInfoFlags.of(256L))
        else
            application.packageManager.getPackageInfo(appPackage, 256)
        val versionName = packageInfo.versionName
        // A missing or blank version name falls through to the numeric version code, using the
        // long form from P onward.
        if (!versionName.isNullOrBlank()) {
            return versionName
        }
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode).toString()
    }

    override fun sdkVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        // Builds a Version from the three parts and relies on Version ordering, so the result is
        // true when the SDK version equals or exceeds it.
        return sdkVersionInfo >= createFromPatch(major, minor, patch)
    }

}
