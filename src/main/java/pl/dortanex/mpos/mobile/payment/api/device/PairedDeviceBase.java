/*
 * Stores the device type and payment parameters that the paired device classes share, and exposes
 * them through the PairedDevice getters.
 */
package pl.dortanex.mpos.mobile.payment.api.device;

import lombok.NonNull;

import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.mobile.payment.api.PairedDevice;
import pl.dortanex.mpos.payment.model.PaymentParameters;

public abstract class PairedDeviceBase implements PairedDevice {
    @NonNull
    private DeviceType deviceType;
    private PaymentParameters parametrization;

    /**
     * A null device type throws NullPointerException with the parameter name as its message. Null
     * payment parameters are accepted and returned unchanged by getParametrization.
     */
    public PairedDeviceBase(@NonNull DeviceType deviceType, PaymentParameters parametrization) {
        if (deviceType == null) {
            throw new NullPointerException("deviceType");
        } else {
            this.deviceType = deviceType;
            this.parametrization = parametrization;
        }
    }

    @Override
    @NonNull
    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    @Override
    public PaymentParameters getParametrization() {
        return this.parametrization;
    }
}
