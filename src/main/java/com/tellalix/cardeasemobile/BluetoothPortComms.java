/*
 * Opens a serial-profile RFCOMM link to a paired Bluetooth device, chosen by exact name, and moves
 * bytes across it. The constructor finds the device and creates a ConnectThread. That thread
 * builds a socket and connects on its own thread, retrying, then falling back to an insecure
 * socket. On success it installs a ConnectedThread, whose reader thread appends every received
 * byte to the inherited buffer; writes go straight to its output stream and reads come from that
 * buffer. The volatile closed flag and the connection field are shared by these threads, and
 * isOpen needs connection set and closed false.
 */
package com.tellalix.cardeasemobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

class BluetoothPortComms extends AbstractConnection {
    /**
     * Connection attempts per socket: with 5, the secure socket gets five tries and, after the
     * fallback, the insecure socket gets five more.
     */
    public static int maxConnectAttempts = 5;
    /**
     * Base retry wait, multiplied by the count of failed attempts: with 500 and 5 attempts the
     * waits are 500, 1000, 1500 and 2000 ms, and no wait follows the last failure.
     */
    public static int retryDelayMs = 500;
    public final BluetoothAdapter adapter;
    public ConnectThread connectThread;
    public volatile ConnectedThread connection;
    public volatile boolean closed;
    /**
     * Set as soon as the insecure path is entered, even if creating that socket then fails;
     * createSocket and run check it so the fallback is taken at most once.
     */
    public boolean usingInsecureSocket = false;

    /**
     * Blocks the caller for one second, ignoring interruption, before the adapter checks. It
     * returns once the first matching paired device has its ConnectThread, so the link is not open
     * yet; the result reaches listener.onConnectionChanged from the connect thread.
     */
    public BluetoothPortComms(String deviceName, CommsListener commsListener) throws BluetoothConnectionException {
        super(commsListener);

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }

        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (this.adapter == null) {
            throw new BluetoothConnectionException(CardEaseMobileErrorCode.BluetoothConnectionErrorCode.BluetoothNotSupported);
        } else if (!this.adapter.isEnabled()) {
            throw new BluetoothConnectionException(CardEaseMobileErrorCode.BluetoothConnectionErrorCode.BluetoothNotEnabled);
        } else {
            Set bondedDevices = this.adapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                Iterator iterator = bondedDevices.iterator();

                while (iterator.hasNext()) {
                    BluetoothDevice device = (BluetoothDevice) iterator.next();
                    // Only paired devices are matched, by exact name. A device whose name is null
                    // is skipped.
                    if (device.getName() != null && device.getName().equals(deviceName)) {
                        BluetoothDevice pairedDevice = device;
                        if (DeviceNameMatcher.isKnownDevice(deviceName)) {
                            this.connectThread = new ConnectThread(pairedDevice);
                        } else {
                            this.connectThread = new ConnectThread(pairedDevice);
                        }

                        return;
                    }
                }
            }

