/*
 * Holds a major.minor.patch version plus a build number, orders and compares versions, and carries
 * them through an Android Parcel. Ordering uses the number from toIntOrZero(patch), while equals
 * and hashCode use the whole patch string; build is used only in the parcel.
 */
package io.renbeza.client.meta.util

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects
import kotlin.math.sign

/** Represents a version. */
class Version(val major: Int, val minor: Int, val patch: String, val build: Int) : Comparable<Version>, Parcelable {

    companion object {
        /**
         * Exposed as a static field, as the Android Parcelable mechanism requires.
         */
        @JvmField
        val CREATOR = VersionCreator()
    }

    private val patchNumber by lazy(LazyThreadSafetyMode.NONE) { toIntOrZero(patch) }

    val text by lazy(LazyThreadSafetyMode.NONE) {
        if (patch.isNotBlank()) "$major.$minor.$patch" else "$major.$minor"
    }

    /**
     * Each part's difference is reduced to -1, 0 or 1, and the first nonzero one wins: 1.2.9
     * against 1.3.0 stops at minor and returns -1.
     */
    override fun compareTo(other: Version): Int {
        return (
            (major - other.major).sign
            .takeIf { it != 0 } ?:
            (minor - other.minor).sign
            .takeIf { it != 0 } ?:
            (patchNumber - other.patchNumber).sign
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Version) return false
        if (other === this) return true
        return major == other.major &&
        minor == other.minor &&
        patch == other.patch
    }

    override fun hashCode(): Int = Objects.hash(major, minor, patch)

    /**
     * Each digits argument left-pads that part with zeros; padStart never shortens, so 123 padded
     * to 2 stays 123.
     */
    fun format(majorDigits: Int? = null, minorDigits: Int? = null, patchDigits: Int? = null, appendClassifier: Boolean = true): String {
        val majorText = major.toString().let { if (majorDigits != null) it.padStart(majorDigits, '0') else it }
        val minorText = minor.toString().let { if (minorDigits != null) it.padStart(minorDigits, '0') else it }
        val patchText = if (patchDigits != null) {
            // With patchDigits, "7-beta" padded to 3 becomes "007-beta"; without a dash,
            // there is no classifier, so only the number is used.
            patchNumber.toString().padStart(patchDigits, '0').let { number ->
                if (appendClassifier) patch.substringAfter("-", "").let {
                    if (it.isNotBlank()) "$number-$it" else {
                        number
                    }
                } else number
            }
        } else if (appendClassifier) patch else patchNumber
        // Without patchDigits, appendClassifier picks the raw patch string or just patchNumber,
        // and unlike text all three parts are always printed.
        return "$majorText.$minorText.$patchText"
    }

    /**
     * The name prefix is added only when not blank; build time and git SHA share one parenthesized
     * suffix split by a comma, and each flag defaults to whether its value is non-null.
     */
    fun formatFull(name: String?, majorDigits: Int? = null, minorDigits: Int? = null, patchDigits: Int? = null, appendClassifier: Boolean = true, buildTime: Long? = null, appendBuildTime: Boolean = buildTime != null, gitSha: String? = null, appendGitSha: Boolean = gitSha != null): String {
        var text = format(majorDigits, minorDigits, patchDigits, appendClassifier)
        if (!name.isNullOrBlank()) text = "$name:$text"
        var appended = false
        if (appendBuildTime && buildTime != null) {
            appended = true
            text += " (" + ServerTime.formatter.formatMillis(buildTime)
        }
        if (appendGitSha && !gitSha.isNullOrBlank()) {
            text += (if (appended) ", " else " (") + gitSha
            appended = true
        }
        if (appended) {
            text += ")"
        }
        return text
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written as major, minor, patch, build; createFromParcel must read them back in this same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(major)
        dest.writeInt(minor)
        dest.writeString(patch)
        dest.writeInt(build)
    }

    override fun toString(): String = text

    class VersionCreator : Parcelable.Creator<Version> {

        override fun createFromParcel(source: Parcel): Version {
            val major = source.readInt()
            val minor = source.readInt()
            // A null patch string becomes empty.
            val patch = source.readString() ?: ""
            val build = source.readInt()
            return Version(major, minor, patch, build)
        }

        override fun newArray(size: Int) = arrayOfNulls<Version>(size)

    }

}
