package io.renbeza.client.meta.bundle2

import android.content.ComponentName
import io.renbeza.client.RenbezaTarget.ANY
import io.renbeza.client.RenbezaTarget.PRODUCTION
import io.renbeza.client.RenbezaTarget.SANDBOX
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Integrator
import io.renbeza.client.meta.bridge.PackageTarget

/** Resolves the app name from the target apps and label of the integrator. */
internal fun Integrator.resolveAppName() =
    resolveVariantName(targetApps?.filterNotNull(), label)

internal val includeSamples = false

/**
 * The default target apps for [label],
 * used if [Integrator.targetApps] is null.
 */
internal fun targetAppsForLabel(label: String? = null) =
    targetAppsFor(label)

/**
 * Resolves the app name `renbeza@<variant>-client` from [label] or,
 * without a label, from the package names of [ownTargetApps].
 *
 * A trailing `client` and trailing minus signs are dropped from the variant.
 * Without a variant, for `renbeza` and for the variants of the default target apps
 * the name is `renbeza@client`.
 */
@PublishedApi
internal fun resolveVariantName(
    ownTargetApps: List<RenbezaTargetApp>?,
    label: String? = null
): String {
    // An explicit label wins; package names are consulted only when no label is given.
    var result: String? = label
    if (result == null) {
        // Try to extract the last segment shared by the package names,
        // e.g. io.renbeza.123 -> '123'

        result = (
            ownTargetApps
                ?.filter { it.target == PRODUCTION }
                ?.map { it.packageName }
                .lastCommonSegment()
            ?: (
                ownTargetApps
                    ?.map { it.packageName }
                    .lastCommonSegment())
            )
    }

    // Order matters: a result equal to a default variant is cleared before the client suffix is
    // stripped, so "dev" gives "renbeza@client" while "devclient" gives "renbeza@dev-client".
    if (result == "renbeza") result = null
    if (targetAppsFor(label).any { it.variant == result }) result = null
    // E.g. "acme-client" drops to "acme-", then the trailing minus is removed below.
    if (result?.endsWith(CLIENT_SUFFIX) == true) result = result.dropLast(CLIENT_SUFFIX.length)
    result = result?.dropLastWhile { it == '-' }

    // A variant that is only minus signs or blank falls back to the plain client name.
    if (result.isNullOrBlank())
        return "renbeza@client"
    else
        return "renbeza@$result-$CLIENT_SUFFIX"
}

private fun targetAppsFor(label: String?): List<RenbezaTargetApp> {
    // With label "acme" every entry uses package "io.renbeza.acme"; without one, "io.renbeza".
    val packageName = if (label == null) "io.renbeza" else "io.renbeza.$label"
    // Sample apps are only ever added for the unlabelled defaults, and only when includeSamples is
    // set.
    val withSamples = if (label == null) includeSamples else false
    return listOfNotNull(
        // sdk sample
        if (withSamples) RenbezaTargetApp("io.renbeza", ANY, "softpaysdk") else null,
        if (withSamples) RenbezaTargetApp("io.renbeza", ANY, "sdk.sample.dev") else null,
        // renbeza stuff
        RenbezaTargetApp(packageName, ANY, "dev"),
        RenbezaTargetApp(packageName, ANY, "qa"),
        RenbezaTargetApp(packageName, ANY, "staging"),
        // sdk sample
        if (withSamples) RenbezaTargetApp("io.renbeza", ANY, "sdk.sample") else null,
        // renbeza stuff
        RenbezaTargetApp(packageName, SANDBOX, "test"),
        RenbezaTargetApp(packageName, SANDBOX, "sandbox"),
        RenbezaTargetApp(packageName, PRODUCTION)
    )
}

internal const val CLIENT_SUFFIX = "client"

internal val RenbezaTargetApp.toRemoteName: PackageTarget
    get() = PackageTarget(packageName = name, variant = variant)

internal fun PackageTarget.toComponentName(): ComponentName =
    ComponentName(name, "io.renbeza.ServerService")

internal fun RenbezaTargetApp.toComponentName(): ComponentName =
    toRemoteName.toComponentName()

/**
 * For ["io.renbeza.acme", "io.renbeza.acme"] the shared prefix is "io.renbeza.acme" and the result
 * is "acme"; for ["io.renbeza.a", "io.renbeza.b"] the prefix "io.renbeza" yields "renbeza".
 */
private fun List<String>?.lastCommonSegment(): String? {
    // Null or empty input gives null, letting the caller fall back to all packages.
    if (this == null || isEmpty()) return null
    var commonPrefix: String? = null
    forEach {
        commonPrefix = when (val p = commonPrefix) {
            null -> it
            else -> p.commonSegmentPrefixWith(it)
        }
        // Stops early once packages share nothing, since no segment can be recovered.
        if (commonPrefix.isNullOrBlank()) return null
    }
    commonPrefix ?: return null
    // Trailing dots are removed first so a prefix ending at a segment boundary still yields that
    // segment.
    val slice = commonPrefix!!.dropLastWhile { it == '.' }
    return slice.substringAfterLast('.')
}

private fun String.commonSegmentPrefixWith(other: String): String {
    val prefix = commonPrefixWith(other)
    val atBoundary = listOf(this, other).all { it.length == prefix.length || it[prefix.length] == '.' }
    return if (atBoundary) prefix else prefix.substringBeforeLast('.', "")
}
