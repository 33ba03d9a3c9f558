/*
 * Turns a type and a name into a shared instance of that type. The result is either the known
 * constant with that name or an unknown-name meta object, which is stored so later lookups return
 * the same instance. The lookup and the insert run under one lock on the object, and the key
 * combines the class name with the name.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.Privilege
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.dispatch.FailureImpl
import io.renbeza.client.FailureException

/**
 * Simple type safe value cache resolving the named constants of
 * [io.renbeza.client.domain.TransactionType],
 * [io.renbeza.client.domain.PaymentProcessor],
 * [io.renbeza.client.domain.TransactionCvm]
 * [io.renbeza.client.domain.TransactionState]
 * [io.renbeza.client.domain.TippingVariant] etc.
 *
 * Names without a known constant get a cached [NamedMeta].
 */
internal object MetaCache {

    private val cacheMap by lazy { hashMapOf<String, NamedMeta>() }

    // like getOrPut
    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(type: Class<T>, namer: Any?): T {
        synchronized(this) {
            // A null namer resolves under the name UNKNOWN.
            val name = namer?.toString() ?: "UNKNOWN"
            // For example, TransactionType with FOO gives
            // io.renbeza.client.domain.TransactionType[FOO].
            val key = "${type.name}[$name]"
            val result = when (val entry = cacheMap[key]) {
                null -> {
                    // A type outside these seven throws FailureException with codes 310 and 105.
                    when (type) {
                        TransactionType::class.java ->
                            TransactionTypeMeta.values[name] ?: TransactionTypeMeta(name)
                        TransactionState::class.java ->
                            TransactionStateMeta.values[name] ?: TransactionStateMeta(name)
                        TransactionCvm::class.java ->
                            TransactionCvmMeta.values[name] ?: TransactionCvmMeta(name)
                        TippingVariant::class.java ->
                            TippingVariantMeta.values[name] ?: TippingVariantMeta(name)
                        Privilege::class.java ->
                            PrivilegeMeta.values[name] ?: PrivilegeMeta(name)
                        PaymentProcessor::class.java ->
                            PaymentProcessorMeta.values[name] ?: PaymentProcessorMeta(name)
                        RenbezaKeyType::class.java ->
                            KeyTypeMeta.values[name] ?: KeyTypeMeta(name)
                        else ->
                            throw FailureException(null, FailureImpl(code = 310, detailedCode = 105, message = "!constant: $key"))
                    }.also {
                        // Only NamedMeta results are stored; they compare by identity, so reusing
                        // them keeps repeated lookups of one unknown name equal.
                        if (it is NamedMeta) {
                            cacheMap[key] = it
                        }
                    }
                }
                else -> entry
            }
            // The unchecked cast holds because each branch yields an implementation of the
            // requested type.
            return result as T
        }
    }
}
