/*
 * Bluetooth serial transport for a scale. connect looks the device up by address, connects a
 * socket, wraps it in a holder registered in CONNECTIONS and keeps the device's connected flag in
 * step. startRead attaches a ScaleIOThread that calls write then read through this class for each
 * command. read collects reply bytes for about two seconds, answers handshake bytes and passes the
 * text to the command parser. close and stop end the polling thread by clearing its running flag.
 */
package com.galmelor.poslib.device.scale.connection;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.btwiz.library.BTWiz;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommandFactory;
import com.galmelor.poslib.device.scale.holders.ScaleAbstractHolder;
import com.galmelor.poslib.utils.PBBTUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScaleBTConnection extends ScaleAbstractConnection implements PrinterCommands, Constants {
    public static final String LOG_TAG = ScaleBTConnection.class.getSimpleName();

    public ScaleBTConnection(Device bdevice, POSlibApp app, ScaleAbstractCommandFactory factory) {
        super(bdevice, app,factory);
        // The Bluetooth helper library is enabled on construction, before any lookup or connect.
        PBBTUtils.enableBTWiz(app);
    }

    /**
     * Holder variant carrying the open socket. read, write, close and isConnected act only on
     * holders of this type; for other holders they do nothing or return -1 or false.
     */
    public static class SocketBTHolder extends ScaleAbstractHolder {
        public final BTSocket socket;
        public final Device device;

        public SocketBTHolder(Device device, ScaleAbstractCommand commands, BTSocket socket, ScaleAbstractConnection connection) {
            super(device, commands, connection);
            this.device = device;
            this.socket = socket;
        }
    }

    @Override
    public void close() {
        // The thread is told to stop before its socket is closed. ScaleIOThread then sees running
        // false when the close makes it fail, so it does not reconnect.
        if (holder instanceof SocketBTHolder) {
            if (null != holder.getReadThread()) {
                holder.getReadThread().setRunning(false);
                holder.setReadThread(null);
            }

            if (((SocketBTHolder) holder).socket != null) {
                ((SocketBTHolder) holder).socket.close();
                BTWiz.closeAndRemoveSocket(((SocketBTHolder) holder).socket);
            }
            if (null != device) {
                // Removing the entry makes the next connect for this address build a fresh socket.
                CONNECTIONS.remove(device.getDeviceAddress());
            }
            PBLUtils.joinThread(holder.getReadThread());
        }
    }


    @Override
    public boolean connect() {
        if (device != null) {
            // A registered holder whose device is flagged connected is reused; otherwise a new
            // link is built.
            holder = CONNECTIONS.get((device).getDeviceAddress());
            if (null == holder || !isConnected(holder)) {
                // close acts on the holder just fetched from the registry, so a stale entry for
                // this address is torn down and removed first.
                close();
                BluetoothDevice b;
                if ((b = PBBTUtils.syncLookup(device.getDeviceAddress(), app)) == null) {
                    if (device.isConnected()) {
                        device.setConnected(false);
                        // The flag is written back only for devices already stored in the devices
                        // table; unsaved devices change only in memory.
                        if (PBLDbUtils.isBeanPersisted("devices", device)) {
                            PBLDeviceUtils.persistDevice(app, device);
                        }
                    }
                    return false;
                }

                BTSocket s;
                if ((s = PBBTUtils.syncConnect(b, app)) == null) {
                    if (device.isConnected()) {
                        device.setConnected(false);
                        if (PBLDbUtils.isBeanPersisted("devices", device)) {
                            PBLDeviceUtils.persistDevice(app, device);
                        }
                    }
                    return false;
                }

                if (!device.isConnected()) {
                    device.setConnected(true);
                    if (PBLDbUtils.isBeanPersisted("devices", device)) {
                        PBLDeviceUtils.persistDevice(app, device);
                    }
                }
                // The new holder polls with the factory's weight command.
                holder = new SocketBTHolder(device, factory.getWeight(), s, this);
                CONNECTIONS.put(device.getDeviceAddress(), holder);
            }
            // Also true when an existing holder was reused without touching its socket.
            return true;
        } else {
            Log.i(LOG_TAG, "no bt device specified");
            return false;
        }
    }

    @Override
    public boolean isConnected(ScaleAbstractHolder holder) {
        if (holder instanceof SocketBTHolder) {
            SocketBTHolder btHolder = (SocketBTHolder) holder;
            // The answer comes from the device's connected flag, kept by connect and
            // ScaleIOThread, not from probing the socket.
            return btHolder.getDevice() != null && btHolder.getDevice().isConnected();
        } else {
            return false;
        }
    }

    @Override
    public double read(ScaleAbstractHolder holder, ScaleAbstractCommand command) throws IOException {
        if (holder instanceof SocketBTHolder) {
            SocketBTHolder btHolder = (SocketBTHolder) holder;
            OutputStream out;

            ByteArrayOutputStream outData;
            byte[] writeData;

            long loop_time = 2000; // 2 sec
            int data;

            outData = new ByteArrayOutputStream();
            BufferedInputStream bin = new BufferedInputStream(btHolder.socket.getInputStream());

            long endtime = System.currentTimeMillis() + loop_time;
            // Runs until two seconds have passed and no bytes remain, so bytes still arriving at
            // the deadline are drained. A stop byte ends the loop earlier.
            while (System.currentTimeMillis() < endtime || bin.available() > 0) {
                // Read data
                if (bin.available() > 0) {
                    data = bin.read();  // Blocking

                    Log.w(LOG_TAG, "Byte: " + data);
                    outData.write(data);

                    // Reply to ACK (6)
                    if (data == 6) {
                        out = btHolder.socket.getOutputStream();
                        if (out != null) {
                            writeData = new byte[1];
                            writeData[0] = 17; // Reply with DC1
                            out.write(writeData);
                            out.flush();
                        }
                    }
                    // Break scan if stop character found (NAK, EOT, ETX, SI, LF)
                    if (data == 21 || data == 4 || data == 3 || data == 15 || data == 10) {
                        break;
                    }

                }

            }
            // An empty reply throws. In ScaleIOThread this ends the polling loop and, if that
            // thread is still running, marks the device disconnected, closes and reconnects.
            if (outData.size() == 0) {
                throw new IOException("No bytes available");
            } else {
                // Bytes are decoded with the platform default charset.
                return command.parseResult(new String(outData.toByteArray()));
            }

        }
        // -1 is returned for a non-Bluetooth holder; ScaleIOThread skips sendWeight for that
        // value.
        return -1;
    }

    @Override
    public boolean startRead() {
        if (connect()) {
            // A new thread starts only when none is attached or the attached one has stopped, so
            // repeated calls keep one polling thread per holder.
            if (null == holder.getReadThread() || !holder.getReadThread().isRunning()) {
                ScaleIOThread thread = new ScaleIOThread(holder, app, this);
                holder.setReadThread(thread);
                thread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void stop() {
        // The thread finishes its current pass over the commands before it checks running again.
        // The socket stays open.
        if (holder != null && null != holder.getReadThread()) {
            holder.getReadThread().setRunning(false);
            holder.setReadThread(null);
        }
    }


    @Override
    public void write(ScaleAbstractHolder holder, ScaleAbstractCommand command) throws IOException {
        // Command bytes are written without a flush; holders of other types are ignored.
        if (holder instanceof SocketBTHolder) {
            SocketBTHolder btHolder = (SocketBTHolder) holder;
            OutputStream out = btHolder.socket.getOutputStream();
            if (out != null) {
                out.write(command.getBytes());
            }
        }
    }

}
