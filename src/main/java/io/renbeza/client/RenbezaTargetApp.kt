package io.renbeza.client

import io.renbeza.client.meta.DelicateRenbezaApi

/**
 * Specifies the *Renbeza White Label* application to be used/targeted for
 * a specific code-fork and has the following naming conventions:
 *
 * - normalized (lowercase) package name and variant (if specified), as in `com.example.renbeza.pos`
 */
@DelicateRenbezaApi
public class RenbezaTargetApp @DelicateRenbezaApi @JvmOverloads constructor(
    name: String,
    public val target: RenbezaTarget = RenbezaTarget.ANY,
    variant: String? = null
) {

    /**
     * May contain dots, but must follow the conventions for an (normalized) Android package name.
     */
    public val name: String = (if (variant.isNullOrBlank()) "package name" else "name").let { kind ->
        name.ifAvailable { normalizeName(name, kind) } ?: throw IllegalArgumentException("missing $kind")
    }

    /**
     * The code-fork's variant, if any. Example: pos
     */
    public val variant: String? = variant.ifAvailable { normalizeName(it, "variant").also { v -> require(!this.name.endsWith(".$v")) { "invalid variant: $variant != $name" } } }

    /**
     * Returns `name` combined with a (optional) `variant`, forms the complete package name.
     */
    public val packageName: String = if (this.variant != null) "${this.name}.${this.variant}" else this.name

    /**
     * [RenbezaApp.RENBEZA_IO], [RenbezaApp.WHITE_LABEL] or [RenbezaApp.THIRD_PARTY], derived from [name].
     */
    public val app: RenbezaApp by lazy(LazyThreadSafetyMode.NONE) {
        // Uses the normalized name without the variant, so a variant never changes which app kind
        // is chosen.
        this.name.let {
            when {
                // The exact match must be tested first, since "io.renbeza" also satisfies the
                // prefix test below.
                it == "io.renbeza" -> RenbezaApp.RENBEZA_IO
                // This is a plain prefix test with no dot boundary, so "io.softpayx" also counts
                // as a white label.
                it.startsWith("io.renbeza") -> RenbezaApp.WHITE_LABEL
                else -> RenbezaApp.THIRD_PARTY
            }
        }
    }

    /**
     * Leaves out `app`, so printing never forces the lazy classification.
     */
    override fun toString(): String = toString(false)

    public fun toString(includeApp: Boolean): String {
        return "$packageName: $target" + if (includeApp) " ($app)" else ""
    }

    /**
     * Compares the combined `packageName`, so name "a.b" with variant "c" equals the name "a.b.c"
     * with no variant when targets match.
     */
    public override fun equals(other: Any?): Boolean {
        return when {
            other !is RenbezaTargetApp -> false
            other === this -> true
            else -> packageName == other.packageName && target == other.target
        }
    }

    /**
     * Hashes the string form "$packageName: $target", which is built from the same fields `equals`
     * compares, so equal instances always hash alike.
     */
    override fun hashCode(): Int = toString().hashCode()

    public companion object Factory {

        /**
         * Returns the target app at the specified [packageName], may include an optional variant: `<package>[.<variant>]`
         */
        @DelicateRenbezaApi @JvmStatic
        public fun of(packageName: String): RenbezaTargetApp {
            // The target defaults to `RenbezaTarget.ANY` and no variant is split off, so the whole
            // string is treated as the name.
            return of(packageName, RenbezaTarget.ANY)
        }

        /**
         * Returns the specified [target] at the specified [packageName], may include an optional variant: `<package>[.<variant>]`
         */
        @DelicateRenbezaApi @JvmStatic
        public fun of(packageName: String, target: RenbezaTarget): RenbezaTargetApp {
            // A `null` variant makes the name check report "missing package name" for blank input.
            return RenbezaTargetApp(packageName, target, null)
        }

        /**
         * Returns the target app at the specified [packageName] and [variant].
         */
        @DelicateRenbezaApi @JvmStatic
        public fun of(packageName: String, variant: String): RenbezaTargetApp {
            // Uses `RenbezaTarget.ANY`. The variant must not repeat the name's last segment, or
            // construction fails.
            return of(packageName, variant, RenbezaTarget.ANY)
        }

        /**
         * Returns the specified [target] at the specified [packageName] and [variant].
         */
        @DelicateRenbezaApi @JvmStatic
        public fun of(packageName: String, variant: String, target: RenbezaTarget): RenbezaTargetApp {
            // A blank variant is treated like no variant, so the name alone becomes the package
            // name.
            return RenbezaTargetApp(packageName, target, variant)
        }

    }

}
