// Stand-in for the smart-POS device service of the ITCard terminals (a vendor service, outside code): the app holds the
// bound service (POSlibApp.getITCardService()) and takes the printer's binder from it. No such device here, so nothing
// binds it and the app never gets one. Only the member the app calls.
package com.brirara.apiservice.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceService extends IInterface {

    /** The binder of the device's printer, for UPrinter.Stub.asInterface. */
    IBinder getPrinter() throws RemoteException;
}
