/*
 * Controls the Android Bluetooth adapter and relays state changes to BluetoothStateObserver
 * instances through the BluetoothStateObserverController handed to the ObservableManager base. The
 * blocking turn-on registers a temporary observer, calls turnOnBluetooth, and waits up to 20
 * seconds on an EventWaiter for a turned-on or error event. The async variant runs that same
 * blocking method on a single background thread and reports the outcome through callbacks.
 * getBondedDevices requires the radio to be on and converts each bonded device through
 * PairedAndroidDevice.
 */
package pl.dortanex.mpos.communication.bluetooth.android.state;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.miura.sdk.util.EventCallback;
import pl.dortanex.miura.sdk.util.EventWaiter;
import pl.dortanex.miura.sdk.util.WaitTimeout;
import pl.dortanex.mpos.communication.bluetooth.android.PairedAndroidDevice;
import pl.dortanex.mpos.communication.bluetooth.android.exception.BluetoothException;
import pl.dortanex.mpos.communication.bluetooth.android.exception.BluetoothRequiredException;
import pl.dortanex.mpos.communication.bluetooth.android.observers.ObservableManager;
import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;

public class BluetoothStateManagerImpl extends ObservableManager<BluetoothStateObserver> implements BluetoothStateManager {

	private static final Logger log = LoggerFactory.getLogger(BluetoothStateManagerImpl.class);

	/**
	 * Number of seconds the blocking turn-on waits for an observer event before it fails with a
	 * timeout.
	 */
	private static final int MAX_TIME_WAITING_FOR_BLUETOOTH_TURN_ON = 20;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Single-thread executor, so async turn-on requests run one after another in the order they
	 * were submitted.
	 */
	private Executor executor;

	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	public BluetoothStateManagerImpl(Context context, BluetoothAdapter bluetoothAdapter) {
		super(new BluetoothStateObserverController(context));
		this.bluetoothAdapter = bluetoothAdapter;
		// super must run first, so the observer controller already exists when a null adapter is
		// rejected here.
		if (bluetoothAdapter == null) {
			throw new IllegalArgumentException("Could not get BluetoothAdapter!");
		}
		this.executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public synchronized boolean isBluetoothEnabled() {
		return bluetoothAdapter.isEnabled();
	}

	@Override
	public synchronized boolean turnOnBluetooth() {
		// The cast depends on the constructor having passed a BluetoothStateObserverController to
		// the base class.
		BluetoothStateObserverController observerController = (BluetoothStateObserverController) this.observerController;
		// Observers hear about the request before enable is called, so they see it even when
		// enable fails at once.
		observerController.notifyTurningOnRequested();
		boolean result = bluetoothAdapter.enable();

		// A false result from enable means the turn-on did not start; observers are told through
		// notifyTurningOnError and the caller gets false.
		if (!result) {
			observerController.notifyTurningOnError();
		}

		return result;
	}

	@Override
	public void assertBluetoothIsEnabled() throws BluetoothRequiredException {
		if (!isBluetoothEnabled()) {
			throw new BluetoothRequiredException();
		}
	}

	@Override
	public synchronized void turnOnBluetoothIfNotAlreadyTurnedOn() throws BluetoothException {
		// When the radio is already on, no observer is registered and nothing waits.
		if (isBluetoothEnabled()) {
			return;
		}

		// Carries true from onBluetoothTurnedOn or false from onBluetoothError to the waiting
		// thread; the other three callbacks do nothing.
		final EventWaiter<Boolean> waiter = new EventWaiter<>();
		BluetoothStateObserver observer = new BluetoothStateObserver() {
			@Override
			public final void onBluetoothTurnedOn() {
				waiter.triggerEvent(true);
			}

			@Override
			public final void onBluetoothError() {
				waiter.triggerEvent(false);
			}

			@Override
			public final void onBluetoothTurnedOff() {
			}

			@Override
			public final void onBluetoothTurningOnError() {
			}

			@Override
			public final void onBluetoothTurningOnRequested() {
			}
		};

		// Registering before enable is called means a turned-on event fired during enable is not
		// missed.
		addStateObserver(observer);
		try {
			if (isBluetoothEnabled()) {  //if we didnt received event that bluetooth was turned on but it is turned on (that can happen)
				return;
			}
			// turnOnBluetooth is also synchronized, but this thread already holds the monitor, so
			// the reentrant call goes straight through.
			boolean result = turnOnBluetooth();
			if (!result) {  //if turning bluetooth not even started
				throw new BluetoothException("Bluetooth could not be turned on");
			}

			try {
				// Waits while holding this object's monitor, so other synchronized calls such as
				// isBluetoothEnabled block for up to the same 20 seconds.
				boolean eventResult = waiter.await(MAX_TIME_WAITING_FOR_BLUETOOTH_TURN_ON, TimeUnit.SECONDS);
				if (!eventResult) {  //if event Error was triggered
					throw new BluetoothException("There was bluetooth enable error");
				}
			} catch (InterruptedException e) {
				throw new BluetoothException("Interrupted when waiting for bluetooth enable", e);
			} catch (WaitTimeout wt) {
				throw new BluetoothException("Timeout when waiting for bluetooth enable");
			}
		} finally {
			// Runs on every exit, including the early return and each exception, so the temporary
			// observer is removed before the method ends.
			removeStateObserver(observer);
		}
	}

	@Override
	public void turnOnBluetoothIfNotAlreadyTurnedOnAsync(final EventCallback<Void> onTurnedOn,
														 final EventCallback<BluetoothException> onError) {
		// Returns at once; both callbacks fire on the executor thread, not on the caller's thread.
		executor.execute(new Runnable() {
			@Override
			public final void run() {
				try {
					turnOnBluetoothIfNotAlreadyTurnedOn();
					onTurnedOn.triggerEvent(null);
				} catch (BluetoothException e) {
					onError.triggerEvent(e);
				} catch (RuntimeException e) {
					onError.triggerEvent(new BluetoothException("Bluetooth could not be turned on", e));
				}
			}
		});
	}


	public List<PairedDevice> getBondedDevices(DeviceFilter deviceFilter) {
		// Throws BluetoothRequiredException when the radio is off, rather than returning an empty
		// list.
		assertBluetoothIsEnabled();
		Set<BluetoothDevice> bondedDevices 		= getBluetoothAdapter().getBondedDevices();
		List<PairedDevice> pairedBlueDevices	= new ArrayList<>();

		for (BluetoothDevice bt : bondedDevices) {

			PairedDevice pairedDevice = PairedAndroidDevice.createPairedDeviceFromBluetoothDevice(deviceFilter, bt);

			// Null results are skipped, so the list holds only converted devices; an empty bonded
			// set yields an empty list.
			if (pairedDevice != null) {
				pairedBlueDevices.add(pairedDevice);
			}

		}

		return pairedBlueDevices;
	}


}
