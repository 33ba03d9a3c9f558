/*
 * Notified when the device starts restarting and again once it has finished initializing.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface DeviceStatusListener {

    public void onDeviceRestarting();

    public void onDeviceInitialized();

}
