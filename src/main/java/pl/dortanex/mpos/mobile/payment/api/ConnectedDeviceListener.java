/*
 * Notified by ConnectedDevice.closeConnection after its connection has been closed.
 */
package pl.dortanex.mpos.mobile.payment.api;

public interface ConnectedDeviceListener {

	void onConnectionClosed();

}
