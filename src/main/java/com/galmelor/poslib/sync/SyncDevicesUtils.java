/*
 * Runs the app's local-network device protocol: it receives UDP broadcasts, accepts TCP
 * connections, and sends hello and response messages that carry the app cipher's modulus and
 * exponent. Each accepted TCP socket goes to handleConnectionAsync on an executor. It reads a
 * length-framed, possibly multi-part JSON BroadcastObject with getBroadcastObject, passes caller
 * objects to handleCallerRequest, drops isObdeRa objects, and hands verified messages from other
 * IPs to dispatchMessage. UDP datagrams go through receiveBroadcast, which relays caller and
 * isObdeRa hellos as in-app broadcasts and answers a verified hello with sendResponse.
 * startThreads, stopThreads and isRunning manage five worker threads through each thread class's
 * static running flag.
 */
package com.galmelor.poslib.sync;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.printer.app.AppHandleConnectionUtils;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.IOUtils;
import org.welroria.generated.DeviceTableWelroRia;

public class SyncDevicesUtils {
    public static final String LOG_TAG = SyncDevicesUtils.class.getName();
    /**
     * A single shared Gson parses both the TCP and the UDP objects, so changing this date pattern
     * (milliseconds plus a numeric zone offset) changes how both paths read timestamps.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    /**
     * Relays a caller hello to the rest of the app as an Android broadcast holding the object's
     * string form; any other message type is ignored. receiveBroadcast only calls this for caller
     * objects whose IP is not this device's.
     */
    public static void sendCallerBroadcast(BroadcastObject broadcastObject, POSlibApp app){
        if(broadcastObject.getMessageType() == BroadcastMessageType.hello_caller){
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("action_new_poscaller");
            broadcastIntent.putExtra("bundle_poscaller", broadcastObject.toString());
            app.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Serves one caller connection. The caller's hash is rebuilt from its timestamp and id, and
     * the sender is checked against the device table. For new_call or stop_call, this side sends
     * its key, reads back an encrypted number and turns the decrypted number into a process_number
     * broadcast. A missing id or a wrong hash writes nothing back. In every case the socket is
     * closed afterwards by handleConnectionAsync.
     */
    public static void handleCallerRequest(BroadcastObject broadcastObject, Socket clientSocket, DataInputStream stream, POSlibApp app){
        if(broadcastObject.getId() != null) {
            String hashSum = BroadcastObject.createHashSumForCaller(broadcastObject.getTimestamp(),
                            broadcastObject.getId());
            if (hashSum.equals(broadcastObject.getHashSum())) {
                // Quotes are doubled so the serial number cannot break out of the SQL literal
                Device existedCaller = DeviceTableWelroRia.getFirst("active=1 AND terminal_short_id='" + app.getTerminalShortId() + "' AND device_serial_number='" + broadcastObject.getId().replace("'", "''") + "' AND device_type='" + DeviceType.caller.name() + "'", null);
                if (existedCaller != null) {
                    // A known caller with any other message type gets no reply at all.
                    if(broadcastObject.getMessageType() == BroadcastMessageType.new_call || broadcastObject.getMessageType()  == BroadcastMessageType.stop_call){
                        try {
                            DataOutputStream outPhone = new DataOutputStream(clientSocket.getOutputStream());
                            // The key goes out first so the caller can encrypt its number. The
                            // modulus and then the exponent are each framed as a 4-byte big-endian
                            // length from writeInt followed by the bytes, the same order used by
                            // sendResponse and sendHello.
                            byte[] modulus = app.getCipher().getModulus().toByteArray();
                            outPhone.writeInt(modulus.length);
                            outPhone.write(modulus, 0, modulus.length);
                            byte[] exponent = app.getCipher().getExponent().toByteArray();
                            outPhone.writeInt(exponent.length);
                            outPhone.write(exponent, 0, exponent.length);
                            outPhone.flush();
                            // The reply length must fall between 0 and 2047. Any other value
                            // closes the stream before anything is read, so no buffer is sized
                            // from an untrusted large or negative count.
                            int lengthBuffer = stream.readInt();
                            if (lengthBuffer < 0 || lengthBuffer >= 2048) {
                                outPhone.close();
                                return;
                            }
                            byte[] encrypted = new byte[lengthBuffer];
                            stream.readFully(encrypted, 0, lengthBuffer);
                            String callNumber = app.getCipher().rsaDecryptNumber(encrypted);

                            // Only a caller flagged as selected can trigger a call action. An
                            // empty decrypted number skips the broadcast but still falls through
                            // to the close and the last-seen update.
                            if(existedCaller.isSelected() && !TextUtils.isEmpty(callNumber)){
                                // A number shorter than six characters, such as "12345", ends the
                                // handling immediately, so the last-seen time is not updated for
                                // that request.
                                if(callNumber.length() < 6) {
                                    outPhone.close();
                                    return;
                                }

                                // The stop and new branches build the same three-extra intent and
                                // differ only in the bundle_number_action value.
                                if(broadcastObject.getMessageType() == BroadcastMessageType.stop_call){
                                    Intent intent = new Intent("process_number");
                                    Bundle extras = new Bundle(3);
                                    extras.putString("bundle_number", callNumber);
                                    extras.putString("bundle_number_source", DeviceType.caller.name());
                                    extras.putString("bundle_number_action", ScannedBarcodeType.stop_call.name());
                                    intent.putExtras(extras);
                                    app.sendBroadcast(intent);
                                    Log.e(LOG_TAG, "Stop number: "+callNumber);
                                }else if(broadcastObject.getMessageType()  == BroadcastMessageType.new_call){
                                    Intent intent = new Intent("process_number");
                                    Bundle extras = new Bundle(3);
                                    extras.putString("bundle_number", callNumber);
                                    extras.putString("bundle_number_source", DeviceType.caller.name());
                                    extras.putString("bundle_number_action", ScannedBarcodeType.new_call.name());
                                    intent.putExtras(extras);
                                    app.sendBroadcast(intent);
                                    Log.e(LOG_TAG, "New number: "+callNumber);
                                }

                            }
                            outPhone.close();
                            // The in-memory last-seen time is set whenever the bean reports it is
                            // ready, but it is only written to storage when a database is open.
                            if(existedCaller.isReadyToUpdateLastTimeSeenAt()) {
                                Date updateTime = PBLDateUtils.getDate();
                                existedCaller.setLastTimeSeenAt(updateTime);
                                if (BistroDatabaseHelper.getDatebase() !=null) {
                                    existedCaller.persistWithTime(updateTime);
                                }
                            }
                        } catch (Exception ex) {
                            // Any stream or decrypt failure is only logged; the caller gets no
                            // further reply.
                            Log.e(SyncDevicesUtils.class.getName(), ex.toString(), ex);
                        }
                    }
                }else{
                    // An unknown caller receives a single zero int as its whole reply.
                    try {
                        DataOutputStream out = new DataOutputStream(clientSocket.getOutputStream());
                        out.writeInt(0);
                        out.close();
                    } catch (Exception ex) {
                        Log.e(SyncDevicesUtils.class.getName(), ex.toString(), ex);
                    }
                }
            }
        }
    }

    /**
     * Relays an isObdeRa hello as an in-app broadcast carrying the object's string form. Unlike
     * the caller relay, receiveBroadcast calls this without comparing the sender's IP.
     */
    public static void sendFiscalBroadcast(BroadcastObject broadcastObject, POSlibApp app){
        if(broadcastObject.getMessageType() == BroadcastMessageType.hello_fiscal){
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("action_new_obdera");
            broadcastIntent.putExtra("bundle_obdera", broadcastObject.toString());
            app.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Routes a verified message to its handler by type. Only orderData and printData receive the
     * socket itself, so they are the only handlers here that can write back on it. Types not
     * listed in the switch are dropped with no log.
     */
    public static void dispatchMessage(BroadcastObject broadcastObject, Socket clientSocket, DataInputStream stream, POSlibApp app) {
        switch (broadcastObject.getMessageType()) {
            case kitchen_alert:
                Log.i(LOG_TAG, "KitchenAlert");
                PBAppConnectionUtils.handleKitchenAlert(broadcastObject, stream, app);
                break;
            case hello:
                Log.i(LOG_TAG, "Response");
                PBAppConnectionUtils.handleHello(broadcastObject, stream, app);
                break;
            case handShake:
                Log.i(LOG_TAG, "HandShake");
                PBAppConnectionUtils.handleHandshake(broadcastObject, stream, app);
                break;
            case confirmHandShake:
                Log.i(LOG_TAG, "ConfirmHandShake");
                PBAppConnectionUtils.handleConfirmHandShake(broadcastObject, stream, app);
                break;
            case orderData:
                Log.i(LOG_TAG, "OrderData");
                PBAppConnectionUtils.handleNewPayment(broadcastObject, clientSocket, stream, app);
                break;
            case printData:
                Log.i(LOG_TAG, "PrintData");
                AppHandleConnectionUtils.handlePrintData(broadcastObject, clientSocket, stream, app);
                break;
            case confirmPrint:
                Log.i(LOG_TAG, "ConfirmPrint!");
                AppHandleConnectionUtils.handleConfirmationPrint(broadcastObject, stream, app);
                break;
            case failurePrint:
                Log.i(LOG_TAG, "FailurePrint");
                AppHandleConnectionUtils.handleFailurePrint(broadcastObject, stream, app);
                break;
            case orderPrintEvent:
                Log.i(LOG_TAG, "OrderPrintEvent");
                PBAppConnectionUtils.handleOrderPrintEvent(broadcastObject, stream, app);
                break;
            case printIntent:
                Log.i(LOG_TAG, "PrintIntent");
                AppHandleConnectionUtils.handlePrintIntent(broadcastObject, stream, app);
                break;
            case responseUnknown:
                Log.i(LOG_TAG, "ResponseUnknown");
                AppHandleConnectionUtils.handleResponseUnknown(broadcastObject, stream, app);
                break;
            case transactionInQueue:
                Log.i(LOG_TAG, "TransactionInQueue");
                AppHandleConnectionUtils.handleTransactionInQueue(broadcastObject, stream, app);
                break;
            case reponse:
                Log.i(LOG_TAG, "Response");
                PBAppConnectionUtils.handleResponse(broadcastObject, stream, app);
                break;
            case progressStatusUpdate:
                Log.i(LOG_TAG, "kitchenNotification");
                PBAppConnectionUtils.handleProgressStatusUpdate(broadcastObject, stream, app);
                break;
            case userNotification:
                Log.i(LOG_TAG, "UserNotification");
                PBAppConnectionUtils.handleUserNotification(broadcastObject, stream, app);
                break;
            case cfd:
                Log.i(LOG_TAG, "CFDNotification");
                PBAppConnectionUtils.handleCFD(broadcastObject, stream, app);
                break;
        }
    }

    /**
     * Opens a TCP connection to the sender of a hello and answers it. The connect timeout is 10 s
     * and the read timeout 20 s. The method writes a reponse object naming this device's IP and
     * port, follows it with the key, and closes. It returns false after closing the socket quietly
     * on any failure, which receiveBroadcast only logs.
     */
    public static boolean sendResponse(String host, POSlibApp app) {
        Socket serverConnect = new Socket();
        try {
            // The port always parses to 4999; the same number is advertised inside the object so
            // the peer knows where to reach this device.
            int port = Integer.parseInt("4999");
            serverConnect.setSoTimeout(20000);
            serverConnect.connect(new InetSocketAddress(host, port), 10000);
            DataOutputStream outPhone = new DataOutputStream(serverConnect.getOutputStream());

            // The object's string form is sent as UTF-8 bytes, which matches the UTF-8 decoding in
            // getBroadcastObject.
            PBLAppConnectionUtils.sendBroadCastObject(outPhone, new BroadcastObject(PBLNetworkUtils.getIPAddress(true), "4999", app.getTerminalShortId(), BroadcastMessageType.reponse, app.getLocationId(), new ArrayList<>(), null, app).toString().getBytes("UTF8"));

            byte[] modulus = app.getCipher().getModulus().toByteArray();
            outPhone.writeInt(modulus.length);
            outPhone.write(modulus, 0, modulus.length);
            outPhone.flush();
            byte[] exponent = app.getCipher().getExponent().toByteArray();
            outPhone.writeInt(exponent.length);
            outPhone.write(exponent, 0, exponent.length);
            outPhone.flush();
            outPhone.close();
            serverConnect.close();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "network devices service error", ex);
            IOUtils.closeQuietly(serverConnect);
            return false;
        }

        return true;
    }

    /**
     * Starts each worker only when its static flag is false. The flag is set before start, so a
     * repeated call does not start a second copy of a thread that is already marked running. The
     * full scan at the end runs on every call, even when every thread was already running.
     */
    public static void startThreads(POSlibApp app){
        if(!SyncDevicesContentThread.isRunning()) {
            SyncDevicesContentThread.setRunning(true);
            SyncDevicesContentThread thread = new SyncDevicesContentThread(app);
            thread.start();
        }

        if(!SyncDeviceSignalingThread.isRunning()) {
            SyncDeviceSignalingThread.setRunning(true);
            SyncDeviceSignalingThread thread = new SyncDeviceSignalingThread(app);
            thread.start();
        }

        if(!SyncDevicesBrodcastThread.isRunning()) {
            SyncDevicesBrodcastThread.setRunning(true);
            SyncDevicesBrodcastThread thread = new SyncDevicesBrodcastThread(app);
            thread.start();
        }

        if(!SyncDevicesInputThread.isRunning()) {
            SyncDevicesInputThread.setRunning(true);
            SyncDevicesInputThread thread = new SyncDevicesInputThread(app);
            thread.start();
        }

        if(!SyncCartThread.isRunning()) {
            SyncCartThread.setRunning(true);
            SyncCartThread thread = new SyncCartThread(app);
            thread.start();
        }

        ClientThread.getClientThread(app).runFullScan();
    }

    /**
     * Delegates to each thread class's own stopThread.
     */
    public static void stopThreads(){
        SyncDevicesContentThread.stopThread();
        SyncDeviceSignalingThread.stopThread();
        SyncDevicesBrodcastThread.stopThread();
        SyncDevicesInputThread.stopThread();
        SyncCartThread.stopThread();
    }

    /**
     * Returns true only when all five flags are set. If one thread stops, this returns false, and
     * a following startThreads restarts just that one.
     */
    public static boolean isRunning(){
        return SyncCartThread.isRunning() && SyncDevicesInputThread.isRunning()
                && SyncDevicesBrodcastThread.isRunning() && SyncDevicesContentThread.isRunning()
                && SyncDeviceSignalingThread.isRunning();
    }

    /**
     * Returns at once; the submitted task owns the socket. The finally block closes the stream and
     * socket on every path, including the early returns and exceptions, and exceptions are logged
     * by toString only.
     */
    public static void handleConnectionAsync(final Socket clientSocket, final POSlibApp app, final ExecutorService executor) {
        executor.submit(() -> {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new BufferedInputStream(clientSocket.getInputStream()));
                BroadcastObject broadcastObject = getBroadcastObject(stream);
                if (broadcastObject == null) {
                    return;
                }

                // Caller objects are checked by handleCallerRequest against their own id-based
                // hash, not the location hash below.
                if(broadcastObject.isPOScaller()) {
                    handleCallerRequest(broadcastObject, clientSocket, stream, app);
                    return;
                }else if(broadcastObject.isObdeRa()){
                    // isObdeRa objects arriving over TCP are closed without any reply.
                    return;
                }

                // Other messages must carry the hash built from this app's location id and the
                // message timestamp. Messages stamped with this device's own IP are skipped, so
                // the device never dispatches what it sent itself.
                String hashSum = BroadcastObject.createHashSum(app.getLocationId(), broadcastObject.getTimestamp(), app);
                if (broadcastObject.getHashSum().equals(hashSum)) {
                    String deviceIp = PBLNetworkUtils.getIPAddress(true);
                    if (!broadcastObject.getIp().equals(deviceIp)) {
                        dispatchMessage(broadcastObject, clientSocket, stream, app);
                    }
                }
            } catch (Exception ex) {
                Log.e(SyncDevicesUtils.class.getSimpleName(), ex.toString());
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    clientSocket.close();
                } catch (IOException ignored) {

                }
            }
        });
    }

