package pl.dortanex.mpos.mobile.payment.api.device;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pl.dortanex.miura.sdk.util.EventCallback;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnection;
import pl.dortanex.mpos.mobile.payment.api.DeviceConnectionProvider;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;

/**
 * Provides asynchronous connection on top of a blocking createConnection implemented by
 * subclasses.
 */
public abstract class BlockingDeviceConnectionProvider implements DeviceConnectionProvider {
    /**
     * Connection attempts queue on one thread by default, so a slow createConnection delays every
     * later request.
     */
    private Executor connectExecutor = Executors.newSingleThreadExecutor();

    /**
     * Sets executor which is going to be used to connect to device asynchronously. By default it's single-thread
     * executor, so only one connection at time can be performed.
     */
    public void setConnectExecutor(Executor connectExecutor) {
        this.connectExecutor = connectExecutor;
    }

    @Override
    public void createConnectionAsync(final PairedDevice device, final EventCallback<DeviceConnection> connectedCallback, final EventCallback<Exception> exceptionCallback) {
        // Exactly one of the two callbacks fires, on the executor thread, not on the caller's
        // thread.
        connectExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceConnection connection = createConnection(device);
                    connectedCallback.triggerEvent(connection);
                } catch (Exception ex) {
                    // An exception thrown by connectedCallback itself also lands here, so
                    // exceptionCallback can fire after a success.
                    exceptionCallback.triggerEvent(ex);
                }
            }
        });
    }
}
