/*
 * Holds an acquirer's processor, terminal and store ids, optional id and a name. Equality compares
 * all five values, while hashCode uses only the processor, so acquirers sharing a processor
 * collide in hash-based collections.
 */
package io.renbeza.client.meta.terminal

import io.renbeza.client.domain.Acquirer
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.util.describeWithArgs
import io.renbeza.client.nullIfNotAvailable

class DefaultAcquirer(

        override val processor: PaymentProcessor,

        name: String?,

        override val acquirerTerminalId: String,

        override val acquirerStoreId: String,

        override val id: String?,

        ) : Acquirer {

    /**
     * Resolved once at construction, so a null name becomes the processor's name. equals then sees
     * no difference between passing null and passing that same name explicitly.
     */
    override val name = name ?: processor.name

    override fun equals(other: Any?): Boolean {
        if (other !is DefaultAcquirer) {
            return false
        } else if (this === other) {
            return true
        }

        return processor == other.processor &&
                acquirerTerminalId == other.acquirerTerminalId &&
                acquirerStoreId == other.acquirerStoreId &&
                name == other.name &&
                id == other.id
    }

    override fun hashCode(): Int = processor.hashCode()

    override fun toString(): String {
        val terminalId = acquirerTerminalId.nullIfNotAvailable()
        val storeId = acquirerStoreId.nullIfNotAvailable()

        // Unavailable ids print as null, the name only when it differs from the processor's, and
        // the output is marked (alert) when either id is missing.
        return describeWithArgs(this, arrayOf(processor, terminalId, storeId,
                if (name != processor.name) name else null),
                terminalId == null || storeId == null)
    }

}
