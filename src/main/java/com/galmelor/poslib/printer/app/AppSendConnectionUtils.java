/*
 * Encrypts values with the app's shared cipher and writes them to other devices over TCP. Most
 * fields go out as a 4-byte length followed by the encrypted bytes, while JSON and command lines
 * go through sendLine, which splits them into 1024-byte parts. sendTransactionInQueue,
 * sendPrintConfirmation, sendPrintFailure, sendPrintIntent and sendResponseUnknown each open a new
 * socket to the device on port 4999. Each writes a broadcast header first, then a fixed sequence
 * of fields, then closes the socket. sendPrintData writes a whole print job to a socket the caller
 * already holds and then waits for a one-byte reply. The receiver has to read the fields in
 * exactly the order each method writes them.
 */
package com.galmelor.poslib.printer.app;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.sync.BroadcastObject;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSendConnectionUtils extends AppConnectionUtils {

    /**
     * Encrypts the enum constant's name, not its ordinal. Every Throwable is caught and rethrown
     * unchanged through sneakyThrow, so an IOException can escape even though none is declared.
     */
    public static void sendAlertType( final POSlibApp app, final DataOutputStream dos,
                                      final AlertType alertType, final int key) {
        try {

            byte[] alertTypeBytes;

            // The encryption runs while holding the cipher object's monitor, as it does everywhere
            // in this class, so threads that send at the same time never use the shared cipher
            // concurrently.
            synchronized (app.getCipher()) {
                alertTypeBytes = app.getCipher().encrypt(alertType.name(), key);
            }

            // The length prefix tells the reader how many encrypted bytes follow; every
            // single-value field in this class uses this framing.
            dos.writeInt(alertTypeBytes.length);
            dos.write(alertTypeBytes, 0, alertTypeBytes.length);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Uses the same framing and exception handling as sendAlertType, applied to the OrderPrintType
     * name.
     */
    public static void sendOrderPrintType( final POSlibApp app, final DataOutputStream dos,
                                           final OrderPrintType orderPrintType, final int key) {
        try {

            byte[] orderPrintTypeBytes;

            synchronized (app.getCipher()) {
                orderPrintTypeBytes = app.getCipher().encrypt(orderPrintType.name(), key);
            }

            dos.writeInt(orderPrintTypeBytes.length);
            dos.write(orderPrintTypeBytes, 0, orderPrintTypeBytes.length);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Opens its own connection, writes a transactionInQueue header and then only the transaction
     * id. Any failure, including a connect timeout or a non-numeric terminal id, is rethrown
     * unchecked.
     */
    public static void sendTransactionInQueue(final POSlibApp app,
                                              final BistroDevice device, final Transaction transaction) {
        try {

            Socket socket = new Socket();
            try {
            // Reads time out after 20 s and the connect attempt after 10 s. The same port text is
            // passed to the broadcast header below.
            socket.setSoTimeout(20000);
            socket.connect(new InetSocketAddress(device.getIP(), Integer.parseInt("4999")), 10000);

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

            // The terminal short id must be numeric text. If it is not, parseInt throws after the
            // connection has been made but before anything is written.
            final int key = Integer.parseInt(app.getTerminalShortId());

            sendBroadcast(app, dos, BroadcastMessageType.transactionInQueue, "4999");
            sendTransaction(app, dos, transaction, key);

            dos.flush();
            dos.close();

            } finally {
                // Runs even when a write throws, so the socket is closed on every path.
                socket.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes -1 where a part length would otherwise be read. sendPrintData writes it after the
     * last command line to mark the end of the command list.
     */
    public static void end(final DataOutputStream dos)

            throws IOException {

        dos.writeInt(-1);
    }

    /**
     * Uses the same framing as the other enum senders, applied to the ResponseStatus name.
     */
    public static void sendResponseStatus(final POSlibApp app, final DataOutputStream dos,
                                          final ResponseStatus responseStatus, final int key) {
        try {

            byte[] responseStatusBytes;

            synchronized (app.getCipher()) {
                responseStatusBytes = app.getCipher().encrypt(responseStatus.name(), key);
            }

            dos.writeInt(responseStatusBytes.length);
            dos.write(responseStatusBytes, 0, responseStatusBytes.length);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void sendString(final POSlibApp app, final DataOutputStream dos,
                                         String text, final int key) {
        try {
            // Null or empty text becomes a single space, so the cipher always receives at least
            // one character and this field always occupies its slot.
            if(text == null || text.isEmpty()) {
                text = " ";
            }
            byte[] stringBytes;

            synchronized (app.getCipher()) {
                stringBytes = app.getCipher().encrypt(text, key);
            }

            dos.writeInt(stringBytes.length);
            dos.write(stringBytes, 0, stringBytes.length);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * The boolean travels as the encrypted text "true" or "false".
     */
    public static void sendBoolean(final POSlibApp app, final DataOutputStream dos, final boolean bool, final int key) {
        try {

            byte[] stringBytes;

            synchronized (app.getCipher()) {
                stringBytes = app.getCipher().encrypt(String.valueOf(bool), key);
            }

            dos.writeInt(stringBytes.length);
            dos.write(stringBytes, 0, stringBytes.length);

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike the enum senders, this method declares IOException and lets it propagate directly.
     */
    public static void sendAction( final POSlibApp app, final DataOutputStream dos, final String action, final int key)

            throws IOException {

        byte[] encryptedAction;

        synchronized (app.getCipher()) {
            encryptedAction = app.getCipher().encrypt(action, key);
        }

        dos.writeInt(encryptedAction.length);
        dos.write(encryptedAction, 0, encryptedAction.length);
    }

    /**
     * Builds a BroadcastObject from this device's IP, the given port, the terminal id, the message
     * type, the location and the printers to send. Its string form goes out as UTF-8 bytes. No key
     * is taken, and app.getCipher() is not called here.
     */
    public static void sendBroadcast(final POSlibApp app, final DataOutputStream dos,
                                     final BroadcastMessageType broadcastMessageType,
                                     final String port)

            throws IOException {

        final String ip = PBLNetworkUtils.getIPAddress(true);

        final BroadcastObject broadcastObject =
                new BroadcastObject(ip, port, app.getTerminalShortId(),
                        broadcastMessageType, app.getLocationId(), PBLPrinterUtils.retrievePrintersToSend(app), null, app);

        PBLAppConnectionUtils.sendBroadCastObject(dos, broadcastObject.toString().getBytes("UTF8"));
    }

    /**
     * Sends the command UUID in its standard text form as a single framed field.
     */
    public static void sendCommandId(final POSlibApp app, final DataOutputStream dos, final UUID commandId,
                                     final int key)

            throws IOException {

        final String commandIdString = commandId.toString();
        final byte encryptedCommandIdArray[];

        synchronized (app.getCipher()) {
            encryptedCommandIdArray = app.getCipher().encrypt(commandIdString, key);
        }

        dos.writeInt(encryptedCommandIdArray.length);
        dos.write(encryptedCommandIdArray, 0, encryptedCommandIdArray.length);

    }

    /**
     * Adds sync_order_column to the invoice JSON and sends it as a chunked line. A null invoice
     * sends the fixed UUID string instead, so this field is still present in the stream.
     */
    public static void sendInvoice(final POSlibApp app, final DataOutputStream dos,
                                   final Invoice invoice, final int key) throws IOException,
            IllegalArgumentException, JSONException {

        if (invoice != null){

            JSONObject invoiceJSON = invoice.toJSONObject();
            invoiceJSON.put("sync_order_column", invoice.getSyncOrder());

            sendLine(app, dos, invoiceJSON.toString(), key);
        }
        else {
            sendLine(app, dos, "44444444-4444-4444-4444-444444444444", key);
        }
    }

    /**
     * A null kitchenAlert throws NullPointerException before anything is written.
     */
    public static void sendKitchenAlert(final POSlibApp app, final DataOutputStream dos,
                                        final KitchenAlert kitchenAlert, final int key)

            throws IOException, IllegalArgumentException, JSONException {

        final String kitchenAlertJSONLine = kitchenAlert.toJSONObject().toString();

        sendLine(app, dos, kitchenAlertJSONLine, key);
    }

    /**
     * Prefixes the command info to the message and encrypts with key + lineNumber, so each command
     * in a job uses a different key; for example, key 12 and lineNumber 3 encrypt with 15.
     */
    public static void sendLine(final POSlibApp app, final DataOutputStream dos,
                                final AbstractCommand command, final int key, final int lineNumber)
            throws IOException {

        final byte dataBuffer[];
        final String commandInfo = AppConnectionUtils.getCommandInfo(command);
        final String commandString = commandInfo + command.getMessage();

        synchronized (app.getCipher()) {
            dataBuffer = app.getCipher().encrypt(commandString, key + lineNumber);
        }

        // Written in 1024-byte parts, each preceded by its length; the part count follows the first length.
        final int part = dataBuffer.length / 1024;
        final int restTmp = dataBuffer.length % 1024;

        // Examples: a 2500-byte buffer gives part=2 and restTmp=452, so the output is 1024, 2,
        // 1024 bytes, then 1024, 1024 bytes, then 452, 452 bytes. A 300-byte buffer gives 300, 0,
        // 300 bytes. An exact 1024 ends with a 0 length and no bytes.
        for (int index = 0; index < part + 1; index++) {

            if (index == part) {

                dos.writeInt(restTmp);

                if (index == 0) {
                    dos.writeInt(part);
                }

                dos.write(dataBuffer, index * 1024, restTmp);
            }
            else {
                dos.writeInt(1024);

                if (index == 0) {
                    dos.writeInt(part);
                }

                dos.write(dataBuffer, index * 1024, 1024);
            }
        }

    }

    /**
     * Sends only the order id, not the order's contents. A null order sends the fixed UUID string.
     */
    public static void sendOrder(final POSlibApp app, final DataOutputStream dos,
                                 final Order order, final int key) throws IOException {

        final String orderId = order != null ? order.getId().toString() :
                "44444444-4444-4444-4444-444444444444";

        final byte encryptedOrder[];

        synchronized (app.getCipher()) {
            encryptedOrder = app.getCipher().encrypt(orderId, key);
        }

        dos.writeInt(encryptedOrder.length);
        dos.write(encryptedOrder, 0, encryptedOrder.length);
    }

    public static void sendOrderPrintEvent(final POSlibApp app, final DataOutputStream dos,
                                           final String orderPrintEvent, final int key)
            throws IOException {

        sendLine(app, dos, orderPrintEvent, key);
    }

    /**
     * Writes the count as a raw int without passing it through the cipher.
     */
    public static void sendPartsCount(final DataOutputStream dos, final int partsCount)
            throws IOException {

        dos.writeInt(partsCount);
    }

    /**
     * Sends the info's toString() as a chunked line, or the fixed UUID string when it is null.
     */
    public static void sendPaymentTerminalInfo(final POSlibApp app, final DataOutputStream dos,
                                               final PaymentTerminalInfo paymentTerminalInfo, final int key) throws IOException,
            IllegalArgumentException, JSONException {

        if (paymentTerminalInfo != null) {
            sendLine(app, dos, paymentTerminalInfo.toString(), key);
        }
        else {
            sendLine(app, dos, "44444444-4444-4444-4444-444444444444", key);
        }
    }

    /**
     * The field order is header, transaction, response status, print type, VAT flag and message.
     * The socket is closed in the finally block even if a write fails.
     */
    public static void sendPrintConfirmation(final POSlibApp app, final ResponseStatus responseStatus,
                                             final BistroDevice device, final Transaction transaction,
                                             final OrderPrintType orderPrintType,
                                             final boolean isVatNecessary, final String message)

            throws IOException {

        Socket socket = new Socket();
        try {
        socket.setSoTimeout(20000);
        socket.connect(new InetSocketAddress(device.getIP(), Integer.parseInt("4999")), 10000);

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        final int key = Integer.parseInt(app.getTerminalShortId());

        sendBroadcast(app, dos, BroadcastMessageType.confirmPrint, "4999");
        sendTransaction(app, dos, transaction, key);
        sendResponseStatus(app, dos, responseStatus, key);
        sendOrderPrintType(app, dos, orderPrintType, key);
        sendBoolean(app, dos, isVatNecessary, key);
        sendString(app, dos, message, key);

        dos.flush();
        dos.close();

        } finally {
            socket.close();
        }
    }

    /**
     * lineNumber is a local copy, so incrementing it inside this method leaves the caller's
     * counter unchanged. A null printer or transaction throws before the loop runs.
     */
    public static void sendPrintData(final POSlibApp app, final Socket socket,
                                     final DataOutputStream dos, final Transaction transaction,
                                     final Printer printer,
                                     final int key, int lineNumber, final Order order,
                                     final Invoice invoice, final PaymentTerminalInfo paymentTerminalInfo, final String action)
            throws Exception {

        // This header carries port 4998, while the methods that open their own socket announce
        // 4999.
        sendBroadcast(app, dos, BroadcastMessageType.printData, "4998");

        // Fields are written in a fixed order: printer, order id, invoice line, payment terminal
        // line, command lines, end marker, transaction id, action.
        sendPrinterApp(app, dos, printer.getPrinter(), key);
        sendOrder(app, dos, order, key);
        sendInvoice(app, dos, invoice, key);
        sendPaymentTerminalInfo(app, dos, paymentTerminalInfo, key);

        BufferedInputStream tmpBuffer;

        // Each command is encrypted with key plus its running lineNumber, which goes up by one per
        // command.
        for (AbstractCommand command : transaction.getCommands()) {
            sendLine(app, dos, command, key, lineNumber);
            lineNumber++;
        }

        end(dos);

        sendTransaction(app, dos, transaction, key);
        sendAction(app, dos, action, key);

        tmpBuffer = new BufferedInputStream(socket.getInputStream());

        // Blocks until one byte arrives, for as long as the read timeout the caller set on the
        // socket allows. End of stream returns -1.
        int byteRead = tmpBuffer.read();

        // A reply of 150 deselects the printer and shows a toast. It then also fails the check
        // below, so the method still throws an IOException.
        if (byteRead == 150){
            printer.setSelected(false);
            app.showToast(R.string.error_app_printer_deleted, 2);
        }

        // Any reply other than 200, including -1, makes the send fail.
        if (byteRead != 200) {

            throw new IOException();
        }
    }

    /**
     * The target IP comes from the transaction's own device rather than from a parameter. A null
     * transaction therefore throws before the connection is made.
     */
    public static void sendPrintFailure(final Transaction transaction, final POSlibApp app,
                                        final AlertType alertType, final String message)

            throws IOException {

        Socket socket = new Socket();
        try {
        socket.setSoTimeout(20000);
        socket.connect(new InetSocketAddress(transaction.getDevice().getIP(), Integer.parseInt("4999")), 10000);

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        final int key = Integer.parseInt(app.getTerminalShortId());

        sendBroadcast(app, dos, BroadcastMessageType.failurePrint, "4999");
        sendTransaction(app, dos, transaction, key);
        sendAlertType(app, dos, alertType, key);
        sendString(app, dos, message, key);

        dos.flush();
        dos.close();

        } finally {
            socket.close();
        }
    }

    /**
     * The transaction id is written last here, after the status, command id and message; the other
     * socket methods send it right after the header.
     */
    public static void sendPrintIntent( final POSlibApp app, final ResponseStatus responseStatus,
                                        final BistroDevice device, final Transaction transaction,
                                        final UUID commandId, final String message)

            throws IOException {

        Socket socket = new Socket();
        try {
        socket.setSoTimeout(20000);
        socket.connect(new InetSocketAddress(device.getIP(), Integer.parseInt("4999")), 10000);

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        final int key = Integer.parseInt(app.getTerminalShortId());

        sendBroadcast(app, dos, BroadcastMessageType.printIntent, "4999");
        sendResponseStatus(app, dos, responseStatus, key);
        sendCommandId(app, dos, commandId, key);
        sendString(app, dos, message, key);
        sendTransaction(app, dos, transaction, key);

        dos.flush();
        dos.close();

        } finally {
            socket.close();
        }
    }

    /**
     * Sends printer.getPrinter() when it is set and the printer's own id otherwise. Both go as
     * text encrypted under keyDH.
     */
    public static void sendPrinter( final POSlibApp app, final DataOutputStream dos,
                                    final Printer printer, final int keyDH)

            throws IOException {

        if (printer.getPrinter() != null) {

            byte[] printerBytes;

            synchronized (app.getCipher()) {
                printerBytes = app.getCipher().encrypt(printer.getPrinter().toString(), keyDH);
            }

            dos.writeInt(printerBytes.length);
            dos.write(printerBytes, 0, printerBytes.length);
        }
        else {

            byte[] printerBytes;

            synchronized (app.getCipher()) {
                printerBytes = app.getCipher().encrypt(printer.getId().toString(), keyDH);
            }

            dos.writeInt(printerBytes.length);
            dos.write(printerBytes, 0, printerBytes.length);
        }
    }

    /**
     * Wraps the id in a new Printer and delegates, so the framing matches sendPrinter.
     */
    public static void sendPrinterApp( final POSlibApp app, final DataOutputStream dos,
                                       final UUID printerId, final int keyDH)

            throws IOException {

        final Printer printer = new Printer(printerId);

        sendPrinter(app, dos, printer, keyDH);
    }

    /**
     * Writes only the header and the transaction id.
     */
    public static void sendResponseUnknown( final POSlibApp app, final BistroDevice device,
                                            final Transaction transaction)

            throws IOException {

        Socket socket = new Socket();
        try {
        socket.setSoTimeout(20000);
        socket.connect(new InetSocketAddress(device.getIP(), Integer.parseInt("4999")), 10000);

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        final int key = Integer.parseInt(app.getTerminalShortId());

        sendBroadcast(app, dos, BroadcastMessageType.responseUnknown, "4999");
        sendTransaction(app, dos, transaction, key);

        dos.flush();
        dos.close();

        } finally {
            socket.close();
        }
    }

    /**
     * Sends only the transaction id. A null transaction sends the fixed UUID string.
     */
    public static void sendTransaction( final POSlibApp app, final DataOutputStream dos,
                                        final Transaction transaction, final int key)

            throws IOException {

        final String transactionId = transaction != null ? transaction.getId().toString() :
                "44444444-4444-4444-4444-444444444444";

        final byte encryptedTransaction[];

        synchronized (app.getCipher()) {
            encryptedTransaction = app.getCipher().encrypt(transactionId, key);
        }

        dos.writeInt(encryptedTransaction.length);
        dos.write(encryptedTransaction, 0, encryptedTransaction.length);
    }

    public static void sendUserNotification(final POSlibApp app, final DataOutputStream dos,
                                            final UserNotification userNotification,
                                            final int key)

            throws IOException, IllegalArgumentException, JSONException {

        final String userNotificationJSONLine = userNotification.toJSONObject().toString();

        sendLine(app, dos, userNotificationJSONLine, key);
    }

    /**
     * Uses the same part framing as the command overload but encrypts with key alone, with no line
     * offset.
     */
    public static void sendLine(final POSlibApp app, final DataOutputStream dos,
                                final String line, final int key)

            throws IOException {

        final byte dataBuffer[];

        synchronized (app.getCipher()) {
            dataBuffer = app.getCipher().encrypt(line, key);
        }

        // Written in 1024-byte parts, each preceded by its length; the part count follows the first length.
        final int part = dataBuffer.length / 1024;
        final int restTmp = dataBuffer.length % 1024;

        // Example: a 1500-byte buffer gives part=1 and restTmp=476, so the output is 1024, 1, 1024
        // bytes, then 476, 476 bytes.
        for (int index = 0; index < part + 1; index++) {

            if (index == part) {

                dos.writeInt(restTmp);

                if (index == 0) {
                    dos.writeInt(part);
                }

                dos.write(dataBuffer, index * 1024, restTmp);
            }
            else {
                dos.writeInt(1024);

                if (index == 0) {
                    dos.writeInt(part);
                }

                dos.write(dataBuffer, index * 1024, 1024);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception object is
        // thrown as it is. The RuntimeException return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
