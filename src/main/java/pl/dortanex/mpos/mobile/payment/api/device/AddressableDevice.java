/*
 * Holds a paired device described by a display name and an address, along with the device type and
 * payment parameters kept by PairedDeviceBase. The nested builder collects the four values in any
 * order and passes them to the constructor only in build(). The base class's device-type null
 * check therefore fails at build time, not when the setters run. Neither the builder nor the
 * device checks the name or the address, so either may be null.
 */
package pl.dortanex.mpos.mobile.payment.api.device;

import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.payment.model.PaymentParameters;

/**
 * Paired device identified by a name and an address, e.g. a Bluetooth device.
 */
public class AddressableDevice extends PairedDeviceBase {

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getName() {
        return name;
    }

    private String address;

    private String name;

    public static AddressableDeviceBuilder builder() {
        return new AddressableDeviceBuilder();
    }

    /**
     * Takes the name before the address. Both are Strings, so direct callers must keep this order;
     * build() passes them correctly by field.
     */
    public AddressableDevice(String deviceName, String address, DeviceType deviceType, PaymentParameters parametrization) {
        super(deviceType, parametrization);

        this.address = address;
        this.name = deviceName;
    }

    public static class AddressableDeviceBuilder {
        private String address;

        private DeviceType deviceType;

        private String name;

        private PaymentParameters paymentParameters;

        public AddressableDeviceBuilder address(String address) {
            this.address = address;
            return this;
        }

        /**
         * Can be called more than once, and each call creates a new device from the builder's
         * current values.
         */
        public AddressableDevice build() {
            return new AddressableDevice(name, address, deviceType, paymentParameters);
        }

        public AddressableDeviceBuilder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public AddressableDeviceBuilder name(String name) {
            this.name = name;
            return this;
        }

        public AddressableDeviceBuilder paymentParameters(PaymentParameters paymentParameters) {
            this.paymentParameters = paymentParameters;
            return this;
        }

        @Override
        public String toString() {
            return "AddressableDevice.AddressableDeviceBuilder(name=" + name + ", address=" + address + ", deviceType=" + deviceType + ", paymentParameters=" + paymentParameters + ")";
        }
    }
}
