/*
 * Keeps TCP connections to network printers open between transactions in a static map that holds
 * one SocketHolder per printer. initConnection reuses the stored socket and read thread if the
 * socket is not closed. Otherwise it opens a socket on the protocol's port and starts a
 * PrinterReadThread over the socket's input. write sends and flushes each command's bytes, read
 * polls the read thread, and closeConnection removes the map entry and shuts the connection down.
 */
package com.galmelor.poslib.printer.connections;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.PrinterReadThread;
import com.galmelor.poslib.printer.SocketHolder;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class NetworkPrinterConnection extends AbstractPrinterConnection {

    /**
     * Shared by every instance, so a later transaction for the same printer picks up the socket an
     * earlier one left open.
     */
    public static final Map openConnections = new HashMap();
    public Socket socket;
    public OutputStream outputStream;
    public PrinterReadThread readThread;

    public NetworkPrinterConnection(Transaction transaction, Printer printer, POSlibApp app, boolean closeAfterQueueEmpty) {
        super(transaction, printer, app, closeAfterQueueEmpty);
    }

    public final Socket openSocket(Printer printer) throws IOException {
        Socket socket;
        {
            // The port comes from the protocol; a zero or negative port stops here with no
            // connection attempt.
            int port = printer.getProtocol().getNetworkPort();
            if (port <= 0) {
                throw new IOException("can't connect to protocol " + printer.getProtocol() + ", invalid port " + port);
            }
            InetSocketAddress endPoint = new InetSocketAddress(printer.getDeviceAddress(), port);
            socket = new Socket();
            // Only connections that close once their queue is empty get a 60 s read timeout;
            // without it, reads on the socket can block with no time limit.
            if (closeAfterQueueEmpty) {
                socket.setSoTimeout(60000);
            }
            // Gives up if the printer does not accept the connection within 4 s.
            socket.connect(endPoint, 4000);
        }
        return socket;
    }

    @Override
    public void closeConnection(boolean isMaster) throws Exception {
        // Removed first, so no later initConnection can pick up the socket that is being closed.
        openConnections.remove(printer);
        if (readThread != null)
            readThread.stopThread();
        PBLUtils.close(outputStream);
        PBLUtils.close(socket);
        PBLUtils.joinThread(readThread);

        // Star printers get a longer pause after closing
        if (printer.getProtocol() == Printer.Protocol.STAR) {
            PBLUtils.sleep(3000);
        } else
            PBLUtils.sleep(1000);
    }

    @Override
    public void initConnection() throws IOException {
        SocketHolder holder = (SocketHolder) openConnections.get(printer);
        // Only a socket that was closed on this side counts as unusable here; any other stored
        // socket is reused along with its read thread.
        if (holder != null && !((Socket) holder.socket).isClosed()) {
            socket = (Socket) holder.socket;
            readThread = holder.readThread;
        } else {
            socket = openSocket(printer);
            readThread = new PrinterReadThread(new BufferedInputStream(socket.getInputStream()));
            readThread.start();

            holder = new SocketHolder(socket, printer, readThread);
            openConnections.put(printer, holder);
        }

        // Taken from the socket on every call, whether the socket was reused or newly opened.
        outputStream = socket.getOutputStream();
    }

    @Override
    public byte[] read() throws Exception {
        return readThread.pollCurrentResponse();
    }

    @Override
    public void write(AbstractCommand command) throws Exception {
        // Flushed after each command so its bytes are pushed to the socket before write returns.
        outputStream.write(command.getBytes());
        outputStream.flush();
    }
}
