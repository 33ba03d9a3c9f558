/*
 * Looks up an aid in a TerminalPolicy and returns the caller's fallback whenever the policy gives
 * null. It has two parallel variants, one for configured acquirer aids and one for supported aids.
 */
package unnamed;

import io.renbeza.client.domain.AcquirerAid;
import io.renbeza.client.domain.Aid;
import io.renbeza.client.domain.TerminalPolicy;

public abstract class AidLookup {
    public static AcquirerAid resolveAcquirerAid(TerminalPolicy policy, String aid, AcquirerAid fallback) {
        AcquirerAid configured = policy.configuredOrNull(aid);
        // A null fallback passes straight through, so the result can still be null.
        if (configured == null) {
            return fallback;
        }
        return configured;
    }

    public static Aid resolveAid(TerminalPolicy policy, String aid, Aid fallback) {
        Aid supported = policy.supportedOrNull(aid);
        if (supported == null) {
            return fallback;
        }
        return supported;
    }
}
