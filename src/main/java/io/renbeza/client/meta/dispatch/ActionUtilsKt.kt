package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.domain.DiscoveryEnvironment
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.message.ModuleId
import io.renbeza.client.meta.message.ProtocolVersion
import io.renbeza.client.meta.util.Named
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.text.Regex
import io.renbeza.client.capitalize

internal val NON_ALPHANUMERIC = Regex("[^a-zA-Z0-9]")

/**
 * Matches every character outside the allowed set of letters, digits and the symbols * + . / = - _
 * and backslash, so replacing matches strips the rest.
 */
internal val SAFE_CHARS = Regex("[^a-zA-Z0-9*+./=\\-_\\\\]")

internal val EMPTY_PAIR: Pair<Int?, Any?> = null to null

internal const val ALWAYS_ON = true

internal const val ALWAYS_OFF = false

internal const val ENABLED = true

internal const val DISABLED = false

internal const val LIMIT = 6

internal fun protocolSelector(since: ProtocolVersion, ifAtLeast: ModuleId, otherwise: ModuleId): ProtocolSelector =
        object : ProtocolSelector {
            // The comparison is inclusive: a protocol equal to since selects ifAtLeast.
            override fun select(info: ActionInvocation<*>, protocol: ProtocolVersion) =
                    if (protocol >= since) ifAtLeast else otherwise

            override fun toString() = ifAtLeast.toString()
        }

/**
 * Throws a [ClientException] or one of its sub-types based on this environment.
 * If you need to get the [ClientException] instead of throwing it, call [createException].
 *
 * The receiver is the environment that the exception will be tagged with.
 *
 * @param callbackId The callback ID the exception could be tied to. Optional.
 * @param message The exception message.
 * @param detailedCode The code that is, optionally, returned with the exception.
 * @param cause Optional cause for the exception to be thrown.
 * @throws ClientException or one of its sub-types.
 */
fun IntegratorEnvironment?.throwError(
    callbackId: Int?,
    message: String,
    detailedCode: Int? = null,
    cause: Throwable? = null
): Nothing = throw createException(callbackId, message, detailedCode, cause)

/**
 * Creates a [ClientException] or one of its sub-types based on this environment.
 *
 * The receiver is the environment that the exception will be tagged with.
 *
 * @param callbackId The callback ID the exception could be tied to. Optional.
 * @param message The exception message.
 * @param detailedCode The code that is, optionally, returned with the exception.
 * @param cause Optional cause for the exception to be thrown.
 * @return A [ClientException].
 */
fun IntegratorEnvironment?.createException(
    callbackId: Int?,
    message: String,
    detailedCode: Int? = null,
    cause: Throwable? = null
): ClientException = when (this) {
    is IntegratorEnvironment.MauiEnvironment -> MauiException(
        callbackId,
        message,
        detailedCode,
        cause
    )
    is IntegratorEnvironment.XamarinEnvironment -> XamarinError(
        callbackId,
        message,
        detailedCode,
        cause
    )
    else -> ClientException(environmentType, callbackId, message, detailedCode, cause)
}

/** Gets the set of privileges required for this [Action]. */
internal fun Action<*>.findRequirePrivileges(actionType: Class<out Action<*>> = Action::class.java) =
        collectRequirePrivileges(actionType)

/** Collects the privileges of the [Require] annotations found on the types of this [Action]. */
internal fun Action<*>.collectRequirePrivileges(actionType: Class<out Action<*>>): Set<Privileges> =
        collectActionInterfaces(actionType, if (this is DelegatingAction<*>) this.actionType else this.javaClass)
                .asSequence()
                .mapNotNull { it.getAnnotation(Require::class.java) }
                .flatMap { it.privileges.asSequence() }
                .toSortedSet()

internal fun collectActionInterfaces(
    actionType: Class<out Action<*>> = Action::class.java,
    type: Class<*>
): Set<Class<out Action<*>>> {
    fun Class<*>.collectInterfacesInto(container: MutableSet<Class<out Action<*>>>) {
        // Only interfaces are collected, and only when the bound itself is an interface; a class
        // bound yields an empty set.
        if (actionType.isAssignableFrom(this) && actionType.isInterface) {
            @Suppress("UNCHECKED_CAST")
            container.add(this as Class<out Action<*>>)
        }
        interfaces.forEach {
            // Types already in the set are not visited again, which avoids repeated walks through
            // shared super-interfaces.
            if (!container.contains(it)) {
                it.collectInterfacesInto(container)
            }
        }
        val parent = superclass
        // Superclasses are walked so interfaces inherited through a base class are also found.
        if (parent != null && !container.contains(parent)) {
            parent.collectInterfacesInto(container)
        }
    }

    val container = LinkedHashSet<Class<out Action<*>>>()
    type.collectInterfacesInto(container)
    return container
}

/** The platform of this environment: kotlin (also for none), java, maui, xamarin or discovery. */
val IntegratorEnvironment?.environmentType: String get() = when (this) {
    is IntegratorEnvironment.JavaEnvironment -> "java"
    is IntegratorEnvironment.MauiEnvironment -> "maui"
    is IntegratorEnvironment.XamarinEnvironment -> "xamarin"
    is DiscoveryEnvironment -> "discovery"
    else -> "kotlin"
}

fun IntegratorEnvironment?.environmentType(): String = environmentType

internal val IntegratorEnvironment?.isPlatformEnvironment get() = this is IntegratorEnvironment.MauiEnvironment || this is IntegratorEnvironment.XamarinEnvironment

internal fun IntegratorEnvironment?.withPlatformPrefix(name: String): String {
    if (isPlatformEnvironment) {
        //make sure we do not have prefix in name
        val platformName = environmentType
        // The prefix is skipped when the name already contains the platform name in any case, so
        // applying this twice leaves the name as it is.
        if (!name.contains(
                platformName,
                ignoreCase = true
            )
        ) return platformName.capitalize(Locale.US) + name
    }
    return name
}

/**
 * Anything that is not a NoHandlerAction, including a null invocation, counts as quarantined.
 */
internal val ActionInvocation<*>?.isQuarantined get() = (this?.action as? NoHandlerAction)?.isDirect ?: true

internal fun Any?.evaluatePredicate(arg: Any?): Boolean? {
    return if (this is Boolean) {
        this
    } else {
        (this as? ActionMeta.Param)?.done?.test(arg, true)
    }
}

internal fun <T : Comparable<T>> T?.comparisonOf(): Matcher2<T>? {
    return if (this == null) null else object : Matcher2<T>, Named {

        override val name = this@comparisonOf.toString()

        // The test passes when the value is strictly less than the receiver, so an equal value
        // fails.
        override fun contains(arg: Any?, value: T): Boolean? = value < this@comparisonOf

        override fun toString() = name

    }
}
