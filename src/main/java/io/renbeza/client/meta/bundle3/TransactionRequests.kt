/*
 * Routes TransactionManager requests to the dispatcher that dispatcherOf returns, maps transaction
 * states to batch statuses, and rebuilds transaction records and receipts with a new state.
 * createTransactionManager wraps a request view narrowed to TransactionAction under the name "txn"
 * in a TransactionManagerImpl, whose filter calls isRequestAllowed; that looks up the dispatcher
 * of the client's transaction manager and asks it to accept the request.
 */
package io.renbeza.client.meta.bundle3

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.meta.dispatch.ClientImpl
import io.renbeza.client.meta.dispatch.RequestRecord
import io.renbeza.client.meta.dispatch.RequestView
import io.renbeza.client.meta.dispatch.SignalingAction
import io.renbeza.client.meta.dispatch.TimedFilter
import io.renbeza.client.meta.dispatch.dispatcherOf
import io.renbeza.client.meta.format.BatchStatus
import io.renbeza.client.meta.terminal.ReceiptImpl
import io.renbeza.client.meta.terminal.TransactionRecord
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager

val alphaCode: Int = -646680151

val betaCode: Int = -1151858325

/**
 * Forwards to the dispatcher's requestAction, with timeout defaulting to 30000 and options to
 * null; A must be both a SignalingAction and a TransactionAction of the same R.
 */
fun <A, R> TransactionManager.requestTransaction(
    requestCode: Long?,
    process: Boolean?,
    action: A,
    timeout: Long = 30000L,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Request? where A : SignalingAction<R>, A : TransactionAction<R> {
    return dispatcherOf(this)
        .requestAction(action, requestCode, process, timeout, options)
}

/**
 * Asks the dispatcher's requestWithOptions whether the action may be requested, passing no process
 * flag or timeout.
 */
fun <A : TransactionAction<*>> TransactionManager.canRequest(
    requestCode: Long?,
    action: A,
    options: RequestHandlerOnTransactionRequestOptions? = null
): Boolean {
    return dispatcherOf(this)
        .requestWithOptions(action, requestCode, options)
}

fun TransactionState.toBatchStatus(): BatchStatus {
    // Matching uses identity (===), so only the exact TransactionStates instances map to their
    // statuses; every other state reports PROCESSING.
    val status: BatchStatus = if (this === TransactionStates.COMPLETED) {
        BatchStatus.COMPLETED
    } else if (this === TransactionStates.DECLINED) {
        BatchStatus.DECLINED
    } else if (this === TransactionStates.CANCELLED) {
        BatchStatus.CANCELLED
    } else if (this === TransactionStates.FAILED) {
        BatchStatus.FAILED
    } else {
        BatchStatus.PROCESSING
    }
    return status
}

/**
 * A copy keeps every other field, takes the new state and rebuilds the receipt through
 * withRecordState; a null record or one already in that state is returned unchanged.
 */
internal fun TransactionRecord?.withState(state: TransactionState): TransactionRecord? {
    if (this != null && state != this.state) {
        return TransactionRecord(
            integratorId,
            entity,
            acquirer,
            requestId,
            posReferenceNumber,
            terminalId,
            batchNumber,
            batchType,
            auditNumber,
            storeId,
            store,
            aid,
            partialPan,
            par,
            date,
            cardToken,
            cardStored,
            loyaltyToken,
            receiptToken,
            scheme,
            type,
            state,
            amount,
            surcharge,
            tip,
            cvm,
            receipt.withRecordState(state),
            posData,
            diagnosticMessage
        )
    }
    return this
}

internal fun copyWithState(record: TransactionRecord?, state: TransactionState): TransactionRecord? {
    return record.withState(state)
}

/**
 * Rebuilds the receipt with its data's batch status derived from state, e.g. DECLINED gives
 * BatchStatus.DECLINED; a null receipt or one already in that state is returned as is.
 */
internal fun ReceiptImpl?.withRecordState(state: TransactionState): ReceiptImpl? {
    if (this != null && this.state != state) {
        return ReceiptImpl(
            requestId,
            entity,
            acquirer,
            store,
            scheme,
            receiptToken,
            data.withTransactionState(state.toBatchStatus()),
            receiptTemplateId,
            template,
            posData
        )
    }
    return this
}

internal fun isRequestAllowed(client: ClientImpl, request: RequestRecord<*>, timeout: Long): Boolean {
    // The cast requires the dispatcher to be a TransactionManagerImpl, else ClassCastException.
    return (dispatcherOf(client.transactionManager) as TransactionManagerImpl)
        .accepts(request, timeout)
}

internal fun createTransactionManager(requests: RequestView<Action<*>>): TransactionManager {
    val client = requests.client
    return TransactionManagerImpl(
        requests.withTypeAndName(TransactionAction::class.java, "txn", object : TimedFilter {
            override fun accepts(processed: RequestRecord<*>, time: Long): Boolean =
                isRequestAllowed(client, processed, time)
        })
    )
}
