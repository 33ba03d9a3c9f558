/*
 * A named meta value standing in for a TransactionState. Its companion maps each TransactionStates
 * constant's name to that constant, and the map is built once when the companion initialises.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionStates

internal class TransactionStateMeta(name: String) : NamedMeta(name), TransactionState {
    
    companion object : ValueMapProvider<TransactionState> {
        
        private val statesByName = TransactionStates.values().associateBy { it.name }
        
        override val values: Map<String, TransactionStates> get() = statesByName
        
    }
    
    /**
     * Starts false for every instance and stays false until a caller assigns it.
     */
    override var final: Boolean = false
    
}
