/*
 * Helpers around a failure: read its support code with the false flag, raise its exception with an
 * optional request, or throw its exception directly.
 */
package unnamed;

import io.renbeza.client.Failure;
import io.renbeza.client.Request;

public abstract class FailureCalls {

    public static String getSupportCode(Failure failure) {
        return failure.supportCode(false);
    }

    /**
     * Default-argument bridge: bit 1 of mask replaces request with null; a non-null handler throws
     * UnsupportedOperationException instead of calling the failure.
     */
    public static Void raiseFailureException$default(Failure failure, Request request, int mask, Object handler) {
        if (handler == null) {
            if ((mask & 1) != 0) {
                request = null;
            }
            return failure.raiseFailureException(request);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: raiseFailureException");
    }

    /**
     * Raises the failure as its exception; never returns.
     */
    public static Void fail(Failure failure) {
        throw failure.asFailureException();
    }
}
