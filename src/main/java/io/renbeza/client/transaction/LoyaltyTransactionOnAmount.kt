/*
 * Single-method callback that the loyalty purchase uses to ask for the amount belonging to a
 * presented loyalty token. The answer goes through the given callback instead of being returned.
 */
package io.renbeza.client.transaction

import androidx.annotation.AnyThread
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.ShortLived

fun interface LoyaltyTransactionOnAmount : Action.AwaitingCallbackMethod {

    /**
     * See
     * [LoyaltyTransaction.onAmount].
     */
    @HandledThread
    fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken,
                 @AnyThread callback: Action.Callback<Amount>)

}
