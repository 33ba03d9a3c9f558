package unnamed;

import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.RequestHandler;
import io.renbeza.client.RequestOptions;

/**
 * What a {@link RequestHandler} made by {@code RequestHandler.of} does for a callback it was not
 * given: a request is processed, the other events need nothing.
 */
public abstract class ManagerHandlerDefaults {

    public static void onRequest(RequestHandler handler, Request request) {
        request.process();
    }

    public static void onAbort(RequestHandler handler, Request request, boolean aborted, Failure failure) {
    }

    public static void onComplete(RequestHandler handler, Manager<?> manager, Long requestCode, Request request, Object produced) {
    }

    public static void onFinal(RequestHandler handler, Manager<?> manager, Long requestCode, Request request, Object produced) {
    }

    public static void onProcessing(RequestHandler handler, Request request, String update) {
    }

    public static void onRequestOptions(RequestHandler handler, Request request, RequestOptions options) {
    }
}
