package io.renbeza.client.domain

import io.renbeza.client.ifAvailable
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTarget.ANY
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.IntegratorEnvironment.JavaEnvironment
import io.renbeza.client.domain.IntegratorEnvironment.KotlinEnvironment
import io.renbeza.client.domain.IntegratorEnvironment.MauiEnvironment
import io.renbeza.client.domain.IntegratorEnvironment.XamarinEnvironment
import io.renbeza.client.meta.InternalRenbezaApi
import java.util.LinkedList
import java.util.Objects
import io.renbeza.client.fromByteArray
import io.renbeza.client.fromHexArray
import io.renbeza.client.label
import io.renbeza.client.renbezaIoAppOf
import io.renbeza.client.renbezaTargetAppOf
import io.renbeza.client.renbezaWhiteLabelAppOf

/**
 * An integration configuration with id, merchant, secret, environment and targets.
 *
 * @property id the id of the integrator configuration which can be the same or differ from [merchant]
 * @property merchant the merchant id; defaults to [id]
 * @property secret the secret of the integrator
 * @property environment the environment of the integrator; defaults to [IntegratorEnvironment.KotlinEnvironment]
 * @property target the target of this integrator configuration instance
 * @property targetApps the target apps of this integrator configuration instance
 */
public class Integrator(
    public val id: String,
    public val merchant: String = id,
    public val secret: IntArray,
    public val environment: IntegratorEnvironment = KotlinEnvironment(),
    target: RenbezaTarget? = null,
    targetApps: Collection<RenbezaTargetApp?>? = null,
    label: String? = null,
) {

    /**
     * The ByteArray and CharArray secrets are converted to IntArray by ClientUtil; the CharArray
     * form is read as hex.
     */
    @JvmOverloads
    public constructor(
        id: String,
        merchant: String = id,
        secret: ByteArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        target: RenbezaTarget?,
        targetApps: Collection<RenbezaTargetApp?>? = null,
        label: String? = null,
    ) : this(id, merchant, fromByteArray(secret), environment, target, targetApps, label)

    @JvmOverloads
    public constructor(
        id: String,
        merchant: String = id,
        secret: CharArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        target: RenbezaTarget?,
        targetApps: Collection<RenbezaTargetApp?>? = null,
        label: String? = null,
    ) : this(id, merchant, fromHexArray(secret), environment, target, targetApps, label)

    /**
     * A single target app also supplies the target, so the two can never disagree.
     */
    @JvmOverloads
    public constructor(
        id: String,
        merchant: String = id,
        secret: IntArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        targetApp: RenbezaTargetApp,
        label: String? = null,
    ) : this(id, merchant, secret, environment, targetApp.target, setOf(targetApp), label)

    public constructor(
        id: String,
        merchant: String = id,
        secret: ByteArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        targetApp: RenbezaTargetApp,
        label: String? = null,
    ) : this(id, merchant, secret, environment, targetApp.target, setOf(targetApp), label)

    public constructor(
        id: String,
        merchant: String = id,
        secret: CharArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        targetApp: RenbezaTargetApp,
        label: String? = null,
    ) : this(id, merchant, secret, environment, targetApp.target, setOf(targetApp), label)

    @JvmOverloads
    public constructor(
        id: String,
        merchant: String = id,
        secret: ByteArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        targetApps: Collection<RenbezaTargetApp?>? = null,
        label: String? = null,
    ) : this(id, merchant, secret, environment, null, targetApps, label)

    @JvmOverloads
    public constructor(
        id: String,
        merchant: String = id,
        secret: CharArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        targetApps: Collection<RenbezaTargetApp?>? = null,
        label: String? = null,
    ) : this(id, merchant, secret, environment, null, targetApps, label)

    @JvmOverloads
    public constructor(
        id: String,
        merchant: String = id,
        secret: IntArray,
        environment: IntegratorEnvironment = KotlinEnvironment(),
        targetApps: Collection<RenbezaTargetApp?>? = null,
        label: String? = null,
    ) : this(id, merchant, secret, environment, null, targetApps, label)

    /**
     * Returns the secret.
     */
    @Deprecated("As of 1.5.3, use secret", ReplaceWith("secret"))
    public val credentials: IntArray get() = secret

    /**
     * The list of target apps or null if no target apps are set.
     */
    public val targetApps: List<RenbezaTargetApp?>? = targetApps?.toList()?.also { list ->
        if (list.contains(null)) throw IllegalArgumentException("target apps cannot contain null")

        val size = list.size
        // Grouping by package name gives one key per distinct name, so a key count below the list
        // size means two target apps share a package name and construction fails.
        val packageNameToTargetAppMap = list.groupBy { it?.packageName }
        if (size != packageNameToTargetAppMap.keys.size) throw IllegalArgumentException("duplicate package name: $list")
    }

    /**
     * The target, the target of a single target app, or [RenbezaTarget.ANY].
     */
    public val target: RenbezaTarget = target ?: targetApps?.singleOrNull()?.target ?: RenbezaTarget.ANY

    /**
     * The target label.
     */
    public val label: String? = (label?.ifAvailable { label ->
        val local = checkLabel(label)

        // This reads this.targetApps, the already validated list property, not the constructor
        // parameter, so it depends on targetApps being declared above label.
        this.targetApps?.forEach { targetApp ->
            if (targetApp?.variant == local) {
                // A label equal to a target app variant is rejected, presumably so the two cannot
                // be confused when the label is derived or matched later.
                throw IllegalArgumentException("target app variant and label overlap: $targetApp !~ $local")
            }
        }

        // The checked label from DomainUtil is kept, not the raw argument; when no label is given
        // or ifAvailable yields null, the label is derived from the target apps instead.
        return@ifAvailable local
    } ?: this.targetApps?.filterNotNull().label)

    /**
     * The secret is compared by content, because IntArray equality would otherwise compare array
     * identity.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is Integrator -> false
        else -> id == other.id
                && merchant == other.merchant
                && target == other.target
                && environment == other.environment
                && targetApps == other.targetApps
                && label == other.label
                && secret.contentEquals(other.secret)
    }

    /**
     * The secret and target apps are left out of the hash, which stays consistent with equals
     * because equal instances still share every hashed field.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, merchant, environment, target, label)
    }

    /**
     * Returns a description of this integrator.
     */
    override fun toString(): String = buildString {
        // The id is printed only when it differs from the merchant, for example "i1-m1:env" versus
        // "m1:env".
        if (id == merchant) {
            append("${merchant}:$environment")
        } else {
            append("${id}-${merchant}:$environment")
        }

        // If target apps are set, they are always printed and the target is shown before them only
        // when it is not ANY; for example "m1:env=>T:[a]". Without target apps, only a non-ANY
        // target is added.
        targetApps?.let { targetApps ->
            target.also { target ->
                if (target == ANY) {
                    append("=>$targetApps")
                } else {
                    append("=>$target:$targetApps")
                }
            }
        } ?: target.also { target ->
            if (target != ANY) {
                append("=>$target")
            }
        }

        label?.also { append(":$it") }
    }

    /**
     * A builder for creating [Integrator].
     */
    public class Builder constructor(integrator: Integrator? = null) {
        private var id: String? = integrator?.id
        private var merchant: String? = integrator?.merchant
        private var environment: IntegratorEnvironment? = integrator?.environment
        /**
         * The secret array is shared with the source integrator, not copied, so mutating it
         * affects both.
         */
        private var secret: IntArray? = integrator?.secret
        private var target: RenbezaTarget? = integrator?.target
        /**
         * The target apps are copied into a mutable list so that adding apps through the builder
         * never changes the source integrator's list.
         */
        private var targetApps: MutableList<RenbezaTargetApp?>? = integrator?.targetApps?.toMutableList()
        private var label: String? = integrator?.label

        /**
         * Sets the configuration [secret] as bytes.
         */
        public fun secret(secret: ByteArray?): Builder {
            // The converted array is freshly created for this call, so it is stored without
            // another copy.
            return secret(secret?.let { fromByteArray(it) }, false)
        }

        /**
         * Sets the configuration [secret] as chars.
         */
        public fun secret(secret: CharArray?): Builder {
            return secret(secret?.let { fromHexArray(it) }, false)
        }

        /**
         * Sets the configuration [secret] as ints, copied if [copy].
         */
        @JvmOverloads
        public fun secret(secret: IntArray?, copy: Boolean = true): Builder {
            if (secret != null) {
                // By default the caller's array is copied, so later changes to it do not leak into
                // the built integrator.
                this.secret = if (copy) secret.copyOf() else secret
            }
            return this
        }

        /**
         * Sets configuration environment using [JavaEnvironment] with [IntegratorEnvironment.HardwareAppId].
         *
         * @param description the description of [JavaEnvironment]
         */
        @JvmOverloads
        public fun javaEnvironment(description: String? = null): Builder {
            return environment(JavaEnvironment(description, IntegratorEnvironment.HardwareAppId))
        }

        /**
         * Sets configuration environment using [JavaEnvironment].
         *
         * @param description the description of [JavaEnvironment]
         * @param appId the app id of [JavaEnvironment]
         */
        public fun javaEnvironment(description: String?, appId: Any?): Builder {
            return environment(JavaEnvironment(description, appId))
        }

        /**
         * Sets configuration environment using [KotlinEnvironment] with [IntegratorEnvironment.HardwareAppId].
         *
         * @param description the description of [KotlinEnvironment]
         */
        public fun kotlinEnvironment(description: String? = null): Builder {
            return environment(KotlinEnvironment(description, IntegratorEnvironment.HardwareAppId))
        }

        /**
         * Sets configuration environment using [KotlinEnvironment].
         *
         * @param description the description of [KotlinEnvironment]
         * @param appId the app id of [KotlinEnvironment]
         */
        public fun kotlinEnvironment(description: String? = null, appId: Any?): Builder {
            return environment(KotlinEnvironment(description, appId))
        }

        /**
         * Sets configuration environment using [MauiEnvironment] with [IntegratorEnvironment.HardwareAppId].
         *
         * @param description the description of [MauiEnvironment]
         */
        public fun mauiEnvironment(description: String?): Builder {
            return environment(MauiEnvironment(description, IntegratorEnvironment.HardwareAppId))
        }

        /**
         * Sets configuration environment using [MauiEnvironment].
         *
         * @param description the description of [MauiEnvironment]
         * @param appId the app id of [MauiEnvironment]
         */
        public fun mauiEnvironment(description: String?, appId: Any?): Builder {
            return environment(MauiEnvironment(description, appId))
        }

        /**
         * Sets configuration environment using [MauiEnvironment] if [override] or if environment is unset.
         *
         * @param description the description of [MauiEnvironment]
         * @param appId the app id of [MauiEnvironment]
         */
        @InternalRenbezaApi
        public fun mauiEnvironment(description: String, appId: Any?, override: Boolean): Builder {
            return when {
                // The environment is replaced only if forced or still unset, so a value chosen
                // earlier survives this internal call.
                override || environment == null -> mauiEnvironment(description, appId)
                else -> this
            }
        }

        /**
         * Sets configuration environment using [XamarinEnvironment] with [IntegratorEnvironment.HardwareAppId].
         *
         * @param description the description of [XamarinEnvironment]
         */
        public fun xamarinEnvironment(description: String?): Builder {
            return environment(XamarinEnvironment(description, IntegratorEnvironment.HardwareAppId))
        }

        /**
         * Sets configuration environment using [XamarinEnvironment].
         *
         * @param description the description of [XamarinEnvironment]
         * @param appId the app id of [XamarinEnvironment]
         */
        public fun xamarinEnvironment(description: String?, appId: Any?): Builder {
            return environment(XamarinEnvironment(description, appId))
        }

        /**
         * Sets configuration environment using [XamarinEnvironment] if [override] or if environment is unset.
         *
         * @param description the description of [XamarinEnvironment]
         * @param appId the app id of [XamarinEnvironment]
         */
        @InternalRenbezaApi
        public fun xamarinEnvironment(description: String?, appId: Any?, override: Boolean): Builder {
            return when {
                // Same rule as for Maui: an environment set earlier is kept unless override is
                // true.
                override || environment == null -> xamarinEnvironment(description, appId)
                else -> this
            }
        }

        /**
         * Sets configuration environment.
         */
        public fun environment(environment: IntegratorEnvironment?): Builder {
            // Null is ignored, so a builder's setters can't reset the environment; only clear or
            // set can do that.
            if (environment != null) {
                this.environment = environment
            }
            return this
        }

        /**
         * Sets configuration target app.
         */
        public fun targetApp(targetApp: RenbezaTargetApp?): Builder {
            if (targetApp != null) {
                (targetApps ?: LinkedList<RenbezaTargetApp?>().also { targetApps = it }).apply {
                    add(targetApp)
                }
            }
            return this
        }

        public fun targetApp(packageName: String, target: RenbezaTarget): Builder {
            return targetApp(renbezaTargetAppOf(packageName, target))
        }

        public fun targetApp(name: String, variant: String, target: RenbezaTarget): Builder {
            return targetApp(renbezaTargetAppOf(name, variant, target))
        }

        /**
         * Sets configuration target apps.
         */
        public fun targetApp(targetApps: Collection<RenbezaTargetApp?>?): Builder {
            // A null collection is ignored and null elements are skipped by the single-app
            // overload, so nulls never reach the list from here.
            if (targetApps != null) for (targetApp in targetApps) targetApp(targetApp)
            return this
        }

        /**
         * Sets configuration id and merchant where [merchant] defaults to [integratorId].
         */
        @JvmOverloads
        public fun id(integratorId: String?, merchant: String? = null): Builder {
            // The id changes only when ifAvailable accepts the value, otherwise the previous id
            // stays.
            integratorId.ifAvailable { this.id = it }
            // Passing a null merchant leaves any earlier merchant in place, so calling id again
            // does not reset merchant to the new id.
            return merchant(merchant)
        }

        /**
         * Sets configuration merchant.
         */
        public fun merchant(merchant: String?): Builder {
            merchant.ifAvailable { this.merchant = it }
            return this
        }

        /**
         * Sets configuration target.
         */
        public fun target(target: RenbezaTarget?): Builder {
            if (target != null) {
                this.target = target
            }
            return this
        }

        /**
         * Sets configuration label.
         */
        public fun label(label: String?): Builder {
            // A null label does nothing; an empty label is stored and checked later by the
            // constructor.
            if (label != null) {
                this.label = label
            }
            return this
        }

        public fun renbezaIoApp(variant: String, target: RenbezaTarget): Builder =
            targetApp(renbezaIoAppOf(target, variant))

        @Deprecated("As of 1.7.0, use renbezaIoApp", ReplaceWith("renbezaIoApp"))
        public fun renbezaIoAppOf(variant: String, target: RenbezaTarget): Builder =
            renbezaIoApp(variant, target)

        /**
         * The brand also becomes the label, so a brand equal to the variant makes build fail with
         * the overlap check.
         */
        public fun renbezaWhiteLabelApp(brand: String, variant: String, target: RenbezaTarget): Builder =
            targetApp(renbezaWhiteLabelAppOf(brand, target, variant)).label(brand)

        @Deprecated("As of 1.7.0, use renbezaWhiteLabelApp", ReplaceWith("renbezaWhiteLabelApp"))
        public fun renbezaWhiteLabelAppOf(brand: String, variant: String, target: RenbezaTarget): Builder =
            renbezaWhiteLabelApp(brand, variant, target)

        /**
         * Clears this configuration set values.
         */
        public fun clear(): Builder = set(null)

        /**
         * Sets this configurations to the given config or clear all values if null.
         */
        public fun set(integrator: Integrator?): Builder {
            // Unlike the setters, this assigns nulls too, which is how clear resets every field.
            id = integrator?.id
            merchant = integrator?.merchant
            secret = integrator?.secret
            environment = integrator?.environment
            target = integrator?.target
            // As in the constructor, the list is copied so the builder never shares the source
            // integrator's target apps.
            targetApps = integrator?.targetApps?.toMutableList()
            label = integrator?.label
            return this
        }

        /**
         * Returns the built configure or throws an [IllegalStateException] if
         * no id and/or secret set.
         */
        public fun build(): Integrator {
            // A builder with no target passes null here, so the constructor falls back to a single
            // target app's target or RenbezaTarget.ANY, as for an Integrator built directly.
            return Integrator(
                id = id ?: error("integrator id required"),
                merchant = merchant ?: id ?: error("integrator id required"),
                environment = environment ?: KotlinEnvironment(),
                secret = secret ?: error("integrator secret required"),
                target = target,
                targetApps = targetApps,
                label = label
            )
        }
    }
}
