/*
 * A named meta value standing in for a TransactionType. Its companion exposes a map from each
 * TransactionTypes constant's name to that constant, built once.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.TransactionTypes

internal class TransactionTypeMeta(name: String) : NamedMeta(name), TransactionType {
    
    companion object : ValueMapProvider<TransactionType> {
        
        private val typesByName = TransactionTypes.values().associateBy { it.name }
        
        override val values: Map<String, TransactionTypes> get() = typesByName
        
    }
    
}
