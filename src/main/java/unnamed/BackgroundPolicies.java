/*
 * Fixed policy answers for background requests: nothing is ever deferred, and failures are
 * ignored.
 */
package unnamed;

import io.renbeza.client.Failure;
import io.renbeza.client.MustRemainInBackground;
import io.renbeza.client.Request;

public abstract class BackgroundPolicies {
    /**
     * Returns false for every argument, null included.
     */
    public static boolean isDeferred(MustRemainInBackground background) {
        return false;
    }

    public static void onFailure(MustRemainInBackground background, Request request, Object result, Failure failure) {
    }
}
