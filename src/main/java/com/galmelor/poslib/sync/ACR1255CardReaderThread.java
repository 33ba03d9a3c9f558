package com.galmelor.poslib.sync;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.Acr1255Connection;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.interfaces.Acr1255ConnectionListener;
import com.galmelor.poslib.utils.PBLUtils;

/**
 * Polls an ACR1255U Bluetooth LE card reader: authorizes once, then asks for a card every second;
 * each number read is queued for SyncDevicesInputThread. A failed exchange authorizes again.
 */
public class ACR1255CardReaderThread extends AbstractDeviceInputThread implements Acr1255ConnectionListener {

    public static final String TAG = ACR1255CardReaderThread.class.getName();

    public Acr1255Connection connection;
    public volatile boolean authorized = false;

    public ACR1255CardReaderThread(POSlibApp app, Device device) {
        super(app, device);
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        try {
            connection = new Acr1255Connection(app, this,
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getDeviceAddress()));
            connection.startAuthorization();
            while (running) {
                PBLUtils.sleep(1000);
                if (authorized) {
                    connection.readCode();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            if (connection != null) {
                connection.close();
            }
            SyncDevicesInputThread.removeThread(this);
        }
    }

    @Override
    public void onSuccessAuthorization(byte[] serverKey) {
        authorized = true;
    }

    @Override
    public void onCodeRead(String number) {
        SyncDevicesInputThread.processNumber(new SyncDeviceInputContainer(number, DeviceType.card_reader, null));
    }

    @Override
    public void onNoCode() {
    }

    @Override
    public void onError() {
        if (running && connection != null) {
            authorized = false;
            connection.close();
            connection.startAuthorization();
        }
    }
}
