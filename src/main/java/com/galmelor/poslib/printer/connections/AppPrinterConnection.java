/*
 * Sends a whole print transaction to another app instance over TCP instead of sending it command
 * by command. initConnection scans the transaction's commands for an order, an invoice and payment
 * terminal info, and may queue the transaction. It then connects to the device address and hands
 * everything to AppSendConnectionUtils.sendPrintData in one call. read and write do no work, so
 * the caller's command loop adds nothing on the wire, and closeConnection only flushes and closes
 * the stream and the socket.
 */
package com.galmelor.poslib.printer.connections;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterPaymentTerminalInfoListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnAppPrinterResponseWithoutOrder;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppConnectionUtils;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.sync.ClientThread;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AppPrinterConnection extends AbstractPrinterConnection {

    /**
     * Created unconnected in the constructor and connected in initConnection; a java.net.Socket
     * cannot be connected twice, so each instance connects once.
     */
    public final Socket socket;
    public DataOutputStream outputStream;
    public final String terminalId;

    public AppPrinterConnection(Transaction transaction, Printer printer, POSlibApp app, boolean closeAfterQueueEmpty, final String terminalId) {
        super(transaction, printer, app, closeAfterQueueEmpty);
        socket = new Socket();
        this.terminalId = terminalId;
    }

    @Override
    public void closeConnection(boolean isMaster) throws Exception {
        if (outputStream != null) {
            outputStream.flush();
            outputStream.close();
        }
        if (socket != null)
            socket.close();
    }

    @Override
    public void initConnection() throws IOException {
        // getTerminalShortId must be numeric text, or parseInt throws NumberFormatException before
        // anything is queued or sent.
        final int branchId = Integer.parseInt(app.getTerminalShortId());
        Order order = null;
        Invoice invoice = null;
        PaymentTerminalInfo paymentTerminalInfo = null;
        boolean doSave = false;
        // order keeps the last non-null order found, while invoice and paymentTerminalInfo keep
        // the first non-null value because their checks stop once they are set.
        for (AbstractCommand abstractCommand : transaction.getCommands()) {
            if (abstractCommand instanceof OnAppPrinterResponseWithoutOrder) {
                doSave = true;
            }
            if (abstractCommand instanceof OnAppPrinterResponse) {
                if (abstractCommand.getOrder() != null) {
                    order = abstractCommand.getOrder();
                    doSave = true;
                }
            }

            if (abstractCommand instanceof OnAppPrinterInvoiceListener && invoice == null)
                invoice = ((OnAppPrinterInvoiceListener) abstractCommand).getInvoice();

            if (abstractCommand instanceof OnAppPrinterPaymentTerminalInfoListener && paymentTerminalInfo == null)
                paymentTerminalInfo = (((OnAppPrinterPaymentTerminalInfoListener) abstractCommand).getPaymentTerminalInfo());
        }

        // Queued before the socket is opened, so the transaction is recorded even when the connect
        // or send below fails.
        if (doSave) {
            AppConnectionUtils.addTransactionToQueue(printer, order, transaction, app, terminalId);
        }

        try {
            socket.setSoTimeout(20000);
            // Uses the fixed port 4998 and gives up if the connection is not made within 5 s; the
            // 20 s timeout set above applies to blocking reads.
            socket.connect(new InetSocketAddress(printer.getDeviceAddress(), Integer.parseInt("4998")), 5000);
            outputStream = new DataOutputStream(socket.getOutputStream());
            AppSendConnectionUtils.sendPrintData(app, socket, outputStream, transaction, printer, branchId, 0, order, invoice, paymentTerminalInfo, terminalId);
        } catch (final Exception e) {
            Log.e(AppPrinterConnection.class.getName(), e.toString(), e);

            ClientThread.getClientThread(app).runFindOne(printer.getDeviceAddress());

            throw new IOException();
        }
    }

    @Override
    public byte[] read() throws IOException {
        return new byte[]{};
    }

    @Override
    public void write(AbstractCommand command) throws IOException {
    }
}
