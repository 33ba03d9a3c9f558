/*
 * Base for descriptors, which the formatter treats as either AppInfo or RemoteSdkMeta and which
 * carry sdk, app and origin data that can be rendered in several formats. toOutput picks a format
 * from the delegate of the requested OutputType and routes the work to one shared Formatter2,
 * whose fill method writes every field into a JSON, CSV or bundle builder. The plain description
 * and the non-alternate JSON text are computed lazily and cached per instance. Equality rests on
 * runtime class, sdk, app and origin.
 */
package io.renbeza.client.meta.dispatch

import android.os.Build
import android.os.PersistableBundle
import io.renbeza.client.Descriptor
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Tier
import io.renbeza.client.meta.util.Version
import io.renbeza.client.meta.util.createFromPatch
import io.renbeza.client.meta.util.formatNamed
import io.renbeza.client.meta.util.parseVersion
import java.util.Date
import java.util.Objects
import io.renbeza.client.delegate

sealed class BaseDescriptor(
    final override val origin: Tier,
    final override val merchant: String?
) : Descriptor {

    override val buildNumber: String = Build.DISPLAY;

    /**
     * Computed on first read without locking, as the maker and model joined by " - ".
     */
    val deviceName: String by lazy(LazyThreadSafetyMode.NONE) {
        Build.MANUFACTURER + " - " + Build.MODEL;
    };

    /**
     * Null when buildTime is null; otherwise buildTime is read as milliseconds since the epoch,
     * which is what Date(Long) expects.
     */
    val buildDate: Date? by lazy(LazyThreadSafetyMode.NONE) {
        this.buildTime?.let { Date(it) }
    };

    /**
     * With appName "Shop", appVersion "2.1" and appId "x", this yields "Shop: 2.1 (x)"; a null or
     * blank appId drops the part in parentheses.
     */
    override val app: String
        get() = appId.let {
            if (it.isNullOrBlank()) "${this.appName}: ${this.appVersion}"
            else "${this.appName}: ${this.appVersion} (${it})"
        }

    /**
     * Chooses the format from type.delegate(). The alternate flag switches STRING to the short
     * summary and JSON to a freshly built alternate JSON, while the non-alternate texts come from
     * the per-instance caches. Any type not listed goes to resolveOutput.
     */
    final override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        val delegate = type.delegate();
        return when (delegate) {
            // an alternate plain string falls back to the short form
            OutputTypes.STRING -> (if (!alternate) descriptionText else formatter.summarize(this)) as T;
            OutputTypes.SHORT_STRING -> formatter.summarize(this) as T;
            OutputTypes.JSON -> (if (alternate) formatter.describeAlt(this, true) else summaryText) as T;
            // Calls this method again for JSON text through localise and parses the result, so the
            // object follows the same alternate choice as the JSON case.
            OutputTypes.JSON_OBJECT -> parseJson(this.toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T;
            OutputTypes.CSV -> formatter.toLogLine(this, alternate, index) as T;
            OutputTypes.BUNDLE -> formatter.toBundle(this, alternate) as T;
            else -> resolveOutput(type, this, alternate, index, logLevel, tag);
        };
    };

    /** parsed version info about the application */
    protected val versionInfo: Version? by lazy(LazyThreadSafetyMode.PUBLICATION) { parseVersion(appVersion) }


    /**
     * Null when versionInfo is null; otherwise compares against the given version, so for example
     * a parsed 2.3.1 checked against (2, 3, 0) gives true.
     */
    override fun appVersionAtLeast(major: Int, minor: Int, patch: Int): Boolean? =
        versionInfo?.let { it >= createFromPatch(major, minor, patch) };


    override fun equals(other: Any?): Boolean {
        return when {
            // A null other has a null javaClass and so gives false; objects of different runtime
            // classes never compare equal, even when their fields match.
            other?.javaClass != this.javaClass -> false
            this === other -> true
            else -> {
                // The cast holds because the runtime classes matched above.
                other as Descriptor;
                this.sdk == other.sdk && this.app == other.app && this.origin == other.origin;
            }
        }
    };



    /**
     * origin is left out of the hash, which stays consistent with equals because equal descriptors
     * still share sdk and app.
     */
    override fun hashCode(): Int {
        return Objects.hash(this.sdk, this.app);
    };




    /** A descriptor does not change once made. */
    final override fun immutable(): Boolean = true

    /**
     * Returns the cached describe output instead of rebuilding the text on each call.
     */
    final override fun toString(): String {
        return this.descriptionText;
    };

    /**
     * PUBLICATION lets racing threads compute the text more than once, but every reader sees a
     * single stored value.
     */
    private val descriptionText: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        formatter.describe(this);
    };

    private val summaryText: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        formatter.describeAlt(this, false);
    };





    companion object {
        /**
         * One Formatter2 serves all descriptors; it keeps no state of its own, and each output
         * call makes a new builder.
         */
        private val formatter = Formatter2();
    };


    class Formatter2 {

        /**
         * For example, app "Shop: 2.1" and sdk "s" give "Shop: 2.1 / s".
         */
        fun summarize(descriptor: Descriptor): String =
            "${descriptor.app} / ${descriptor.sdk}";

        fun toBundle(descriptor: Descriptor, alternate: Boolean): PersistableBundle {
            return fill(BundleOutput(), descriptor, alternate).build();
        };

        /**
         * An AppInfo gets its API levels and legacySdk in the text; any other descriptor is cast
         * to RemoteSdkMeta, so one of neither type fails with ClassCastException.
         */
        fun describe(descriptor: Descriptor): String {
            return if (descriptor is AppInfo) {
                formatNamed(descriptor, "Descriptor", arrayOf(
                        descriptor.sdk, descriptor.app, descriptor.origin,
                        descriptor.sdkInt, descriptor.minSdkVersion, descriptor.targetSdk),
                        descriptor.legacySdk);
            } else {
                descriptor as RemoteSdkMeta;
                formatNamed(descriptor, "Descriptor", arrayOf(
                        descriptor.merchant, descriptor.sdk, descriptor.app, descriptor.targetApp.toString(true)));
            }
        };
        fun describeAlt(descriptor: Descriptor, alternate: Boolean): String {
            return fill(JsonOutput(), descriptor, alternate).build();
        };
        /**
         * index is passed both to the CsvOutput builder and to fill.
         */
        fun toLogLine(descriptor: Descriptor, alternate: Boolean, index: Int?): String {
            return fill(CsvOutput(index = index), descriptor, alternate, index).build();
        };



        /**
         * The order of the append calls sets the field order in the output; the same builder is
         * returned so callers can chain build().
         */
        fun <T> fill(builder: OutputBuilder<T>, descriptor: Descriptor, alternate: Boolean, index: Int? = null): OutputBuilder<T> {
            builder.appendField("sdkVersion", descriptor.sdkVersion);
            builder.appendField("sdkName", descriptor.sdkName);
            builder.appendField("sdk", descriptor.sdk);

            builder.appendField("appPackage", descriptor.appPackage);
            builder.appendField("appId", descriptor.appId);
            // buildNumber is written only when it differs from appId, so the same value is not
            // written twice.
            builder.append("buildNumber", descriptor.buildNumber) { it != descriptor.appId };

            builder.appendField("appVersion", descriptor.appVersion);
            builder.appendField("appName", descriptor.appName);
            builder.appendField("app", descriptor.app);

            builder.appendField("origin", descriptor.origin);
            builder.appendField("merchant", descriptor.merchant, false);

            // Type-specific fields are appended before buildTime, and the date comes from
            // whichever kind matched; any other descriptor gets a null date.
            val buildDate = if (descriptor is AppInfo) {
                builder.appendField("device", descriptor.deviceName);
                builder.appendField("api", descriptor.sdkInt);
                builder.appendField("apiMinimum", descriptor.minSdkVersion);
                builder.appendField("apiTarget", descriptor.targetSdk);
                builder.appendField("apiRelease", descriptor.release);

                descriptor.buildDate;
            } else if (descriptor is RemoteSdkMeta) {
                // alternate is passed on so that targetApp is appended under the same alternate
                // setting as the rest of the output.
                builder.appendField("targetApp", descriptor.targetApp, alternate = alternate);

                descriptor.buildDate
            } else null;

            builder.appendField("buildTime", buildDate, false, alternate);

            return builder;
        };

    };


};
