package com.normeza;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHealth;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Bluetooth Connector Activity that connects to a paired Bluetooth device given the device name.
 */
public class BluetoothActivity extends Activity implements BluetoothBroadcastReceiver.Callback, BluetoothProfileRequester.Callback {

    public BluetoothAdapter bluetoothAdapter;

    /**
     * Returns the first bonded device whose name fits, or null when none does. The bonded device's
     * name is compared literally with deviceName, so the whole of deviceName must equal that
     * name.
     */
    public static BluetoothDevice findDeviceByName(BluetoothAdapter bluetoothAdapter, String deviceName) {
        for (BluetoothDevice bluetoothDevice : (Set<BluetoothDevice>) getBondedDevices(bluetoothAdapter)) {
            if (deviceName.equals(bluetoothDevice.getName())) {
                Log.v("BluetoothActivity", String.format("Found device with name %s and address %s.", bluetoothDevice.getName(), bluetoothDevice.getAddress()));
                return bluetoothDevice;
            }
        }

        // device not found in the paired list
        Log.w("BluetoothActivity", String.format("Unable to find device with name %s.", deviceName));
        return null;
    }

    /**
     * Never returns null: a null result from the adapter becomes an empty set, so callers can
     * iterate without a check.
     */
    public static Set getBondedDevices(BluetoothAdapter bluetoothAdapter) {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        return null == pairedDevices ? new HashSet<BluetoothDevice>() :
                pairedDevices;
    }

    /**
     * Returns null when the class cannot be loaded. The failure is logged rather than thrown, so
     * callers must handle a null class.
     */
    public static Class<?> getBluetoothHiddenClass(String className) {
        Class<?> aclass = null;
        try {
            aclass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e("BluetoothActivity", e.toString(), e);
        }
        return aclass;
    }

    /**
     * getDeclaredMethod only finds a connect(BluetoothDevice) declared directly on the given
     * class, not one that is inherited. Returns null when it is absent.
     */
    public static Method getConnectMethod(Class<?> bluetoothHiddenClass) {
        Method connect = null;
        try {
            connect = bluetoothHiddenClass.getDeclaredMethod("connect", BluetoothDevice.class);
        } catch (NoSuchMethodException e) {
            Log.e("BluetoothActivity", "Unable to find connect(BluetoothDevice) method in BluetoothA2dp proxy.");
        }
        return connect;
    }

    /**
     * Returns null when the lookup fails. The method searched for takes no parameters.
     */
    public static Method getConnectedDeviceByHiddenProfileMethod(Class<?> bluetoothHiddenProfileClass) {
        Method getConnectedDevices = null;
        try {
            getConnectedDevices = bluetoothHiddenProfileClass.getDeclaredMethod("getConnectedDevices");
        } catch (NoSuchMethodException e) {
            Log.e("BluetoothActivity", "Unable to find connect(BluetoothDevice) method in bluetoothprofile proxy.");
        }
        return getConnectedDevices;
    }

    @Override
    public void onBluetoothConnected(int profile, String deviceName) {
        // request the Bluetooth profile proxy
        BluetoothProfileRequester bluetoothProfileRequester = new BluetoothProfileRequester(this);
        // A new requester is created per call, so each request keeps its own profile and device
        // name.
        bluetoothProfileRequester.request(this, bluetoothAdapter, profile, deviceName);
    }

    @Override
    public void onBluetoothError() {
        Log.e("BluetoothActivity", "There was an error enabling the Bluetooth Adapter.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // profile id 4 is requested for the empty device name
        if (bluetoothAdapter.isEnabled()) {
            // The adapter is already on, so the proxy is requested straight away without waiting
            // for a state change.
            onBluetoothConnected(4, "");
        } else  {
            // enable() only starts switching the adapter on. The receiver reports back once the
            // state actually changes, and only then is the proxy requested.
            if (bluetoothAdapter.enable()) {
                // register bluetooth broadcast receiver to receive bluetooth state changes
                BluetoothBroadcastReceiver.register(this, this, 4, "");
            } else {
                Log.e("BluetoothActivity", "Unable to enable Bluetooth. Is Airplane Mode enabled?");
            }
        }
    }

    /**
     * Picks the hidden connect method that matches the proxy's type, then calls it for the named
     * paired device. If either the method or the device is missing, nothing is invoked.
     */
    @Override
    public void onProfileProxyReceived(BluetoothProfile proxy, String deviceName) {

        // hidden API classes
        final Class<?> bluetoothInputDeviceClass = getBluetoothHiddenClass("android.bluetooth.BluetoothInputDevice");
        // Each of these lookups yields null if the class is not present on this platform.
        final Class<?> bluetoothPanClass = getBluetoothHiddenClass("android.bluetooth.BluetoothPan");
        final Class<?> bluetoothPbapClass = getBluetoothHiddenClass("android.bluetooth.BluetoothPbap");

        // java reflection - we are attempting to call a hidden method
        Method connect  = null;
        if (proxy instanceof BluetoothHeadset) {
            // we have the proxy - on to the connect method in the inner class
            connect = getConnectMethod(BluetoothHeadset.class);
        } else if (proxy instanceof BluetoothA2dp) {
            // we have the proxy - on to the connect method in the inner class
            connect =  getConnectMethod(BluetoothA2dp.class);
        } else if (proxy instanceof BluetoothHealth) {
            // we have the proxy - on to the connect method in the inner class
            connect =  getConnectMethod(BluetoothHealth.class);
        } else if (bluetoothInputDeviceClass != null && proxy.getClass().isAssignableFrom(bluetoothInputDeviceClass)) {
            // we have the proxy - on to the connect method in the inner class
            connect =  getConnectMethod(bluetoothInputDeviceClass);
        } else if (bluetoothPanClass != null && proxy.getClass().isAssignableFrom(bluetoothPanClass)) {
            // we have the proxy - on to the connect method in the inner class
            connect =  getConnectMethod(bluetoothPanClass);
        } else if (bluetoothPbapClass != null && proxy.getClass().isAssignableFrom(bluetoothPbapClass)) {
            // we have the proxy - on to the connect method in the inner class
            connect =  getConnectMethod(bluetoothPbapClass);
        }

        // search for this device name among the paired devices
        BluetoothDevice bluetoothDevice = findDeviceByName(bluetoothAdapter, deviceName);

        // invoke the method if we got one
        if (connect != null && bluetoothDevice != null) {
            // setAccessible is needed because connect is not part of the public API and may not be
            // callable through reflection otherwise.
            try {
                // set it accessible
                connect.setAccessible(true);
                // invoke it
                connect.invoke(proxy, bluetoothDevice);
            } catch (InvocationTargetException e) {
                // This wraps any exception thrown inside connect itself, for example when the
                // profile refuses the device.
                Log.e("BluetoothActivity", "Unable to invoke connect(BluetoothDevice) method on proxy. " + e.toString());
            } catch (IllegalAccessException e) {
                Log.e("BluetoothActivity", "Illegal Access! " + e.toString());
            }
        }
    }

}
