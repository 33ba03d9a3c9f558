/*
 * Callbacks for Bluetooth state events, delivered through the state manager's observer controller.
 */
package pl.dortanex.mpos.communication.bluetooth.android.state;

public interface BluetoothStateObserver {

	void onBluetoothTurningOnRequested();

	void onBluetoothTurningOnError();

	void onBluetoothTurnedOn();

	void onBluetoothTurnedOff();

	void onBluetoothError();
}
