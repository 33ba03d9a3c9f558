package io.renbeza.client.meta.bundle3

/*
 * The result and response mappers TransactionManagerImpl hands to ActionMeta (resultMapper /
 * responseMapper). Nothing reads those two ActionMeta fields yet, so the mappers are the named
 * values alone, with no members of their own.
 */

internal object PaymentResultMapper

internal object RefundResultMapper

internal object TransactionsResultMapper

internal object ReceiptResponseMapper

internal object TransactionsResponseMapper

internal object CancelResponseMapper
