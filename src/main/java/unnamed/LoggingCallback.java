/*
 * A GetRuntime callback that holds a logger and a client. On success it passes both, with the
 * request and the result list, to FailureHandlingSamples.a. On failure it defers to
 * GetRuntimeDefaults.onFailure with this callback.
 */
package unnamed;

import io.renbeza.client.Client;
import io.renbeza.client.Failure;
import io.renbeza.client.Logger;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetRuntime;
import io.renbeza.client.samples.FailureHandlingSamples;

import java.util.List;

public final class LoggingCallback implements GetRuntime {

    /**
     * Both fields are set once in the constructor and read on each success.
     */
    public final Logger logger;
    public final Client client;

    public LoggingCallback(Logger logger, Client client) {
        this.logger = logger;
        this.client = client;
    }

    @Override
    public final void onSuccess(Request request, List list) {
        FailureHandlingSamples.a(logger, client, request, list);
    }

    @Override
    public void onFailure(Manager manager, Request request, Failure failure) {
        GetRuntimeDefaults.onFailure(this, manager, request, failure);
    }

}
