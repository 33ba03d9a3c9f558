/*
 * A named meta value standing in for a TransactionCvm. Its companion maps each TransactionCvms
 * constant's name to that constant, and the map is built once when the companion initialises.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionCvms

internal class TransactionCvmMeta(name: String) : NamedMeta(name), TransactionCvm {
    
    companion object : ValueMapProvider<TransactionCvm> {
        
        private val cvmsByName = TransactionCvms.values().associateBy { it.name }
        
        override val values: Map<String, TransactionCvms> get() = cvmsByName
        
    }
    
}
