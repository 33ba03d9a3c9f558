package io.renbeza.client.meta.util

import java.util.Locale

/**
 * Represents the version separator.
 */
const val DOT = "."

/**
 * Represents the dev version separator.
 */
const val DASH = "-"

/**
 * Converts to integer and defaults to `0` if parsing fails.
 */
fun toIntOrZero(value: String?) = parseIntAuto(value) ?: 0

/**
 * Creates a version from a patch version and special build number. The patch is always formatted as
 * integer, use [createVersion] for a more flexible patch value.
 *
 * @param major the major value.
 * @param minor the minor value.
 * @param patch the patch value.
 * @param patchSuffix the optional patch suffix (e.g. DEV).
 * @param build the optional build number.
 * @return the version instance.
 */
fun createFromPatch(major: Int, minor: Int, patch: Int, patchSuffix: String? = null, build: Int = 0) =
    createVersion(major, minor, "$patch", patchSuffix, build)

/**
 * Creates a version using special build number.
 *
 * @param major the major value.
 * @param minor the minor value.
 * @param patch the patch value.
 * @param patchSuffix the optional patch suffix (e.g. DEV).
 * @param build the optional build number.
 * @return the version instance.
 */
fun createVersion(major: Int, minor: Int, patch: String = "", patchSuffix: String? = null, build: Int = 0) =
    Version(major, minor, if (patchSuffix.isNullOrBlank()) patch else "$patch$DASH$patchSuffix", build)

/**
 * Parses a version by using the [delimiter] as split string. This method will ignore invalid or
 * missing items and default to its default value. That said, the major and minor version items
 * must be valid integers to be a valid version. A missing patch defaults to `0` and a missing or
 * invalid build number defaults to `0`.
 *
 * @param version the version to parse.
 * @param delimiter the version delimiter (split string).
 * @return the parsed version or `null` if failed.
 */
fun parseVersion(version: String?, delimiter: String = DOT): Version? {
    // The split pads to four items, so a missing patch or build comes back as null and maps to its
    // default below.
    val (maj, min, res, build) = version.splitPadded(4, delimiter)
    // Decimal is tried before hex, so "10" is ten while "1a" falls back to hex and gives 26.
    val major = parseIntAuto(maj) ?: return null
    val minor = parseIntAuto(min) ?: return null
    // The patch is kept as raw text, suffix included, and only the build has to be a number.
    return Version(major, minor, res ?: "0", toIntOrZero(build))
}

/**
 * Parses the string as an integer using the specified [radix]. If that fails, the part before the
 * first dash is parsed instead.
 *
 * @param value the string to parse.
 * @param radix the radix to use.
 * @return the integer or `null` if failed.
 */
fun parseRadix(value: String?, radix: Int) = try {
    // A null value returns null here rather than throwing, so neither fallback is reached.
    value?.toInt(radix)
} catch (e: Exception) {
    try {
        // Keeping only the part before the first dash lets a suffixed value such as "12-dev" still
        // parse, as 12.
        value?.split(DASH)?.get(0)?.toInt(radix)
    } catch (e: Exception) {
        null
    }
}

/**
 * Formats the patch version with a dash suffix made of the build type initial (unless release),
 * `i` for internal builds and `s` for snapshots.
 */
fun formatVersion(
    patch: String?, buildType: String?, internal: Boolean? = false,
    snapshot: Boolean = patch != null && patch.contains("snapshot", true)
): String {
    var ver = if (patch.isNullOrBlank()) "0" else patch
    // Only the first letter of a non-release build type is kept, so "debug" adds "d" and "release"
    // adds nothing.
    var suffix = if (buildType != null && !buildType.equals("release", true)) {
        "" + buildType[0].toString().lowercase(Locale.ROOT)
    } else ""
    if (internal == true) {
        suffix += "i"
    }
    if (snapshot) {
        suffix += "s"
        // The marker is dropped case-insensitively from the version, so "1-SNAPSHOT" becomes "1"
        // and is then written as "1-s".
        ver = Regex("-snapshot", RegexOption.IGNORE_CASE).replace(ver, "")
    }
    // If no suffix letters were added, no dash is written. For example "3", "debug", internal and
    // snapshot give "3-dis".
    return if (suffix.isBlank()) ver else "$ver$DASH$suffix"
}

/**
 * Parses the receiver as a version and formats it, or returns `null` if it is not a valid version.
 */
fun String?.formatWithDigits(
    name: String?, majorDigits: Int? = null, minorDigits: Int? = null, patchDigits: Int? = null,
    includePatchSuffix: Boolean = true, buildTime: Long? = null, includeBuildTime: Boolean = buildTime != null,
    buildGitSha: String? = null, includeBuildGitSha: Boolean = buildGitSha != null
) = parseVersion(this)?.formatFull(
    name, majorDigits, minorDigits, patchDigits, includePatchSuffix, buildTime, includeBuildTime, buildGitSha,
    includeBuildGitSha
)

/**
 * Converts an integer string with a radix of 10 or if fails, 16.
 */
fun parseIntAuto(value: String?): Int? = parseRadix(value, 10) ?: parseRadix(value, 16)
