/*
 * Keeps Bluetooth printer sockets open across transactions through a static map that holds one
 * SocketHolder per printer. initConnection enables the Bluetooth layer and reuses a stored holder
 * that is still connected. Otherwise it looks up the device, connects, starts a PrinterReadThread
 * on the socket and stores a new holder. write sends each command's bytes, read polls the
 * responses the read thread has collected, and closeConnection stops the thread, closes the socket
 * and drops the map entry. The static helpers act on the map directly, outside any transaction.
 */
package com.galmelor.poslib.printer.connections;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.PrinterReadThread;
import com.galmelor.poslib.printer.SocketHolder;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillCompleteWithPaymentsCommand;
import com.galmelor.poslib.utils.PBBTUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BluetoothWizPrinterConnection extends AbstractPrinterConnection {

    public static final Map openSockets = new HashMap(); // static so it is shared between connections, keyed by printer
    public BTSocket socket;
    public PrinterReadThread readThread;

    public BluetoothWizPrinterConnection(Transaction transaction, Printer printer, POSlibApp app, boolean closeAfterQueueEmpty) {
        super(transaction, printer, app, closeAfterQueueEmpty);
    }

    public static void closeConnectionForPrinter(Printer printer) {
        // Stops the read thread before closing the socket and then waits for the thread to end;
        // the map entry stays in place, and closeAllSockets clears it afterwards.
        SocketHolder holder = (SocketHolder) openSockets.get(printer);
        if (holder != null) {
            if (holder.readThread != null) {
                holder.readThread.stopThread();
            }
            PBLUtils.close((BTSocket) holder.socket);
            PBLUtils.joinThread(holder.readThread);
        }
    }

    /** Closes every shared printer socket, as the printer service does when it is destroyed. */
    public static void closeAllSockets() {
        // Iterates over an array copy of the keys, so the map itself is not walked while entries
        // are being closed.
        for (Object printer : openSockets.keySet().toArray()) {
            closeConnectionForPrinter((Printer) printer);
        }
        openSockets.clear();
    }

    public static BTSocket getBTSocket(Printer printer) {
        SocketHolder holder = (SocketHolder) openSockets.get(printer);
        return holder != null ? (BTSocket) holder.socket : null;
    }

    @Override
    public void closeConnection(boolean isMaster) throws Exception {
        if (readThread != null)
            readThread.stopThread();

        PBLUtils.close(socket);
        PBLUtils.joinThread(readThread);
        // Removing the entry makes the next initConnection for this printer open a fresh socket;
        // the one-second sleep comes after the close.
        openSockets.remove(printer);
        PBLUtils.sleep(1000);
    }

    @Override
    public void initConnection() throws IOException {
        PBBTUtils.enableBTWiz(app);
        SocketHolder holder = (SocketHolder) openSockets.get(printer);
        // A holder whose socket is no longer connected is replaced, and the new holder overwrites
        // the map entry below.
        if (holder != null && holder.isConnected()) {
            socket = (BTSocket) holder.socket;
            readThread = holder.readThread;
        } else {
            BluetoothDevice device = PBBTUtils.syncLookup(printer.getDeviceAddress(), app);
            if (device == null)
                throw new IOException("BTWiz device lookup failed");

            socket = PBBTUtils.syncConnect(device, app);
            if (socket == null)
                throw new IOException("BTWiz socket connect failed");

            readThread = new PrinterReadThread(socket);
            readThread.start();

            SocketHolder newHolder = new SocketHolder(socket, printer, readThread);
            openSockets.put(printer, newHolder);
        }
    }

    @Override
    public byte[] read() throws Exception {
        // Returns whatever the read thread has buffered, so it depends on initConnection having
        // set readThread.
        return readThread.pollCurrentResponse();
    }

    @Override
    public void write(AbstractCommand command) throws Exception {
        byte[] bytes = command.getBytes();
        // Commands with no bytes are skipped entirely, including the wait below.
        if (bytes.length > 0) {
            socket.write(bytes);
            if (command instanceof NovitusBillCompleteWithPaymentsCommand) {
                try {
                    Order order = command.getOrder();
                    if (order != null) {
                        int orderItemsSize = order.getOrderItems().size();
                        if (orderItemsSize > 0) {
                            // After a Novitus bill-complete command the write waits the natural
                            // log of the item count times 3 s: 1 item gives 0 ms, 10 items about
                            // 6.9 s and 100 items about 13.8 s.
                            Thread.sleep(((long) (Math.log(orderItemsSize) * 3000)));
                        }
                    }
                } catch (final InterruptedException e) {
                    Log.e(BluetoothWizPrinterConnection.class.getName(), e.toString(), e);
                }
            }
        }
    }

}
