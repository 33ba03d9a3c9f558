/*
 * Opens connections to paired devices, either blocking and throwing on failure, or asynchronously,
 * passing the connection or the exception to callbacks.
 */
package pl.dortanex.mpos.mobile.payment.api;

import pl.dortanex.miura.sdk.util.EventCallback;

public interface DeviceConnectionProvider {

	DeviceConnection createConnection(PairedDevice pairedDevice) throws Exception;

	void createConnectionAsync(PairedDevice pairedDevice, EventCallback<DeviceConnection> onConnected,
							   EventCallback<Exception> onError);

}
