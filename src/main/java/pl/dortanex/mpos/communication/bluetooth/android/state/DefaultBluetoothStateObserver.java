/*
 * Gives every BluetoothStateObserver callback an empty body, so a subclass overrides only the
 * events it needs.
 */
package pl.dortanex.mpos.communication.bluetooth.android.state;

public abstract class DefaultBluetoothStateObserver implements BluetoothStateObserver {

	@Override
	public void onBluetoothTurningOnRequested() {
	}

	@Override
	public void onBluetoothTurningOnError() {
	}

	@Override
	public void onBluetoothTurnedOn() {
	}

	@Override
	public void onBluetoothTurnedOff() {
	}

	@Override
	public void onBluetoothError() {
	}

}
