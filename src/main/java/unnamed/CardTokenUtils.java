/*
 * Small card-token helpers: one does nothing, the other reads a token's payment provider.
 */
package unnamed;

import io.renbeza.client.domain.CardToken;
import io.renbeza.client.domain.PaymentServiceProvider;

public abstract class CardTokenUtils {
    public static void noop() {
    }

    /**
     * A null token throws NullPointerException.
     */
    public static PaymentServiceProvider providerOf(CardToken cardToken) {
        return cardToken.getProvider();
    }
}
