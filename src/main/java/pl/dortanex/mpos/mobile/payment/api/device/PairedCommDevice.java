/*
 * Represents a paired device reached through a communication port, where the one port string
 * serves as the name, the address and the port value. PairedDeviceBase stores the type and payment
 * parameters and rejects a null device type. The nested builder gathers the three values and hands
 * them to the constructor on build.
 */
package pl.dortanex.mpos.mobile.payment.api.device;

import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.payment.model.PaymentParameters;

public class PairedCommDevice extends PairedDeviceBase {
    public static PairedCommDeviceBuilder builder() {
        return new PairedCommDeviceBuilder();
    }

    public PairedCommDevice(DeviceType deviceType, String commPort, PaymentParameters paymentParameters) {
        super(deviceType, paymentParameters);
        this.commPort = commPort;
    }

    private String commPort;

    public String getCommPort() {
        return commPort;
    }

    /**
     * The port string doubles as the display name and, below, as the address. Two devices on the
     * same port therefore report the same name and the same address.
     */
    @Override
    public String getName() {
        return commPort;
    }

    @Override
    public String getAddress() {
        return commPort;
    }

    public static class PairedCommDeviceBuilder {
        private DeviceType deviceType;
        private String commPort;
        private PaymentParameters paymentParameters;

        public PairedCommDevice build() {
            return new PairedCommDevice(deviceType, commPort, paymentParameters);
        }

        public PairedCommDeviceBuilder commPort(String commPort) {
            this.commPort = commPort;
            return this;
        }

        public PairedCommDeviceBuilder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public PairedCommDeviceBuilder paymentParameters(PaymentParameters paymentParameters) {
            this.paymentParameters = paymentParameters;
            return this;
        }

        @Override
        public String toString() {
            return "PairedCommDevice.PairedCommDeviceBuilder(deviceType=" + deviceType + ", commPort=" + commPort + ", paymentParameters=" + paymentParameters + ")";
        }
    }
}
