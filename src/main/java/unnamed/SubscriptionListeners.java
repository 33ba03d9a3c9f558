/*
 * Provides an error callback for a subscription listener that ignores all its arguments.
 */
package unnamed;

import com.pusher.client.channel.SubscriptionEventListener;

public abstract class SubscriptionListeners {
    public static void onError(SubscriptionEventListener subscriptionEventListener, String message, Exception exception) {
    }
}
