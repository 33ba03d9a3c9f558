/*
 * Decides from a device's name and address whether it matches, and which device type it is.
 */
package pl.dortanex.mpos.mobile.payment.api;

public interface DeviceFilter {

	boolean matches(String name, String address);

	DeviceType getMatchingDeviceType(String name, String address);

}
