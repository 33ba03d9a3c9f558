/*
 * An empty no-op hook, plus an accessor that returns the string held by a loyalty token.
 */
package unnamed;

import io.renbeza.client.domain.LoyaltyToken;

public abstract class LoyaltyTokens {

    public static void noOpLoyalty() {

    }

    public static String getTokenString(LoyaltyToken token) {
        return token.getToken();
    }
}
