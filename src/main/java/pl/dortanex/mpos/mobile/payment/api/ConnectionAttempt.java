/*
 * A cancellable handle for a connection attempt; adds nothing to Cancellable.
 */
package pl.dortanex.mpos.mobile.payment.api;

import pl.dortanex.miura.sdk.util.Cancellable;

public interface ConnectionAttempt extends Cancellable {
}