    /**
     * Reads the framing: an int length for the first part, then an int giving the last part index,
     * so partNumber + 1 parts follow. After every part but the last, a new length and a discarded
     * part index are read. Example: 1500, 1, 1500 bytes, 1500, 1, 1500 bytes. At i=0 it reads 1500
     * bytes, then the next length and index; at i=1 it reads 1500 bytes and stops because i equals
     * partNumber. A negative partNumber reads no parts and parses an empty string, for which Gson
     * returns null.
     */
    public static BroadcastObject getBroadcastObject(DataInputStream inputStream) throws Exception {
        int lengthBuffer = inputStream.readInt();
        // The first length must be between 1 and 2047; otherwise null is returned and
        // handleConnectionAsync closes the connection without reacting.
        if ((lengthBuffer <= 0) || (lengthBuffer >= 2048)) {
            return null;
        }

        int partNumber = inputStream.readInt();
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < partNumber + 1; i++) {
            // If a later length is out of range, it is never re-read, so every remaining iteration
            // skips without reading and only the earlier parts are parsed.
            if ((lengthBuffer <= 0) || (lengthBuffer >= 2048)) {
                continue;
            }
            byte[] data = new byte[lengthBuffer];
            inputStream.readFully(data, 0, data.length);
            json.append(new String(data, "UTF8"));
            if(i != partNumber) {
                lengthBuffer = inputStream.readInt();
                //Part index
                inputStream.readInt();
            }
        }
        Log.i(LOG_TAG, "BroadcastObject from json");
        return getGson().fromJson(json.toString(), BroadcastObject.class);
    }

    public static Gson getGson(){
        return gson;
    }

    /**
     * Sends a hello object followed by the key on an already connected socket. The socket is
     * always closed here, on failure quietly, so the caller cannot reuse it.
     */
    public static void sendHello(Socket serverConnect, POSlibApp app){
        try {
            DataOutputStream outPhone = new DataOutputStream(serverConnect.getOutputStream());
            PBLAppConnectionUtils.sendBroadCastObject(outPhone,
                    new BroadcastObject(PBLNetworkUtils.getIPAddress(true), "4999", app.getTerminalShortId(), BroadcastMessageType.hello, app.getLocationId(), new ArrayList<>(), null, app
                    ).toString().getBytes("UTF8"));

            /*** Send public key ***/
            byte[] modulus = app.getCipher().getModulus().toByteArray();
            outPhone.writeInt(modulus.length);
            outPhone.write(modulus, 0, modulus.length);
            outPhone.flush();
            byte[] exponent = app.getCipher().getExponent().toByteArray();
            outPhone.writeInt(exponent.length);
            outPhone.write(exponent, 0, exponent.length);
            outPhone.flush();
            outPhone.close();

            serverConnect.close();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "network devices service error", ex);
            IOUtils.closeQuietly(serverConnect);
        }
    }

    /**
     * Connects to the host on port 4999 with the same timeouts as sendResponse, then delegates.
     * The delegate catches and closes on its own failures, so this catch only sees setup and
     * connect errors.
     */
    public static void sendHello(String host, POSlibApp app){
        Socket serverConnect = new Socket();
        try {
            int port = Integer.parseInt("4999");
            serverConnect.setSoTimeout(20000);
            serverConnect.connect(new InetSocketAddress(host, port), 10000);
            sendHello(serverConnect, app);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "network devices service error", ex);
            IOUtils.closeQuietly(serverConnect);
        }
    }

    /**
     * Handles one datagram per call, so the caller must loop. The 1024-byte buffer means a longer
     * datagram is truncated. The text is decoded with the platform default charset.
     */
    public static void receiveBroadcast(DatagramSocket receiverSocket, POSlibApp app) {
        try {
            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            receiverSocket.receive(packet);
            String brRequestString = new String(packet.getData(), 0, packet.getLength());
            /*Sometimes it failed to read broadcast information*/
            BroadcastObject broadcastObject;
            // A lenient reader tolerates loosely formed JSON. If parsing still fails, the packet
            // is dropped after a log line.
            JsonReader reader = new JsonReader(new StringReader(brRequestString));
            reader.setLenient(true);
            try {
                broadcastObject = getGson().fromJson(reader, BroadcastObject.class);
            } catch (JsonIOException | JsonSyntaxException ignored) {
                Log.e(LOG_TAG, "Bad broadcast information");
                return;
            }

            String ip = PBLNetworkUtils.getIPAddress(true);

            // A null object, a missing sender IP or no local address ends processing without a
            // reply.
            if (broadcastObject == null || broadcastObject.getIp() == null || ip == null){
                return;
            }

            String localHash = BroadcastObject.createHashSum(app.getLocationId(), broadcastObject.getTimestamp(), app);
            // Caller hellos are relayed only when they come from another IP, and isObdeRa hellos
            // are relayed from any IP. Other packets need a non-null matching hash and a foreign
            // IP, and only a hello gets a reply; for example, a reponse arriving by UDP is
            // ignored.
            if(broadcastObject.isPOScaller() && !broadcastObject.getIp().equals(ip)){
                sendCallerBroadcast(broadcastObject, app);
            }else if(broadcastObject.isObdeRa()){
                sendFiscalBroadcast(broadcastObject, app);
            }else if (broadcastObject.getHashSum() != null && broadcastObject.getHashSum().equals(localHash) && !broadcastObject.getIp().equals(ip)) {
                if(broadcastObject.getMessageType() == BroadcastMessageType.hello){
                    Log.d(LOG_TAG,"Hello");
                    // A failed reply is only logged; a later hello would trigger a new attempt.
                    if(!sendResponse(broadcastObject.getIp(), app)){
                        Log.d("DEVICE", "Respond for broadcast error, try again");
                    }
                }
            }
        } catch (IOException ignored) {
        } catch (JsonSyntaxException ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }
    }

}
