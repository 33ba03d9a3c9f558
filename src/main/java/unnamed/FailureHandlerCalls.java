package unnamed;

import io.renbeza.client.Failure;
import io.renbeza.client.FailureException;
import io.renbeza.client.FailureHandler;
import io.renbeza.client.FailureHandlerOnFailure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;

/**
 * Helpers for {@link FailureHandler}.
 */
public abstract class FailureHandlerCalls {

    static {
        FailureHandler.Factory factory = FailureHandler.Factory;
    }

    public static void throwFailure(FailureHandler handler, Manager manager, Request request, Failure failure) {
        // The handler and manager arguments are ignored; every call throws.
        throw new FailureException(request, failure);
    }

    /**
     * Returns a {@link FailureHandler} that delegates any callbacks to the supplied failure handler
     * implementation.
     */
    public static FailureHandler createHandler(FailureHandlerOnFailure onFailure) {
        // The returned handler forwards callbacks to onFailure.
        return FailureHandler.Factory.of(onFailure);
    }
}
