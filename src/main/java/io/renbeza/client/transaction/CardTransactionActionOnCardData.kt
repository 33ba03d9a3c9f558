/*
 * Declares a single-method callback, usable as a fun interface, that receives a request, its
 * transaction type and the card data.
 */
package io.renbeza.client.transaction

import io.renbeza.client.CallbackMethod
import io.renbeza.client.Request
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.HandledThread

/** See [CardTransactionAction.onCardData]. */
public fun interface CardTransactionActionOnCardData : CallbackMethod {
    @HandledThread
    public fun onCardData(request: Request, type: TransactionType, cardData: CardData)
}
