/*
 * Bundles one open reader connection with the card-reader manager that issues payment commands
 * over it and with the parameters received while connecting. Most calls delegate to the manager,
 * and the paired device comes from the connection. closeConnection closes the transport first and
 * then notifies the optional listener.
 */
package pl.dortanex.mpos.mobile.payment.api;

import pl.dortanex.mpos.mobile.payment.reader.PaymentCardReaderManager;
import pl.dortanex.mpos.payment.model.CAKey;
import pl.dortanex.mpos.payment.model.PaymentParameters;

public class ConnectedDevice {

	// to execute payment commands over open connection
	private PaymentCardReaderManager cardReaderManager;
	// parametrization received for device on opening connection process
	private PaymentParameters paymentParameters;
	private DeviceConnection deviceConnection;
	private ConnectedDeviceListener connectedDeviceListener;

	public PaymentCardReaderManager getCardReaderManager() {
		return cardReaderManager;
	}

	public PaymentParameters getPaymentParameters() {
		return paymentParameters;
	}

	public DeviceConnection getDeviceConnection() {
		return deviceConnection;
	}

	public ConnectedDevice(PaymentCardReaderManager cardReaderManager,
						   PaymentParameters paymentParameters,
						   DeviceConnection deviceConnection) {
		this.cardReaderManager = cardReaderManager;
		this.paymentParameters = paymentParameters;
		this.deviceConnection = deviceConnection;
	}

	public void setConnectedDeviceListener(ConnectedDeviceListener connectedDeviceListener) {
		this.connectedDeviceListener = connectedDeviceListener;
	}

	public PairedDevice getPairedDevice() {
		return deviceConnection.getPairedDevice();
	}

	public void uploadCAKeys(CAKey[] caKeys) {
		cardReaderManager.uploadCAKeys(caKeys);
		// The beep is issued only after uploadCAKeys returns; if the upload throws, no beep
		// follows.
		cardReaderManager.beep(3);
	}

	public String getSerialNumber() {
		return cardReaderManager.getCardReaderInfoUtil().getSerialNumber();
	}

	public PaymentCardReaderManager.BatteryStatus getBatteryStatus() {
		return cardReaderManager.getBatteryStatus();
	}

	public void closeConnection() {
		deviceConnection.close();
		// The listener is optional and set after construction; without one, the connection is
		// closed and nobody is told.
		if (connectedDeviceListener != null) {
			connectedDeviceListener.onConnectionClosed();
		}
	}
}
