/*
 * Adapts the generic request-options callback so that implementers write only a three-argument
 * method, which also receives the options typed as TransactionRequestOptions.
 */
package io.renbeza.client.transaction

import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.RequestOptions

fun interface RequestHandlerOnTransactionRequestOptions : RequestHandlerOnRequestOptions {

    fun onRequestOptions(request: Request, options: RequestOptions, transactionOptions: TransactionRequestOptions?)

    override fun onRequestOptions(request: Request, options: RequestOptions) {
        // Options of any other type are passed as null rather than rejected.
        onRequestOptions(request, options, if (options is TransactionRequestOptions) options else null)
    }

}
