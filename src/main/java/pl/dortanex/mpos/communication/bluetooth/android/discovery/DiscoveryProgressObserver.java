/*
 * Callbacks for one discovery run, generic over the reported device type.
 */
package pl.dortanex.mpos.communication.bluetooth.android.discovery;

public interface DiscoveryProgressObserver<T> {
    void onDiscoveryStarted();
    void onDiscoveryFinished();
    void onDeviceFound(T discoveredDevice);
}
