/*
 * Represents payment processor names with no PaymentProcessors constant; MetaCache checks values
 * first and only then builds one.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.PaymentProcessors

internal class PaymentProcessorMeta(name: String) : NamedMeta(name), PaymentProcessor {
    companion object FACTORY : ValueMapProvider<PaymentProcessor> {
        override val values: Map<String, PaymentProcessors> =
            PaymentProcessors.values().associateBy { it.name }
    }
}
