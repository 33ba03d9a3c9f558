/*
 * Holds a card-transaction hook whose body is empty, so calling it has no effect on any of its
 * arguments.
 */
package unnamed;

import io.renbeza.client.Request;
import io.renbeza.client.domain.CardData;
import io.renbeza.client.domain.TransactionType;
import io.renbeza.client.transaction.CardTransactionAction;

public abstract class CardTransactionHooks {
    public static void onTransaction(CardTransactionAction action, Request request, TransactionType type, CardData cardData) {
    }
}
