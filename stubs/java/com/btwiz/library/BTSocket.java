// Stand-in for the BTWiz Bluetooth helper library (not served by a registry): a connected
// BluetoothSocket with its streams; reads and writes go to the socket.
package com.btwiz.library;

import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BTSocket implements Closeable {
    private final BluetoothSocket socket;
    private final boolean secure;

    public BTSocket(BluetoothSocket socket, boolean secure) {
        this.socket = socket;
        this.secure = secure;
    }

    public BluetoothSocket getBluetoothSocket() {
        return socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public int read() throws IOException {
        return getInputStream().read();
    }

    public int read(byte[] buffer) throws IOException {
        return getInputStream().read(buffer);
    }

    public void write(byte[] bytes) throws IOException {
        getOutputStream().write(bytes);
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed by the other side
        }
    }
}
