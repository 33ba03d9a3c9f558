@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import io.renbeza.client.domain.checkLabel

import java.util.Locale

/**
 * Variants follow the same rules as names: lowercased, then limited to a-z, 0-9, '.', '-' and '_'.
 */
fun normalizeVariant(value: String, name: String): String =
    normalizeName(value, name)

/** Returns the package names grouped by their target. */
inline fun Map<String, RenbezaTarget>.withTargets(): Map<RenbezaTarget, List<String>> =
    this.entries.groupBy({ it.value }) { it.key }

/** Returns a map of all the target apps, grouped by target. */
inline fun Set<RenbezaTargetApp>.withTargets(): Map<RenbezaTarget, List<RenbezaTargetApp>> =
    this.groupBy { it.target }

val RenbezaTargetApp.packageNameNotNull: String
    get() = packageName

inline val RenbezaTargetApp.target: RenbezaTarget
    get() = target

inline val RenbezaTargetApp.variant: String?
    get() = variant

inline val RenbezaTargetApp.name: String
    get() = name

inline val RenbezaTargetApp.app: RenbezaApp
    get() = app

/** The white label of this app, or `null` if it is not a white label app. */
val RenbezaTargetApp.label: String?
    get() = if (this.app == RenbezaApp.WHITE_LABEL) checkLabel(name.drop(11), this) else null

/** Returns the white label that is common amongst all of these apps, if any. */
val Iterable<RenbezaTargetApp>?.label: String?
    get() {
        // A single app without a label, or two apps with different labels, makes the whole result
        // null; an empty iterable also gives null.
        return this?.fold(null) { label: String?, app: RenbezaTargetApp ->
            val appLabel = app.label ?: return null
            // A non-local return ends the fold early, so later apps are never looked at.
            if (label != null && label != appLabel) return null
            appLabel
        }
    }

/**
 * Returns the known IO target app given by the optional [target] and an optional [variant] suffix.
 * If the [target] is not specified, then production is implied. For a sandbox target, the
 * [variant] defaults to `sandbox` if not specified. For any other target, `null` is returned
 * unless a [variant] is given.
 */
inline fun renbezaIoAppOf(target: RenbezaTarget = RenbezaTarget.PRODUCTION, variant: String? = null): RenbezaTargetApp? =
    when (target) {
        RenbezaTarget.PRODUCTION -> RenbezaTargetApp.of("io.renbeza", RenbezaTarget.PRODUCTION)
        // Sandbox always has a variant, "sandbox" unless one is given; production takes no variant
        // at all.
        RenbezaTarget.SANDBOX -> RenbezaTargetApp.of("io.renbeza", variant ?: "sandbox", RenbezaTarget.SANDBOX)
        else -> if (variant != null) RenbezaTargetApp.of("io.renbeza", variant, RenbezaTarget.ANY) else null
    }

/**
 * Returns the target app for the given [packageName] and [target].
 *
 * See [RenbezaTargetApp.Companion.of], [renbezaIoAppOf], and [renbezaWhiteLabelAppOf] for
 * alternative convenience APIs.
 */
fun renbezaTargetAppOf(packageName: String, target: RenbezaTarget = RenbezaTarget.ANY): RenbezaTargetApp =
    RenbezaTargetApp.of(packageName, target)

/** Returns the target app for the given [name], [variant] and [target]. */
fun renbezaTargetAppOf(name: String, variant: String, target: RenbezaTarget = RenbezaTarget.ANY): RenbezaTargetApp =
    RenbezaTargetApp.of(name, variant, target)

/**
 * Returns the known white label app given by [label], an optional [target] with the appropriate
 * [variant] suffix (if any).
 *
 * If the [target] is not specified, then production is implied. For a sandbox target, the
 * [variant] defaults to `sandbox` if not specified. For any other target, `null` is returned
 * unless a [variant] is given.
 */
inline fun renbezaWhiteLabelAppOf(label: String, target: RenbezaTarget = RenbezaTarget.PRODUCTION, variant: String? = null): RenbezaTargetApp? =
    when (target) {
        // The label goes into the package name as it is; any checking is left to
        // RenbezaTargetApp.of.
        RenbezaTarget.PRODUCTION -> RenbezaTargetApp.of("io.renbeza.${label}", RenbezaTarget.PRODUCTION)
        RenbezaTarget.SANDBOX -> RenbezaTargetApp.of("io.renbeza.${label}", variant ?: "sandbox", RenbezaTarget.SANDBOX)
        else -> if (variant != null) RenbezaTargetApp.of("io.renbeza.${label}", variant, RenbezaTarget.ANY) else null
    }

/** Returns the targets of these apps as a map using the app name as the key. */
inline fun Set<RenbezaTargetApp>.withNames(): Map<String, RenbezaTarget> =
    this.associate { it.name to it.target }

/** Normalizes [value] to its lowercase form or throws a detailed exception naming it [name]. */
fun normalizeName(value: String, name: String): String =
    value.lowercase(Locale.ROOT).also { normalized ->
        if (normalized.contains("[^a-z0-9.\\-_]".toRegex())) {
            // The message quotes the original value, before lowercasing.
            throw IllegalArgumentException("invalid $name: '$value'")
        }
    }
