/*
 * Passes the action, manager, request and failure unchanged to FailureHandlerCalls.throwFailure,
 * with no logic of its own.
 */
package unnamed;

import io.renbeza.client.Action;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;

public abstract class FailureDispatch {

    public static void dispatchFailure(Action action, Manager manager, Request request, Failure failure) {

        FailureHandlerCalls.throwFailure(action, manager, request, failure);
    }

}
