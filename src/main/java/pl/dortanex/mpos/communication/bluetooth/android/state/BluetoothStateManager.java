/*
 * Declares the contract for reading and switching on the Bluetooth adapter, with state observers
 * registered through the inherited observable controller methods. Callers can check the state,
 * assert it, ask once for the radio to be turned on, or wait until it is on, either blocking or
 * through callbacks. They can also list the bonded devices, converted through a DeviceFilter.
 */
package pl.dortanex.mpos.communication.bluetooth.android.state;

import android.bluetooth.BluetoothAdapter;

import java.util.List;

import pl.dortanex.miura.sdk.util.EventCallback;
import pl.dortanex.mpos.communication.bluetooth.android.exception.BluetoothException;
import pl.dortanex.mpos.communication.bluetooth.android.exception.BluetoothRequiredException;
import pl.dortanex.mpos.communication.bluetooth.android.observers.ObservableControllerInterface;
import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;

public interface BluetoothStateManager extends ObservableControllerInterface<BluetoothStateObserver> {

	BluetoothAdapter getBluetoothAdapter();

	boolean isBluetoothEnabled();

	boolean turnOnBluetooth();

	void assertBluetoothIsEnabled() throws BluetoothRequiredException;

	void turnOnBluetoothIfNotAlreadyTurnedOn() throws BluetoothException;

	void turnOnBluetoothIfNotAlreadyTurnedOnAsync(final EventCallback<Void> onTurnedOn,
												  final EventCallback<BluetoothException> onError);

	List<PairedDevice> getBondedDevices(DeviceFilter deviceFilter);
}
