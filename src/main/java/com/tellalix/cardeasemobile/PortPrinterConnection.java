/*
 * Drives a printer through a BluetoothPortComms link opened by port name, writing raw bytes for
 * text and paper feed. The constructor sets the shared state to Connecting. The comms listener
 * later sets it back to Idle and reports success or failure to the caller's listener.
 */
package com.tellalix.cardeasemobile;

class PortPrinterConnection implements PrinterConnection
{
    public BluetoothPortComms connection;

    public PortPrinterConnection(final IPrinterConnectionListener connectionListener, final String portName) throws BluetoothConnectionException
    {
        // set state connecting
        PrinterStateHolder.setState(PrinterState.Connecting);

        connection = new BluetoothPortComms(portName, new CommsListener()
        {
            @Override
            public void onDisconnected()
            {
            }

            @Override
            public void onConnectionChanged(boolean connected)
            {
                // set state Idle
                PrinterStateHolder.setState(PrinterState.Idle);

                if (connectionListener != null)
                {
                    if (connected)
                    {
                        connectionListener.connectionSuccessful();
                    }
                    else
                    {
                        connectionListener.connectionFailed(CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
                    }
                }
            }
        });
    }

    @Override
    public void printText(String text) throws CommsWriteException
    {
        if (text == null)
            return;

        char[] chars = text.toCharArray();

        // Send ascii text to the printer and add a new line char
        int len = chars.length + 1;
        byte[] buf = new byte[len];

        for (int i = 0; i < chars.length; i++)
        {
            // Each char keeps only its low 8 bits, so 'é' (0xE9) is sent as 0xE9 but '€' (0x20AC)
            // is sent as 0xAC.
            buf[i] = (byte) chars[i];
        }
        buf[chars.length] = (byte) '\n';   // new line

        // Text and its newline go out in a single write.
        connection.write(buf);
    }

    @Override
    public void disconnect()
    {
        connection.disconnect();
    }

    @Override
    public void feedPaper() throws CommsWriteException
    {
        // Sent as one write, with no newline added.
        byte[] feed = { 0x1b, 0x4a, (byte) 0xff };
        connection.write(feed);
    }

    @Override
    public boolean isConnected()
    {
        return connection.isOpen();
    }
}
