/*
 * A paired reader as the payment API sees it: address, name, parametrization and device type.
 */
package pl.dortanex.mpos.mobile.payment.api;

import pl.dortanex.mpos.payment.model.PaymentParameters;

public interface PairedDevice {

	String getAddress();

	String getName();

	PaymentParameters getParametrization();

	DeviceType getDeviceType();

}
