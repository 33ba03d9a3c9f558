package io.renbeza.client.transaction

import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Request
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.HandledThread

/**
 * Transaction action that receives card data and must remain in the background.
 */
public interface CardTransactionAction <T> : TransactionAction<T>, MustRemainInBackground<T>, CardTransactionActionOnCardData {
    /**
     * This repeats onCardData from CardTransactionActionOnCardData so that the override here also
     * carries HandledThread.
     */
    @HandledThread
    override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
    }
}