            // Reached when no device is paired or no paired name matches.
            throw new BluetoothConnectionException(CardEaseMobileErrorCode.BluetoothConnectionErrorCode.DeviceNotPaired);
        }
    }

    @Override
    public void write(byte[] data) throws CommsWriteException {
        // Checking isOpen first makes a write before the link exists, or after closing, throw
        // CommsWriteException instead of dereferencing a null connection.
        if (!this.isOpen()) {
            throw new CommsWriteException();
        } else {
            this.connection.write(data);
        }
    }

    @Override
    public boolean isOpen() {
        // False until the connect thread has made the ConnectedThread, and false once closed is
        // set.
        return !this.closed && this.connection != null;
    }

    @Override
    public ArrayList read() throws CommandException {
        return this.buffer.readAll();
    }

    @Override
    public void disconnect() {
        // The constructor always sets connectThread or throws, so cancel has a thread here.
        // Closing that socket sets closed, which ends the reader loop without an onDisconnected
        // callback. The buffer is cleared last so no bytes from the old link remain.
        ConnectThread.cancel(this.connectThread);
        if (this.connection != null) {
            this.connection.disconnect();
        }

        this.buffer.clear();
    }

    public int readAt(int index) throws CommandException {
        return this.buffer.readByteWithTimeout(index);
    }

    public void writeRange(byte[] data, int offset, int length) throws CommsWriteException {
        if (!this.isOpen()) {
            throw new CommsWriteException();
        } else {
            this.connection.writeRange(data, offset, length);
        }
    }

    public int available() throws CommandException {
        return this.buffer.available;
    }

    public void writeByte(int value) throws CommsWriteException {
        if (!this.isOpen()) {
            throw new CommsWriteException();
        } else {
            this.connection.writeByte(value);
        }
    }

    /**
     * Owns the socket while connecting. Its constructor creates the socket on the caller's thread,
     * so creation errors surface from the outer constructor, and only then starts a thread running
     * run().
     */
    public class ConnectThread implements Runnable {
        public BluetoothSocket socket;
        public BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) throws BluetoothConnectionException {
            this.device = device;
            this.createSocket();
            (new Thread(this)).start();
        }

        public static void cancel(ConnectThread thread) {
            thread.closeSocket();
        }

        /**
         * An IOException from the secure RFCOMM socket falls through to the insecure socket unless
         * that path was already taken, in which case the connection fails at once.
         */
        public final void createSocket() throws BluetoothConnectionException {
            try {
                // serial port profile
                this.socket = this.device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (IOException e) {
                if (BluetoothPortComms.this.usingInsecureSocket) {
                    throw new BluetoothConnectionException(CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
                }

                this.createInsecureSocket();
            }
        }

        /**
         * Looks up createInsecureRfcommSocket(int) on the device by reflection and calls it with
         * channel 1. Any exception, from the lookup or the call, becomes ConnectionFailed, with
         * the flag already set.
         */
        public final void createInsecureSocket() throws BluetoothConnectionException {
            try {
                BluetoothPortComms.this.usingInsecureSocket = true;
                Method createMethod = this.device.getClass().getMethod("createInsecureRfcommSocket", int.class);
                this.socket = (BluetoothSocket) createMethod.invoke(this.device, 1);
            } catch (Exception e) {
                throw new BluetoothConnectionException(CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
            }
        }

        /**
         * Thread.run() on an unstarted Thread calls this Runnable directly, so the retry loop
         * restarts on the current thread with attempts at zero and no second thread starts.
         */
        public final void fallbackConnect() throws BluetoothConnectionException {
            this.createInsecureSocket();
            (new Thread(this)).run();
        }

        public final void closeSocket() {
            // Setting closed makes isOpen false for any later ConnectedThread too, unless the
            // insecure fallback restores the earlier value.
            BluetoothPortComms.this.closed = true;

            try {
                this.socket.close();
            } catch (IOException e) {
            }

        }

        @Override
        public void run() {
            // An ongoing device discovery slows RFCOMM connects, so it is stopped first.
            BluetoothPortComms.this.adapter.cancelDiscovery();
            boolean connected = false;
            int attempts = 0;

            while (!connected && attempts < BluetoothPortComms.maxConnectAttempts) {
                try {
                    this.socket.connect();
                    connected = true;
                } catch (IOException e) {
                    ++attempts;
                    if (attempts < BluetoothPortComms.maxConnectAttempts) {
                        try {
                            int delay = BluetoothPortComms.retryDelayMs * attempts;
                            Log.d("BluetoothPortComms", "Bluetooth socket connection failed. Waiting " + String.valueOf(delay) + "ms before re-attempting connection.");
                            Thread.sleep((long) delay);
                        } catch (InterruptedException interrupted) {
                        }
                    }
                }
            }

            if (!connected) {
                // closeSocket sets closed, so the earlier value is saved and restored before the
                // fallback. Without that, the later ConnectedThread would see closed as true, its
                // reader loop would not run, and isOpen would stay false.
                boolean wasClosed = BluetoothPortComms.this.closed;
                this.closeSocket();
                if (!BluetoothPortComms.this.usingInsecureSocket) {
                    BluetoothPortComms.this.closed = wasClosed;
                    try {
                        this.fallbackConnect();
                        return;
                    } catch (BluetoothConnectionException e) {
                        // Reached when the insecure socket cannot be created; connection has not
                        // been set on this path, so the listener is told false.
                        if (BluetoothPortComms.this.listener != null) {
                            BluetoothPortComms.this.listener.onConnectionChanged(BluetoothPortComms.this.isOpen());
                        }

                        return;
                    }
                }
            } else {
                // attempts counts only failures, so a first-try success logs attempt 1.
                Log.d("BluetoothPortComms", "Bluetooth socket connected on attempt " + String.valueOf(attempts + 1));
            }

            // Also reached after the insecure attempts fail: closed then stays true from
            // closeSocket, so the new reader loop ends at once and the listener is told false.
            try {
                BluetoothPortComms.this.connection = BluetoothPortComms.this.new ConnectedThread(this.socket);
            } catch (IOException e) {
                // If the streams cannot be obtained, closing the socket sets closed, so the
                // listener below is told false.
                this.closeSocket();
            }

            if (BluetoothPortComms.this.listener != null) {
                BluetoothPortComms.this.listener.onConnectionChanged(BluetoothPortComms.this.isOpen());
            }

        }
    }

    /**
     * Holds the streams of a connected socket; the reader thread starts only after both streams
     * are assigned, so run() never sees them unset.
     */
    public class ConnectedThread implements Runnable {
        public final BluetoothSocket socket;
        public final InputStream inputStream;
        public final OutputStream outputStream;

        public ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
            (new Thread(this)).start();
        }

        public void disconnect() {
            // closed is set before the socket is closed, so the reader loop, woken by the close,
            // sees it and skips handleDisconnect's callback.
            BluetoothPortComms.this.closed = true;

            try {
                this.socket.close();
            } catch (IOException e) {
            }

        }

        public void writeByte(int value) throws CommsWriteException {
            try {
                // OutputStream.write(int) sends only the low 8 bits of value; each byte is flushed
                // at once.
                this.outputStream.write(value);
                this.outputStream.flush();
            } catch (IOException e) {
                throw new CommsWriteException();
            }
        }

        public void write(byte[] data) throws CommsWriteException {
            this.writeRange(data, 0, data.length);
        }

        /**
         * Example: length 70000 writes chunks of 32768, 32768 and 4464 bytes starting at
         * data[offset]; length 0 writes nothing. A failing chunk throws, with earlier chunks
         * already sent and flushed.
         */
        public void writeRange(byte[] data, int offset, int length) throws CommsWriteException {
            // write in chunks of at most 32 KiB
            for (int written = 0; written < length; written += 32768) {
                int chunkSize = 32768;
                if (written + 32768 > length) {
                    chunkSize = length - written;
                }

                try {
                    this.outputStream.write(data, written + offset, chunkSize);
                    this.outputStream.flush();
                } catch (IOException e) {
                    throw new CommsWriteException();
                }
            }

        }

        /**
         * Runs its body only for an end this code did not start: a local disconnect sets closed
         * first, so onDisconnected fires only when the stream ends or fails while the link is
         * still open.
         */
        public final void handleDisconnect() {
            if (!BluetoothPortComms.this.closed) {
                this.disconnect();
                BluetoothPortComms.this.buffer.clear();
                if (BluetoothPortComms.this.listener != null) {
                    BluetoothPortComms.this.listener.onDisconnected();
                }

            }
        }

        @Override
        public void run() {
            // Reads one byte at a time. read() returns -1 at end of stream, and both that and an
            // IOException go through handleDisconnect, whose disconnect sets closed and ends the
            // loop.
            while (!BluetoothPortComms.this.closed) {
                try {
                    int value = this.inputStream.read();
                    if (value == -1) {
                        this.handleDisconnect();
                    } else {
                        BluetoothPortComms.this.buffer.appendByte(value);
                    }
                } catch (IOException e) {
                    this.handleDisconnect();
                }
            }

        }
    }
}
