/*
 * Opens a printer link over Bluetooth RFCOMM to a paired device chosen by name, and sends text and
 * paper feeds through a Printer built on the socket streams. The constructor looks up the address
 * on the calling thread, so adapter and pairing errors throw at once, then sets the shared state
 * to Connecting and connects on a new thread. It returns before the link is up, and the outcome
 * arrives through the listener's connectionSuccessful or connectionFailed. The print and
 * disconnect methods are synchronized, isConnected only tests whether a Printer exists, and any
 * write failure tears the whole link down.
 */
package com.tellalix.cardeasemobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.mirivo.api.printer.Printer;
import com.mirivo.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

class BluetoothPrinterConnection implements PrinterConnection
{
    /**
     * Volatile because the connect thread sets these fields while caller threads read them in
     * isConnected, printText and disconnect.
     */
    public volatile BluetoothSocket socket;
    public volatile Printer printer;
    public volatile ProtocolAdapter protocolAdapter;

    public BluetoothPrinterConnection(final IPrinterConnectionListener connectionListener, final String deviceName) throws BluetoothConnectionException
    {
        final String address = findDeviceAddress(deviceName);

        // set state connecting
        PrinterStateHolder.setState(PrinterState.Connecting);

        Thread connectThread = new Thread()
        {
            @Override
            public void run()
            {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                // Discovery is cancelled first because an ongoing scan slows down an RFCOMM
                // connect.
                adapter.cancelDiscovery();
                try
                {
                    // The standard Serial Port Profile UUID.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                    BluetoothDevice target = adapter.getRemoteDevice(address);

                    BluetoothSocket s = target.createRfcommSocketToServiceRecord(uuid);
                    // Stored before connect() blocks, so a disconnect() from another thread can
                    // close the socket while the connect is still pending.
                    socket = s;
                    s.connect();

                    InputStream inputStream = s.getInputStream();
                    OutputStream outputStream = s.getOutputStream();

                    ProtocolAdapter pa = new ProtocolAdapter(inputStream, outputStream);
                    protocolAdapter = pa;

                    // With the adapter's protocol enabled the Printer talks over channel 1 of it;
                    // otherwise it uses the raw streams directly.
                    if (pa.isProtocolEnabled())
                    {
                        ProtocolAdapter.Channel channel = pa.getChannel(1);
                        printer = new Printer(channel.getInputStream(), channel.getOutputStream());
                    }
                    else
                    {
                        printer = new Printer(pa.getRawInputStream(), pa.getRawOutputStream());
                    }

                    // set state Idle
                    PrinterStateHolder.setState(PrinterState.Idle);

                    if (connectionListener != null)
                    {
                        connectionListener.connectionSuccessful();
                    }
                }
                catch (IOException e)
                {
                    // Only IOException is caught here; disconnect() releases whatever was set up
                    // before the failure, and the state returns to Idle before the listener is
                    // told.
                    disconnect();
                    PrinterStateHolder.setState(PrinterState.Idle);
                    if (connectionListener != null)
                    {
                        connectionListener.connectionFailed(CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
                    }
                }
            }
        };

        connectThread.start();
    }

    /**
     * Returns the address of the first bonded device whose name equals deviceName exactly; with
     * several devices of that name, which one wins depends on the set's iteration order.
     */
    public final String findDeviceAddress(String deviceName) throws BluetoothConnectionException
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            throw new BluetoothConnectionException(CardEaseMobileErrorCode.BluetoothConnectionErrorCode.BluetoothNotSupported);

        if (!adapter.isEnabled())
            throw new BluetoothConnectionException(CardEaseMobileErrorCode.BluetoothConnectionErrorCode.BluetoothNotEnabled);

        String address = null;
        boolean found = false;
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices.size() > 0)
        {
            for (BluetoothDevice device : pairedDevices)
            {
                // A bonded device can report a null name, so the null check comes before equals.
                if (device.getName() != null && device.getName().equals(deviceName))
                {
                    address = device.getAddress();
                    found = true;
                    break;
                }
            }
        }

        if (!found)
            throw new BluetoothConnectionException(CardEaseMobileErrorCode.BluetoothConnectionErrorCode.DeviceNotPaired);

        return address;
    }

    @Override
    public synchronized void printText(String text) throws CommsWriteException
    {
        if (text == null)
            return;

        // A null printer means the connect has not finished or the link was already torn down; the
        // call still clears any half-set fields before throwing.
        if (printer == null)
        {
            disconnect();
            throw new CommsWriteException();
        }

        try
        {
            printer.printText(text);
            printer.printText("\n");
            printer.flush();
        }
        catch (IOException e)
        {
            disconnect();
            throw new CommsWriteException();
        }
    }

    @Override
    public synchronized void disconnect()
    {
        // Teardown runs printer, then protocol adapter, then socket, nulling each field so a
        // second call does nothing; the socket field is cleared before close, and a close error is
        // dropped.
        if (printer != null)
        {
            printer.release();
            printer = null;
        }

        if (protocolAdapter != null)
        {
            protocolAdapter.close();
            protocolAdapter =  null;
        }

        if (socket != null)
        {
            BluetoothSocket conn = socket;
            socket = null;
            try
            {
                conn.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    @Override
    public synchronized void feedPaper() throws CommsWriteException
    {
        if (printer == null)
        {
            disconnect();
            throw new CommsWriteException();
        }

        try
        {
            printer.feedPaper(110);
            printer.flush();
        }
        catch (IOException e)
        {
            disconnect();
            throw new CommsWriteException();
        }
    }

    @Override
    public boolean isConnected()
    {
        return printer != null;
    }
}
