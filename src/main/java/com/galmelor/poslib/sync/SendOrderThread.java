/*
 * Pushes one order to another device over TCP: a plain header object goes first, then the order
 * type and each order section are encrypted and written as length-prefixed blocks, and a -1 end
 * marker closes the stream. run() names the thread, calls sendOrder, closes the socket again and
 * then asks the device to update its availability. A failed send drops the device from the app's
 * active list and starts a new lookup for it by IP.
 */
package com.galmelor.poslib.sync;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLCipherUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SendOrderThread implements Runnable {
    public final String THREAD_NAME = SendOrderThread.class.getName();
    public final Socket socket;
    public final SendOrderType sendOrderType;
    public final POSlibApp app;
    public final OrderJSONHelper orderJsonHelper;
    public final PBLCipherUtils cipher;
    public final BistroDevice device;

    public SendOrderThread(final OrderJSONHelper orderJsonHelper,
                    final SendOrderType sendOrderType,
                    final BistroDevice device, final POSlibApp app) throws IOException {
        this.sendOrderType = sendOrderType;
        this.socket = new Socket();
        this.device = device;
        this.app = app;
        this.orderJsonHelper = orderJsonHelper;
        this.cipher = app.getCipher();
    }

    // A length of -1 marks the end of the stream
    public final void writeEndMarker(DataOutputStream output) {
        try {
            // DataOutputStream writes this as four big-endian bytes, the same width as every block
            // length written before it.
            output.writeInt(-1);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Writes the encrypted text in blocks of 1024 bytes, each preceded by its length;
    // the first block is also followed by the number of full blocks
    public final void writeEncryptedChunks(DataOutputStream output, String text, int sectionIndex) {
        try {
            byte[] encrypted;
            synchronized (this.cipher) {
                // The second encrypt argument is the terminal short id parsed as an integer plus
                // the section index. For example, id "7" and section 3 give 10. Parsing throws if
                // the id is not numeric, and the lock is held because the cipher comes from the
                // app and is shared.
                encrypted = this.cipher.encrypt(text, Integer.valueOf(this.app.getTerminalShortId()).intValue() + sectionIndex);
            }
            // Example: 2500 encrypted bytes give 2 full blocks and a last block of 452. The loop
            // then writes 1024, the count 2 and bytes 0–1023, then 1024 and bytes 1024–2047, then
            // 452 and bytes 2048–2499.
            int numberOfBlocks = encrypted.length / 1024;
            int lastBlockSize = encrypted.length % 1024;
            // The loop runs once more than the full-block count. An exact 1024 bytes therefore
            // ends with a block of length 0, and input under 1024 bytes becomes one block followed
            // by a count of 0.
            for (int chunkCounter = 0; chunkCounter < numberOfBlocks + 1; chunkCounter++) {
                if (chunkCounter == numberOfBlocks) {
                    output.writeInt(lastBlockSize);
                    if (chunkCounter == 0) {
                        output.writeInt(numberOfBlocks);
                    }
                    output.write(encrypted, chunkCounter * 1024, lastBlockSize);
                } else {
                    output.writeInt(1024);
                    if (chunkCounter == 0) {
                        output.writeInt(numberOfBlocks);
                    }
                    output.write(encrypted, chunkCounter * 1024, 1024);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void sendOrder(SendOrderType sendOrderType) {
        try {
            long startTime = System.currentTimeMillis();

            String myIPAdress = PBLNetworkUtils.getIPAddress(true);
            BroadcastObject broadcastObject = new BroadcastObject(myIPAdress, "4998", app.getTerminalShortId(), BroadcastMessageType.orderData, app.getLocationId(), PBLPrinterUtils.retrievePrintersToSend(app), null, app);
            // Reads time out after 20 seconds and the connect attempt after 10 seconds; either
            // failure lands in the catch below.
            socket.setSoTimeout(20000);
            socket.connect(new InetSocketAddress(device.getIP(), Integer.valueOf("4998").intValue()), 10000);

            DataOutputStream dataOutput = new DataOutputStream(socket.getOutputStream());
            byte[] bytesToSend = broadcastObject.toString().getBytes(StandardCharsets.UTF_8);

            // Marked before any bytes are written. run() calls updateAvailability after sendOrder
            // returns, whether it succeeded or failed.
            device.setBlocked(true);

            PBLAppConnectionUtils.sendBroadCastObject(dataOutput, bytesToSend);
            // Section indexes 0 to 13 fix both the stream order and the encrypt argument, so
            // reordering these calls changes both.
            writeEncryptedChunks(dataOutput, sendOrderType.toString(), 0);
            writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrder(), 1);
            // A REMOVE sends only sections 0 and 1, the type and the order itself, before the end
            // marker.
            if (!sendOrderType.equals(SendOrderType.REMOVE)) {
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrderAppliedDiscountArray(), 2);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrderItemArray(), 3);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrderPaymentsArray(), 4);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrderItemIngredientArray(), 5);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectAppliedDiscountArray(), 6);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrderTaxTotalizersArray(), 7);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrderClientsArray(), 8);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectOrderSetMemebersArray(), 9);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectNotesArray(), 10);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectInvoicesArray(), 11);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectInvoiceOrdersArray(), 12);
                writeEncryptedChunks(dataOutput, orderJsonHelper.getObjectReservationArray(), 13);
            }
            writeEndMarker(dataOutput);

            dataOutput.flush();
            dataOutput.close();

            socket.close();

            Log.i(THREAD_NAME, "Sending time: " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            // Any failure, including an unchecked error rethrown by the chunk writers, removes the
            // device and asks the client thread to find it again at the same IP.
            Log.e(THREAD_NAME, "unable to to flat-sync payment", e);
            app.removeInactiveDevice(device);
            ClientThread.getClientThread(app).runFindOne(device.getIP());
        }
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        sendOrder(sendOrderType);

        try {
            // Covers the path where sendOrder failed before its own close; a close error is
            // ignored.
            socket.close();
        } catch (IOException e) {
        }

        device.updateAvailability();
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the throw sites T is inferred as RuntimeException, so a checked exception escapes
        // unwrapped and callers need no throws clause.
        throw (T) thrown;
    }
}
