/*
 * Adapts an Android BluetoothDevice to the payment library's paired-device model, taking name and
 * address straight from the Android device. A hand-written builder collects the Android device,
 * device type and payment parameters. The static factory asks a DeviceFilter to classify a
 * Bluetooth device by address and name and builds an instance only when a type matches; otherwise
 * it returns null.
 */
package pl.dortanex.mpos.communication.bluetooth.android;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.Preconditions;

import lombok.NonNull;

import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;
import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.mobile.payment.api.device.PairedDeviceBase;
import pl.dortanex.mpos.payment.model.PaymentParameters;

public class PairedAndroidDevice extends PairedDeviceBase {
    @NonNull
    private BluetoothDevice androidBluetoothDevice;

    @NonNull
    public BluetoothDevice getAndroidBluetoothDevice() {
        return androidBluetoothDevice;
    }

    public static PairedAndroidDeviceBuilder builder() {
        return new PairedAndroidDeviceBuilder();
    }

    /**
     * Type and parameters go to the base class, and the Android device is stored as given.
     */
    public PairedAndroidDevice(BluetoothDevice androidBluetoothDevice, DeviceType type, PaymentParameters parameters) {
        super(type, parameters);
        this.androidBluetoothDevice = androidBluetoothDevice;
    }

    @Override
    public String getName() {
        return androidBluetoothDevice.getName();
    }

    @Override
    public String getAddress() {
        return androidBluetoothDevice.getAddress();
    }

    public static class PairedAndroidDeviceBuilder {
        private BluetoothDevice androidBluetoothDevice;
        private DeviceType deviceType;
        private PaymentParameters paymentParameters;

        public PairedAndroidDeviceBuilder androidBluetoothDevice(BluetoothDevice androidBluetoothDevice) {
            this.androidBluetoothDevice = androidBluetoothDevice;
            return this;
        }

        /**
         * Any field never set stays null and is passed to the constructor as null.
         */
        public PairedAndroidDevice build() {
            return new PairedAndroidDevice(androidBluetoothDevice, deviceType, paymentParameters);
        }

        public PairedAndroidDeviceBuilder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public PairedAndroidDeviceBuilder paymentParameters(PaymentParameters paymentParameters) {
            this.paymentParameters = paymentParameters;
            return this;
        }

        @Override
        public String toString() {
            return "PairedAndroidDevice.PairedAndroidDeviceBuilder(androidBluetoothDevice=" + this.androidBluetoothDevice + ", deviceType=" + this.deviceType + ", paymentParameters=" + this.paymentParameters + ")";
        }
    }

    public static PairedAndroidDevice createPairedDeviceFromBluetoothDevice(DeviceFilter deviceFilter, BluetoothDevice bluetoothDevic) {
        // Null for either argument throws IllegalArgumentException with the given message.
        Preconditions.checkArgument(deviceFilter != null, "DeviceFilter cannot be null");
        Preconditions.checkArgument(bluetoothDevic != null, "BluetoothDevice cannot be null");
        DeviceType matchingDeviceType = deviceFilter.getMatchingDeviceType(bluetoothDevic.getAddress(), bluetoothDevic.getName());
        // A device the filter does not recognise yields null instead of an instance, so callers
        // must check the result.
        if (matchingDeviceType == null) {
            return null;
        }
        // Payment parameters are never set here, so the base class receives null for them.
        return PairedAndroidDevice.builder().androidBluetoothDevice(bluetoothDevic).deviceType(matchingDeviceType).build();
    }
}
