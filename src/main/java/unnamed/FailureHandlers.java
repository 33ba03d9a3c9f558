/*
 * Fixed answers for a v0: its code is Integer.MIN_VALUE, retries are always allowed, and failures
 * go to its onFailure.
 */
package unnamed;

import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.meta.dispatch.p;
import io.renbeza.client.meta.dispatch.v0;

public abstract class FailureHandlers {

    public static Integer defaultCode(v0 noHandler) {
        return Integer.MIN_VALUE;
    }

    public static boolean handleFailure(v0 noHandler, Manager manager, Request request, Failure failure, p capabilities) {
        // capabilities is unused, and true is returned unless onFailure throws.
        noHandler.onFailure(manager, request, failure);
        return true;
    }

    public static boolean shouldRetry(v0 noHandler) {
        return true;
    }

}
