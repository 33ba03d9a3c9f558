/*
 * Connects to a USB pin pad and moves bytes between it and the buffer inherited from
 * AbstractConnection. The constructor either opens the device at once or first asks the user for
 * permission and opens it from a broadcast receiver. Opening runs on a new thread that claims
 * every interface, picks bulk endpoints and, on success, starts a second thread that fills the
 * buffer until reading is cleared or a transfer fails. The connection and endpoint fields are
 * shared by these threads and the caller's thread; isOpen and disconnect are synchronized, and
 * reading is volatile.
 */
package com.tellalix.cardeasemobile;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;

/**
 * An instance of this class claims the interfaces of a USB device on a separate thread
 * and reads from its bulk IN endpoint on another thread into the connection buffer.
 */
class UsbTransport extends AbstractConnection {

    /**
     * A null connection or endpoint means closed; isOpen needs all three to be set.
     */
    public UsbManager usbManager;
    public UsbDevice device;
    public UsbDeviceConnection connection;
    public UsbEndpoint bulkInEndpoint;
    public UsbEndpoint bulkOutEndpoint;

    /** Keeps the read loop running while set. */
    public volatile boolean reading;

    public Context context;

    /**
     * Throws if the USB service is unavailable; otherwise returns at once, and the outcome of
     * opening is reported later through listener.onConnectionChanged.
     */
    public UsbTransport(UsbDevice usbDevice, Context context, final CommsListener listener) throws UsbConnectionException {
        super(listener);

        //Step 1: Get UsbManager
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        //Step 2: Check UsbManager check failure and permission
        if (usbManager == null) {
            throw new UsbConnectionException(CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
        }
        this.context = context;

        // This action string must match the one in the PendingIntent below, or the receiver never
        // sees the permission result.
        IntentFilter filter = new IntentFilter("com.tellalix.cem.USB_PERMISSION");

        if (usbManager.hasPermission(usbDevice)) {
            openDevice2(usbDevice);
        } else {

            // Receives the result of the permission request
            BroadcastReceiver usbReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.tellalix.cem.USB_PERMISSION".equals(action)) {
                        // The lock is the receiver itself, not the transport; after handling one
                        // result the receiver unregisters itself, so it reacts to a single
                        // permission reply.
                        synchronized (this) {
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            // A denied request, or a granted one that carries no device, reports a
                            // failed connection instead of opening.
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                if(usbDevice != null) {
                                    openDevice2(usbDevice);
                                } else {
                                    if (UsbTransport.this.listener != null) {
                                        UsbTransport.this.listener.onConnectionChanged(false);
                                    }
                                }
                            } else {
                                if (UsbTransport.this.listener != null) {
                                    UsbTransport.this.listener.onConnectionChanged(false);
                                }
                            }
                            //noinspection ConstantConditions
                            UsbTransport.this.context.unregisterReceiver(this);
                        }
                    }
                }
            };

            // The receiver is registered before the request is made so the reply cannot arrive
            // unheard.
            this.context.registerReceiver(usbReceiver, filter);
            PendingIntent permissionIntent = PendingIntent.getBroadcast(
                context, 0, new Intent("com.tellalix.cem.USB_PERMISSION"), 0);
            usbManager.requestPermission(usbDevice,permissionIntent);
        }
    }

    /**
     * Write the requested bytes to the device.
     * @param bytes bytes to write
     */
    @Override
    public void write(byte[] bytes) throws CommandException {
        // Does nothing when the device is not open, so callers get no error for writes made before
        // connection or after disconnect.
        if (isOpen()) {
            writeChunks(bytes, 0, bytes.length);
        }
    }

    /**
     * Returns true if successfully connected.
     */
    @Override
    public synchronized boolean isOpen() {
        return (connection != null) && (bulkInEndpoint != null) && (bulkOutEndpoint != null);
    }

    /**
     * Get read bytes.
     */
    @Override
    public ArrayList read() throws CommandException {
        // Returns and empties whatever the read loop has stored so far.
        return buffer.readAll();
    }

    /**
     * Disconnect from USB.
     */
    @Override
    public synchronized void disconnect() {
        if (!isOpen()) return;

        // Clearing reading first makes the read loop stop once its current transfer returns.
        reading = false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            connection.releaseInterface(device.getInterface(i));
        }
        connection.close();

        device = null;
        connection = null;
        bulkInEndpoint = null;
        bulkOutEndpoint = null;

        buffer.clear();
    }

    /**
     * Stores the device on the caller's thread, then does the blocking open and claim work on a
     * new thread.
     */
    public final void openDevice2(UsbDevice usbDevice) {
        device = usbDevice;

        // Method used to start thread, open device and set interface.
        Runnable start = new Runnable() {
            @Override public void run() {
                if (usbManager != null) {

                    // Open new connection.
                    connection = usbManager.openDevice(device);
                    for (int i = 0; connection != null && i < device.getInterfaceCount(); i++) {
                        UsbInterface usbInterface = device.getInterface(i);

                        // Claims with force set so the interface is detached from any kernel
                        // driver; a failed claim ends the scan.
                        if (!connection.claimInterface(usbInterface, true)) {
                            disconnect();
                            break;
                        }

                        // Endpoints are taken only from interfaces with at least two endpoints,
                        // and a bulk endpoint found in a later interface replaces an earlier one.
                        if (usbInterface.getEndpointCount() > 1) {
                            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                                UsbEndpoint endpoint = usbInterface.getEndpoint(j);

                                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                        bulkInEndpoint = endpoint;
                                    } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                        bulkOutEndpoint = endpoint;
                                    }
                                }
                            }
                        }
                    }

                    // A connection without both bulk endpoints is released and closed here.
                    if (!isOpen() && connection != null) {
                        for (int i = 0; i < device.getInterfaceCount(); i++) {
                            connection.releaseInterface(device.getInterface(i));
                        }
                        connection.close();
                        connection = null;
                    }
                }

                // The read loop starts only once both bulk endpoints are set.
                if (isOpen()) {
                    reading = true;

                    // Start the read loop on a separate thread.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            readLoop();
                        }
                    };

                    new Thread(r).start();
                }

                // The listener hears the result whether opening succeeded or failed.
                if (listener != null) {
                    listener.onConnectionChanged(isOpen());
                }
            }
        };

        // start
        Thread thread = new Thread(start);
        thread.start();
    }

    /**
     * Copies everything from pos to the end and hands it to bulkWrite, which sends it all or
     * throws, so with offset 0 the loop runs once.
     */
    public void writeChunks(byte[] bytes, int offset, int length) throws CommandException {
        if (isOpen()) {
            int pos = offset;
            int i;
            byte[] temp;

            while (pos < length) {
                temp = new byte[length - pos];
                System.arraycopy(bytes, pos, temp, 0, length - pos);

                i = bulkWrite(temp);

                pos += i;
            }
        }
    }

    /**
     * Sends b in 64-byte transfers, with a shorter last one; 150 bytes go as 64, 64 and 22. A
     * short transfer advances pos by the count actually sent, and the return value is the total
     * sent.
     */
    public int bulkWrite(byte[] b) throws CommandException {
        int pos = 0;
        int chunkSize = 64;
        int len;

        while (pos < b.length) {
            if (b.length - pos < chunkSize) {
                chunkSize = b.length - pos;
            }
            byte[] temp = new byte[chunkSize];
            System.arraycopy(b, pos, temp, 0, chunkSize);
            // A timeout of 0 waits without limit, and -1 signals a failed transfer.
            len = connection.bulkTransfer(bulkOutEndpoint, temp, temp.length, 0);

            if (len == -1) {
                throw new CommandException();
            }

            pos += len;
        }
        return pos;
    }

    /**
     * Disconnect on error.
     */
    public final void disconnectOnError() {
        // Listeners are told of the disconnect only if the device was open, so repeated errors
        // notify once.
        if (isOpen()) {
            disconnect();
            if(listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Read loop from device.
     */
    public final void readLoop() {
        // Read until a failure or until reading is cleared.
        while (reading) {
            // Each pass blocks with no timeout for up to 512 bytes, and only the len bytes
            // actually received are appended.
            byte[] temp = new byte[512];
            int len = connection.bulkTransfer(bulkInEndpoint, temp, temp.length, 0);

            // On a failed transfer disconnectOnError clears reading, which ends this loop.
            if (len == -1) {
                disconnectOnError();
            } else {
                // Append the received bytes to the buffer.
                buffer.append(temp, len);
            }
        }
    }
}
