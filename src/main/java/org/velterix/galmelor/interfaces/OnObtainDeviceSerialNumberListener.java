/*
 * Callbacks for requesting a device serial id over USB or Bluetooth, or from a smart card reader,
 * then reporting a connection request, the retrieved bean, or a failure.
 */
package org.velterix.galmelor.interfaces;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.interfaces.ProtocolListener;

public interface OnObtainDeviceSerialNumberListener {
    void onRequestSerialIdListener(UsbDevice usbDevice, String firstPart, ProtocolListener protocolListener, DeviceType deviceType);
    void onRequestSerialIdListener(BluetoothDevice bluetoothDevice, String firstPart, ProtocolListener protocolListener, DeviceType deviceType);
    /**
     * The smart card variant takes a scanner protocol instead of a ProtocolListener.
     */
    void onSmartCardRequestSerialIdListener(UsbDevice usbDevice, String firstPart, Device.ScannerProtocol scannerProtocol, DeviceType deviceType);
    void onRequestConnectionListener(Device device);
    void onDeviceSerialIdRetrieveListener(AbstractBean abstractBean);

    /**
     * Failure is reported without parameters, so it carries no detail about the request.
     */
    void onFailedSerialIdRetrieve();
}
