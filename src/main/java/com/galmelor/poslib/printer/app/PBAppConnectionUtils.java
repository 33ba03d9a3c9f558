/*
 * Runs the peer-to-peer sync protocol between point-of-sale terminals on the local network and
 * sends two message types back out. Four handlers run a key exchange in which each step reads
 * length-prefixed blocks from the incoming stream and, except the last, opens a socket back to the
 * sender's IP to answer with the next message type, ending with the sender stored as a
 * BistroDevice holding a decrypted key. The other handlers look that device up, and when it or its
 * key is missing they ask ClientThread to rediscover the sender instead of reading the payload.
 * With a key, they decode the payload and persist it, broadcast it as an Android Intent, or both;
 * order data flows through handleNewPayment into handleOrderSync. Every handler catches and logs
 * its own exceptions, while handleOrderSync and sendOrderPrintEvent throw to their callers.
 */
package com.galmelor.poslib.printer.app;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceOrder;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.helpers.ProgressStatusParser;
import com.galmelor.poslib.sync.BroadcastObject;
import com.galmelor.poslib.sync.ClientThread;
import com.galmelor.poslib.sync.SyncDeviceSignalingThread;
import com.galmelor.poslib.sync.SyncServiceUtils;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLAppConnectionUtils;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.Key;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.InvoiceOrderTableWelroRia;
import org.welroria.generated.InvoiceTableWelroRia;
import org.welroria.generated.OrderPrintEventTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.TaxTableWelroRia;
import org.welroria.generated.UserNotificationTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

/**
 * Static-only helpers built on PBLAppConnectionUtils, whose sendBroadCastObject and
 * sendProgressStatusUpdate they reuse; the class keeps no state beyond its log tag, so all shared
 * state lives in the POSlibApp passed to each method.
 */
public class PBAppConnectionUtils extends PBLAppConnectionUtils {

    /**
     * Log tag for most messages here; the CFD, kitchen-alert, notification, print-event and
     * progress handlers log under AppConnectionUtils's class name instead.
     */
    public static final String LOG_TAG = PBAppConnectionUtils.class.getName();

    /**
     * First step of the exchange: reads the sender's modulus and exponent blocks, passes them to
     * the cipher's rsaEncrypt, and answers the sender with a reponse-tagged broadcast followed by
     * this terminal's own modulus, own exponent and the rsaEncrypt result, each written as an int
     * length and then the bytes. Reading starts at the first length, so the broadcast header must
     * already have been consumed by the caller.
     */
    public static void handleHello(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            int modulusLength = receiveStream.readInt();
            // Lengths below 2048 get an exact buffer; a length of 2048 or more gets 1024 bytes, so
            // the readFully below throws IndexOutOfBoundsException and the catch logs and drops
            // the message. A negative length fails in the allocation and ends the same way.
            byte[] modulus = new byte[(modulusLength < 2048) ? modulusLength : 1024];
            receiveStream.readFully(modulus, 0, modulusLength);
            int exponentLength = receiveStream.readInt();
            byte[] exponent = new byte[(exponentLength < 2048) ? exponentLength : 1024];
            receiveStream.readFully(exponent, 0, exponentLength);
            // Computed before any socket is opened, so if it throws, no reply is attempted.
            byte[] modulusBytes = app.getCipher().rsaEncrypt(new BigInteger(modulus), new BigInteger(exponent));
            int destPort = Integer.parseInt("4999");
            // The connect waits up to 10 seconds and each read up to 20 seconds; the finally
            // closes the socket on every path, including a failed connect.
            Socket socket = new Socket();
            try {
            socket.setSoTimeout(20000);
            socket.connect(new InetSocketAddress(receiveBroadcast.getIp(), destPort), 10000);

            DataOutputStream sendStream = new DataOutputStream(socket.getOutputStream());
            String local = PBLNetworkUtils.getIPAddress(true);
            // The header carries this terminal's IP, port string, short id, location, printers and
            // Bluetooth address; the three blocks after it follow in this order: own modulus, own
            // exponent, encrypted block.
            PBLAppConnectionUtils.sendBroadCastObject(sendStream, new BroadcastObject(local, "4999", app.getTerminalShortId(), BroadcastMessageType.reponse, app.getLocationId(), PBLPrinterUtils.retrievePrintersToSend(app), PBLDeviceUtils.getBTAddress(), app).toString().getBytes(Charset.forName("UTF-8")));
            byte[] modBytes = app.getCipher().getModulus().toByteArray();
            sendStream.writeInt(modBytes.length);
            sendStream.write(modBytes, 0, modBytes.length);
            sendStream.flush();
            byte[] expBytes = app.getCipher().getExponent().toByteArray();
            sendStream.writeInt(expBytes.length);
            sendStream.write(expBytes, 0, expBytes.length);
            sendStream.flush();
            sendStream.writeInt(modulusBytes.length);
            sendStream.write(modulusBytes, 0, modulusBytes.length);
            sendStream.flush();
            sendStream.close();
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(PBAppConnectionUtils.LOG_TAG, e.toString());
        }
    }

    /**
     * Second step: reads and replies exactly like handleHello, except the reply is tagged
     * handShake, so its three blocks are laid out as handleHandshake reads them: modulus,
     * exponent, key.
     */
    public static void handleResponse(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {
        try {
            int modulusLength = receiveStream.readInt();
            // Same size rule as in handleHello: a length of 2048 or more ends in an exception that
            // is only logged.
            byte[] modulus = new byte[(modulusLength < 2048) ? modulusLength : 1024];
            receiveStream.readFully(modulus, 0, modulusLength);
            int exponentLength = receiveStream.readInt();
            byte[] exponent = new byte[(exponentLength < 2048) ? exponentLength : 1024];
            receiveStream.readFully(exponent, 0, exponentLength);
            byte[] modulusBytes = app.getCipher().rsaEncrypt(new BigInteger(modulus), new BigInteger(exponent));
            int destPort = Integer.parseInt("4999");
            Socket socket = new Socket();
            try {
            socket.setSoTimeout(20000);
            socket.connect(new InetSocketAddress(receiveBroadcast.getIp(), destPort), 10000);

            DataOutputStream sendStream = new DataOutputStream(socket.getOutputStream());
            String local = PBLNetworkUtils.getIPAddress(true);
            PBLAppConnectionUtils.sendBroadCastObject(sendStream, new BroadcastObject(local, "4999", app.getTerminalShortId(), BroadcastMessageType.handShake, app.getLocationId(), PBLPrinterUtils.retrievePrintersToSend(app), PBLDeviceUtils.getBTAddress(), app).toString().getBytes(Charset.forName("UTF-8")));
            byte[] modBytes = app.getCipher().getModulus().toByteArray();
            sendStream.writeInt(modBytes.length);
            sendStream.write(modBytes, 0, modBytes.length);
            sendStream.flush();
            byte[] expBytes = app.getCipher().getExponent().toByteArray();
            sendStream.writeInt(expBytes.length);
            sendStream.write(expBytes, 0, expBytes.length);
            sendStream.flush();
            sendStream.writeInt(modulusBytes.length);
            sendStream.write(modulusBytes, 0, modulusBytes.length);
            sendStream.flush();
            sendStream.close();
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(PBAppConnectionUtils.LOG_TAG, e.toString());
        }
    }

    /**
     * Third step: reads the sender's modulus, exponent and a key block, registers the sender as a
     * BistroDevice whose key is the rsaDecrypt of that block, then answers with a confirmHandShake
     * broadcast and three blocks laid out as handleConfirmHandShake reads them. Registration
     * happens before the reply, so a failed reply still leaves the device known.
     */
    public static void handleHandshake(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            int modulusLength = receiveStream.readInt();
            byte[] modulus = new byte[(modulusLength < 2048) ? modulusLength : 1024];
            receiveStream.readFully(modulus, 0, modulusLength);
            int exponentLength = receiveStream.readInt();
            byte[] exponent = new byte[(exponentLength < 2048) ? exponentLength : 1024];
            receiveStream.readFully(exponent, 0, exponentLength);

            // Third block, read only by the handShake and confirmHandShake handlers; the same size
            // rule applies.
            int keyLength = receiveStream.readInt();
            byte[] key = new byte[(keyLength < 2048) ? keyLength : 1024];
            receiveStream.readFully(key, 0, keyLength);

            // The device's port comes from the broadcast's server-socket field, which must parse
            // as an int, while every reply in this class goes to 4999.
            BistroDevice newDevice = new BistroDevice();
            newDevice.setIP(receiveBroadcast.getIp());
            newDevice.setPort(Integer.parseInt(receiveBroadcast.getServerSocket()));
            newDevice.setKey(app.getCipher().rsaDecrypt(key));
            newDevice.setTerminalShortId(receiveBroadcast.getTerminalShortId());
            newDevice.setAddedPrintersToThisDevice(receiveBroadcast.getAddedPrinters());
            newDevice.setName(String.valueOf(receiveBroadcast.getTerminalShortId()));
            newDevice.setBTAddress(receiveBroadcast.getBTAddress());

            // Duplicates are judged by collectionsContains; a terminal already listed is not
            // re-added, its stored entry is left as is and no toast is shown, but this new object
            // still drives the printer refresh below.
            boolean contains = PBLAppConnectionUtils.collectionsContains(app.getConnectedToNetworkDevices(), newDevice);
            if (!contains) {
                // Availability is checked only for devices being added.
                newDevice.updateAvailability();
                app.addConnectedDevice(newDevice);
                if (PBLUtils.isModuleForSyncToast()) {
                    app.showToast(app.getString(R.string.sync_device_add), Toast.LENGTH_SHORT);
                }
                Log.d(PBAppConnectionUtils.LOG_TAG, PBLNetworkUtils.getIPAddress(true) + " found: " + app.getConnectedToNetworkDevices().size() + " devices");
            }
            // Runs for new and already known devices alike, so a repeated handshake also refreshes
            // that terminal's printers.
            PBLPrinterUtils.refreshActiveAppPrinters(app, newDevice);

            // Encrypted for the sender's modulus and exponent only after the device is stored; the
            // result becomes the reply's third block.
            byte[] modulusBytes = app.getCipher().rsaEncrypt(new BigInteger(modulus), new BigInteger(exponent));
            int destPort = Integer.parseInt("4999");
            Socket socket = new Socket();
            try {
            socket.setSoTimeout(20000);
            socket.connect(new InetSocketAddress(receiveBroadcast.getIp(), destPort), 10000);

            DataOutputStream sendStream = new DataOutputStream(socket.getOutputStream());
            String local = PBLNetworkUtils.getIPAddress(true);
            PBLAppConnectionUtils.sendBroadCastObject(sendStream, new BroadcastObject(local, "4999", app.getTerminalShortId(), BroadcastMessageType.confirmHandShake, app.getLocationId(), PBLPrinterUtils.retrievePrintersToSend(app), PBLDeviceUtils.getBTAddress(), app).toString().getBytes(Charset.forName("UTF-8")));
            byte[] modBytes = app.getCipher().getModulus().toByteArray();
            sendStream.writeInt(modBytes.length);
            sendStream.write(modBytes, 0, modBytes.length);
            byte[] expBytes = app.getCipher().getExponent().toByteArray();
            sendStream.writeInt(expBytes.length);
            sendStream.write(expBytes, 0, expBytes.length);
            sendStream.writeInt(modulusBytes.length);
            sendStream.write(modulusBytes, 0, modulusBytes.length);
            sendStream.flush();
            sendStream.close();
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(PBAppConnectionUtils.LOG_TAG, e.toString());
        }
    }

    /**
     * Final step: reads the same three blocks as handleHandshake and registers the sender the same
     * way, but sends nothing back, which ends the exchange on this side.
     */
    public static void handleConfirmHandShake(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            int modulusLength = receiveStream.readInt();
            byte[] modulus = new byte[(modulusLength < 2048) ? modulusLength : 1024];
            receiveStream.readFully(modulus, 0, modulusLength);
            int exponentLength = receiveStream.readInt();
            byte[] exponent = new byte[(exponentLength < 2048) ? exponentLength : 1024];
            receiveStream.readFully(exponent, 0, exponentLength);
            int keyLength = receiveStream.readInt();
            byte[] key = new byte[(keyLength < 2048) ? keyLength : 1024];
            receiveStream.readFully(key, 0, keyLength);
            BistroDevice newDevice = new BistroDevice();
            newDevice.setIP(receiveBroadcast.getIp());
            newDevice.setPort(Integer.parseInt(receiveBroadcast.getServerSocket()));
            newDevice.setKey(app.getCipher().rsaDecrypt(key));
            newDevice.setTerminalShortId(receiveBroadcast.getTerminalShortId());
            newDevice.setAddedPrintersToThisDevice(receiveBroadcast.getAddedPrinters());
            newDevice.setName(String.valueOf(receiveBroadcast.getTerminalShortId()));
            newDevice.setBTAddress(receiveBroadcast.getBTAddress());
            boolean contains = PBLAppConnectionUtils.collectionsContains(app.getConnectedToNetworkDevices(), newDevice);
            if (!contains) {
                newDevice.updateAvailability();
                app.addConnectedDevice(newDevice);
                if (PBLUtils.isModuleForSyncToast()) {
                    app.showToast(R.string.sync_device_add, Toast.LENGTH_SHORT);
                }
                Log.d(PBAppConnectionUtils.LOG_TAG, PBLNetworkUtils.getIPAddress(true) + " found: " + app.getConnectedToNetworkDevices().size() + " devices");
            }
            PBLPrinterUtils.refreshActiveAppPrinters(app, newDevice);
        } catch (Exception e) {
            Log.e(PBAppConnectionUtils.LOG_TAG, e.toString());
        }
    }

    /**
     * Relays a CFD message from a known terminal to local receivers as an action_cfd_event Intent,
     * with the decoded text under bundle_object and the sender's short id under terminal_short_id.
     */
    public static void handleCFD(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            BistroDevice device = AppConnectionUtils.getDevice(app, receiveBroadcast);
            // An unknown sender, or one whose key was never set, triggers a single-host discovery
            // on its IP and the payload is left unread, so this message is dropped.
            if (device == null) {
                ClientThread cThread = ClientThread.getClientThread(app);
                cThread.runFindOne(receiveBroadcast.getIp());
            } 
            else {
                Key key = device.getKey();
                if (key == null) {
                    ClientThread cThread = ClientThread.getClientThread(app);
                    cThread.runFindOne(receiveBroadcast.getIp());
                } else {
                    String deviceShortId = receiveBroadcast.getTerminalShortId();

                    // Decoded with the sender's stored key and its short id.
                    String message = AppConnectionUtils.getMessage(receiveStream, app, key, deviceShortId);
                    Intent cfd = new Intent();

                    cfd.putExtra("bundle_object", message);
                    cfd.putExtra("terminal_short_id", deviceShortId);

                    cfd.setAction("action_cfd_event");
                    app.sendBroadcast(cfd);
                }
            }
        } catch (Exception e) {
            Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
        }
    }

    /**
     * Sends the same Intent as handleCFD, but the message arrives as one readUTF string with no
     * device lookup or decryption, and the caller supplies the sender's short id directly.
     */
    public static void handleBTCFD(String deviceShortId, DataInputStream receiveStream, POSlibApp app) {

        try {
            String message = receiveStream.readUTF();
            Intent cfd = new Intent();

            cfd.putExtra("bundle_object", message);
            cfd.putExtra("terminal_short_id", deviceShortId);

            cfd.setAction("action_cfd_event");
            app.sendBroadcast(cfd);
        } catch (Exception e) {
            Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
        }
    }

    /**
     * Stores a kitchen alert only when it decodes, has type food_alert and references an order;
     * any other alert is read and discarded.
     */
    public static void handleKitchenAlert(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            BistroDevice device = AppConnectionUtils.getDevice(app, receiveBroadcast);
            if (device == null) {
                ClientThread cThread = ClientThread.getClientThread(app);
                cThread.runFindOne(receiveBroadcast.getIp());
            } 
            else {
                Key key = device.getKey();
                if (key == null) {
                    ClientThread cThread = ClientThread.getClientThread(app);
                    cThread.runFindOne(receiveBroadcast.getIp());
                } else {

                    KitchenAlert alert = AppConnectionUtils.getKitchenAlert(receiveStream, app, key, receiveBroadcast.getTerminalShortId());
                    if (alert != null && alert.getType() == KitchenAlert.KitchenAlertType.food_alert) {
                        if (alert.getOrder() != null) {
                            // Marked read-only and synced before persisting, as every received
                            // bean in this class is, then the app is told that the alert's order
                            // changed.
                            alert.setReadOnly(true);
                            alert.setSynced(true);
                            alert.persist();
                            app.orderChanged(alert.getOrder().getId(), null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
        }
    }

    /**
     * Decodes a notification and, only when the communicator module is enabled for the current
     * location, persists it, broadcasts its id and updates the notification state;
     * rewriteFromPayload runs before that check, so it happens even when the module is off.
     */
    public static void handleUserNotification(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            BistroDevice device = AppConnectionUtils.getDevice(app, receiveBroadcast);
            if (device == null) {
                ClientThread cThread = ClientThread.getClientThread(app);
                cThread.runFindOne(receiveBroadcast.getIp());
            } else {

                Key key = device.getKey();
                if (key == null) {
                    ClientThread cThread = ClientThread.getClientThread(app);
                    cThread.runFindOne(receiveBroadcast.getIp());
                } else {
                    UserNotification notification = AppConnectionUtils.getUserNotification(receiveStream, app, key, receiveBroadcast.getTerminalShortId());
                    if (notification != null) {
                        notification.rewriteFromPayload();
                    }
                    if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator, app.getCurrentLocation())) {
                        if (notification != null) {
                            notification.setReadOnly(true);
                            notification.setSynced(true);
                            UserNotificationTableWelroRia.persist(notification);
                            // Broadcast as a JSON array of id strings holding this one id, under
                            // bundle_user_notifications.
                            JSONArray arrayIds = new JSONArray();
                            arrayIds.put(notification.getId().toString());

                            Intent intent = new Intent();
                            intent.putExtra("bundle_user_notifications", arrayIds.toString());
                            intent.setAction("action_sync_new_user_alerts");
                            app.sendBroadcast(intent);

                            // The notification state is recomputed only when a listener is
                            // registered.
                            if (app.getOnNotificationChangeState() != null) {
                                app.setNotificationState(PBLUtils.checkNotificationState(app, notification));
                                app.getOnNotificationChangeState().onNotificationState(app.getNotificationState(), false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
        }
    }

    /**
     * Decodes a list of print events, marks each read-only and synced, and persists the whole list
     * in one call; a null list stores nothing.
     */
    public static void handleOrderPrintEvent(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            BistroDevice device = AppConnectionUtils.getDevice(app, receiveBroadcast);
            if (device == null) {
                ClientThread cThread = ClientThread.getClientThread(app);
                cThread.runFindOne(receiveBroadcast.getIp());
            } else {

                Key key = device.getKey();
                if (key == null) {
                    ClientThread cThread = ClientThread.getClientThread(app);
                    cThread.runFindOne(receiveBroadcast.getIp());
                } else {
                    List<OrderPrintEvent> eventList = AppConnectionUtils.getOrderPrintEvent(receiveStream, app, key, receiveBroadcast.getTerminalShortId());
                    if (eventList != null) {
                        for (OrderPrintEvent event : eventList) {
                            event.setReadOnly(true);
                            event.setSynced(true);
                        }
                        OrderPrintEventTableWelroRia.persist(eventList);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
        }
    }

    /**
     * Receives an order as a series of encrypted packets, decrypts each into one line of text and
     * passes the lines to handleOrderSync. Unlike the other handlers it owns the connection: the
     * stream is closed whenever it returns, and the socket too when isApi19Above is true. A known
     * device gets its printers refreshed even when its key is missing.
     */
    public static void handleNewPayment(BroadcastObject receiveBroadcast, Socket socket, DataInputStream receiveStream, POSlibApp app) {

        try {
            BistroDevice device = AppConnectionUtils.getDevice(app, receiveBroadcast);
            Key key = null;
            if (device != null) {
                key = device.getKey();
                PBLPrinterUtils.refreshActiveAppPrinters(app, device);
            }
            // A missing device or key starts discovery on the sender's IP and closes the
            // connection at once without reading; the finally block then closes both again.
            if (key == null) {
                ClientThread cThread = ClientThread.getClientThread(app);
                cThread.runFindOne(receiveBroadcast.getIp());
                Log.d(PBAppConnectionUtils.LOG_TAG, "Unknown device, try to connect");
                try {
                    receiveStream.close();
                    socket.close();
                } catch (Exception e) {
                    Log.d(PBAppConnectionUtils.LOG_TAG, "sync devices service error", e);
                }
            } else {
                StringBuilder dataString = new StringBuilder();
                // The leading newline makes split put an empty string at index 0, so the first
                // decrypted packet lands at index 1: packets 'HELD' and '{...}' give
                // '\nHELD\n{...}\n', which splits into ['', 'HELD', '{...}'], the layout
                // handleOrderSync expects. A newline inside decrypted text would shift every later
                // index.
                dataString.append("\n");
                int chunkLength;
                boolean errorByDataLen = false;
                int hashCounter = 0;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Must parse as an int; together with hashCounter it seeds each packet's
                // decryption.
                int terminalIdInt = Integer.parseInt(receiveBroadcast.getTerminalShortId());
                // Each packet: length, sub-packet count, data, then the sub-packets; a length of -1 ends the message
                while (true) {
                    int packetLength = receiveStream.readInt();

                    if (packetLength == -1) {
                        break;
                    }

                    // Accepts lengths 0 to 2047; anything else, or any sub-packet of 2048 or more
                    // or below zero, stops reading and skips handleOrderSync, so a partially
                    // received order is never applied.
                    if (packetLength < 2048 && packetLength > -1) {
                        byte[] buffer = new byte[packetLength];
                        // The sub-packet count comes before the main data; a count of zero or
                        // below means no sub-packets are read.
                        int subPakets = receiveStream.readInt();
                        receiveStream.readFully(buffer, 0, packetLength);
                        stream.write(buffer);

                        for (int i=0; i<subPakets; i++) {
                            chunkLength = receiveStream.readInt();
                            if (chunkLength >= 2048 || chunkLength <= -1) {
                                Log.d(PBAppConnectionUtils.LOG_TAG, "Wrong size of packet");
                                errorByDataLen = true;
                                break;
                            }

                            byte[] subPacket = new byte[chunkLength];
                            receiveStream.readFully(subPacket, 0, chunkLength);
                            stream.write(subPacket);
                        }
                        if (errorByDataLen) {
                            break;
                        }
                        // Decrypt calls on the app's cipher are serialized across threads. The
                        // main data and its sub-packets are decrypted together as one array,
                        // seeded with terminal id plus packet index: for terminal 12, packets 0, 1
                        // and 2 use 12, 13 and 14, so packets must arrive in the sender's order.
                        synchronized (app.getCipher()) {
                            dataString.append(app.getCipher().decrypt(stream.toByteArray(), key, terminalIdInt + hashCounter));
                        }
                        dataString.append("\n");
                        // Cleared so the next packet's bytes do not mix with this one's.
                        stream.reset();
                        hashCounter++;
                    } else {
                        Log.d(PBAppConnectionUtils.LOG_TAG, "Wrong size of packet");
                        errorByDataLen = true;
                        break;
                    }
                }
                if (!errorByDataLen) {
                    handleOrderSync(dataString.toString().split("\\n"), app);
                }
            }
        } catch (SQLException e) {
            // Database failures, including those thrown by handleOrderSync, are also shown to the
            // user as a toast; other exceptions and Errors are only logged.
            Log.e(PBAppConnectionUtils.LOG_TAG, "sync devices service error", e);
            app.showToast(e.toString(), 2);
        } catch (Error e) {
            Log.d(PBAppConnectionUtils.LOG_TAG, "sync devices service error", e);
        } catch (Exception e) {
            Log.d(PBAppConnectionUtils.LOG_TAG, "sync devices service error", e);
        } finally {
            try {
                receiveStream.close();
                if (PBLUtils.isApi19Above()) {
                    socket.close();
                }
                // Requests a garbage collection after each message; the runtime may ignore the
                // request.
                System.gc();
            } catch (Exception e) {
                Log.d(PBAppConnectionUtils.LOG_TAG, "sync devices service error", e);
            }
        }
    }

    /**
     * Rebuilds an order from the split lines: index 1 names the SendOrderType, index 2 is the
     * order JSON and, for every type but REMOVE, indexes 3 to 14 hold JSON arrays of order
     * discounts, items, payments, item ingredients, item discounts, tax totalizers, clients, set
     * members, notes, invoices, invoice-order rows and reservations. A short array throws
     * ArrayIndexOutOfBoundsException and an unknown type name throws IllegalArgumentException,
     * both to the caller.
     */
    public static void handleOrderSync(String[] stringArray, POSlibApp app) throws Exception {
        SendOrderType orderType = SendOrderType.valueOf(stringArray[1]);
        // Per-item lists keyed by item id, filled in two passes so that child rows can be attached
        // in whatever order they arrived.
        Map<UUID, LinkedList<AppliedDiscount>> itemDiscounts = new HashMap<>();
        Map<UUID, LinkedList<OrderItemIngredient>> itemIngredients = new HashMap<>();
        Map<UUID, LinkedList<OrderItem>> itemSetMembers = new HashMap<>();

        JSONObject jsonObject = null;
        JSONArray discounts = null;
        JSONArray items = null;
        JSONArray payments = null;
        JSONArray itemIngredient = null;
        JSONArray itemDiscountArray = null;
        JSONArray taxTotalizers = null;
        JSONArray orderClientsArray = null;
        JSONArray orderSetMembers = null;
        JSONArray notes = null;
        JSONArray invoices = null;
        JSONArray orderInvoices = null;
        JSONArray reservations = null;

        List<OrderClient> orderClientsList = null;
        List<OrderItem> orderSetMembersList = null;
        List<Reservation> reservationsList = null;
        List<Note> notesList = null;
        List<Invoice> invoicesList = null;
        List<InvoiceOrder> orderInvoicesList = null;
        Order order;

        jsonObject = new JSONObject(stringArray[2]);
        if (!orderType.equals(SendOrderType.REMOVE)) {
            discounts = new JSONArray(stringArray[3]);
            items = new JSONArray(stringArray[4]);
            payments = new JSONArray(stringArray[5]);
            itemIngredient = new JSONArray(stringArray[6]);
            itemDiscountArray = new JSONArray(stringArray[7]);
            taxTotalizers = new JSONArray(stringArray[8]);
            orderClientsArray = new JSONArray(stringArray[9]);
            orderSetMembers = new JSONArray(stringArray[10]);
            notes = new JSONArray(stringArray[11]);
            invoices = new JSONArray(stringArray[12]);
            orderInvoices = new JSONArray(stringArray[13]);
            reservations = new JSONArray(stringArray[14]);

            order = OrderTableWelroRia.parseBean(jsonObject, AbstractBean.getDateFormat());
            order.setReadOnly(true);
            order.setPushType(null);
            order.setSynced(true);
            // Each payment is linked back to this same order object.
            order.setPayments(Payment.parseBeanCollection(payments));
            for (Payment payment : order.getPayments()) {
                payment.setOrder(order);
            }
            order.setOrderItems(OrderItem.parseBeanCollection(items));

            // Every top-level item gets empty ingredient, set-member and discount lists, so items
            // without such rows end up with empty lists rather than null.
            for (OrderItem item : order.getOrderItems()) {
                itemIngredients.put(item.getId(), new LinkedList<OrderItemIngredient>());
                itemSetMembers.put(item.getId(), new LinkedList<OrderItem>());
                itemDiscounts.put(item.getId(), new LinkedList<AppliedDiscount>());
                item.setPushType(null);
                item.setReadOnly(true);
            }
            orderSetMembersList = (OrderItem.parseBeanCollection(orderSetMembers));
            // Set members get only an ingredient list; each is appended to its parent's set-member
            // list, so every member's parent must be a top-level item in this message, or the
            // lookup returns null and the add throws NullPointerException.
            for (OrderItem orderItem : orderSetMembersList) {
                itemIngredients.put(orderItem.getId(), new LinkedList<OrderItemIngredient>());
                itemSetMembers.get(orderItem.getOrderItemParent().getId()).add(orderItem);
                orderItem.setPushType(null);
                orderItem.setReadOnly(true);
            }
            order.setAppliedDiscounts(AppliedDiscount.parseBeanCollection(discounts));
            // The parsed user is replaced by the local user record with the same id, and the
            // cashier is loaded from that same user id.
            if (order.getUser() != null) {
                order.setUser(UserTableWelroRia.getUser(order.getUser().getId()));
                order.setCashier(UserTableWelroRia.getUser(order.getUser().getId()));
            }

            order.setTaxTotalizers(OrderTaxTotalizer.parseBeanCollection(taxTotalizers));

            // Item discounts must point at top-level items, and ingredients at a top-level item or
            // a set member, for the same null-lookup reason.
            for (AppliedDiscount d : AppliedDiscount.parseBeanCollection(itemDiscountArray)) {
                itemDiscounts.get(d.getOrderItem().getId()).add(d);
            }

            for (OrderItemIngredient itemIng : OrderItemIngredient.parseBeanCollection(itemIngredient)) {
                itemIngredients.get(itemIng.getOrderItem().getId()).add(itemIng);
            }

            // Tax cache for this order only, so each distinct tax id is loaded once and lines
            // sharing a tax share one Tax object.
            Map<UUID, Tax> taxes = new HashMap<>();
            // Attaches the collected lists and swaps each tax stub for the loaded record, covering
            // items, their ingredients, their set members and those members' ingredients.
            for (OrderItem orderItem : order.getOrderItems()) {
                orderItem.setOrderItemIngredients(itemIngredients.get(orderItem.getId()));
                orderItem.setAppliedDiscounts(itemDiscounts.get(orderItem.getId()));
                orderItem.setSetMembers(itemSetMembers.get(orderItem.getId()));
                if (orderItem.getTax() != null) {
                    orderItem.setTax(cachedTax(taxes, orderItem.getTax()));
                }

                for (OrderItemIngredient orderItemIngredient : itemIngredients.get(orderItem.getId())) {
                    if (orderItemIngredient.getTax() != null) {
                        orderItemIngredient.setTax(cachedTax(taxes, orderItemIngredient.getTax()));
                    }
                }

                for (OrderItem orderItemSplit : itemSetMembers.get(orderItem.getId())) {
                    orderItemSplit.setOrderItemIngredients(itemIngredients.get(orderItemSplit.getId()));
                    if (orderItemSplit.getTax() != null) {
                        orderItemSplit.setTax(cachedTax(taxes, orderItemSplit.getTax()));
                    }
                    for (OrderItemIngredient orderItemIngredient : itemIngredients.get(orderItemSplit.getId())) {
                        if (orderItemIngredient.getTax() != null) {
                            orderItemIngredient.setTax(cachedTax(taxes, orderItemIngredient.getTax()));
                        }
                    }
                }
            }
            // Clients are placed by type; when several share a type, the last one wins, and other
            // types are ignored.
            orderClientsList = OrderClient.parseBeanCollection(orderClientsArray);
            for (OrderClient client : orderClientsList) {
                switch (client.getType()) {
                    case client:
                        order.setOrderClient(client);
                        break;
                    case invoice:
                        order.setOrderInvoice(client);
                        break;
                    case recipient:
                        order.setOrderRecipient(client);
                        break;
                    default:
                        break;
                }
            }
            // Each non-null reservation is persisted with the current time and broadcast as
            // action_update_reservation; the order keeps the last one.
            reservationsList = Reservation.parseBeanCollection(reservations);
            for (Reservation reservation : reservationsList) {
                if (reservation != null) {
                    order.setReservation(reservation);
                    reservation.persistWithTime(PBLDateUtils.getDate());
                    Intent reservationIntent = new Intent();
                    reservationIntent.setAction("action_update_reservation");
                    app.prepareBeanToPass(reservationIntent, reservation, "bundle_reservation_id", PBLCommunicationUtils.getPassReservationFromSync(reservation.getId()));
                    app.sendBroadcast(reservationIntent);
                }
            }
            notesList = Note.parseBeanCollection(notes);
            order.setNotes(notesList);

            // Its boolean result gates the delivery settlement broadcast below.
            boolean activeCellOrderModuleEnabled = SyncServiceUtils.verifyOrder(order, app, true);
            // Invoices and invoice-order rows are persisted directly and are not attached to the
            // order.
            invoicesList = Invoice.parseBeanCollection(invoices);
            InvoiceTableWelroRia.persist(invoicesList);
            orderInvoicesList = InvoiceOrder.parseBeanCollection(orderInvoices);
            InvoiceOrderTableWelroRia.persist(orderInvoicesList);
            Log.i(PBAppConnectionUtils.LOG_TAG, "New order received succesfully: " + order.getId().toString());

            // HELD orders go out on the new-held-order action; every other non-REMOVE type goes
            // out on the remove-order action.
            if (orderType.equals(SendOrderType.HELD)) {
                SyncServiceUtils.broadcastOrder(new Intent("action_sync_device_new_held_order"), order, app);
            } 
            else {
                SyncServiceUtils.broadcastOrder(new Intent("action_sync_device_remove_order"), order, app);
            }

            app.orderChanged(order.getId(), null);
            // The settlement action is broadcast only when verifyOrder returned true and
            // delivery_settlement is enabled for the current location.
            if (activeCellOrderModuleEnabled) {
                if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation())) {
                    Intent settlement = new Intent();
                    settlement.setAction("action_activity_delivery_settlement");
                    app.sendBroadcast(settlement);
                }
            }
        }
        else {
            // REMOVE carries only the order JSON; the order is persisted read-only and synced
            // without its lines, then announced on the remove-order action.
            order = OrderTableWelroRia.parseBean(jsonObject, AbstractBean.getDateFormat());
            Log.i(PBAppConnectionUtils.LOG_TAG, "Remove order received: " + order.getId().toString());
            order.setSynced(true);
            order.setReadOnly(true);

            order.persist();

            Log.e(PBAppConnectionUtils.LOG_TAG, "AppConnectionn Persist order :" + order.getUpdatedAt().getTime());
            SyncServiceUtils.broadcastOrder(new Intent("action_sync_device_remove_order"), order, app);
            app.orderChanged(order.getId(), null);
        }
    }

    // One lookup a tax id for all the lines of a synced order.
    private static Tax cachedTax(Map<UUID, Tax> taxes, Tax tax) {
        // Example: ten lines sharing one tax cost one query. A null result from getTax is stored
        // too, but get returns null again, so such an id is queried on every call.
        Tax cached = taxes.get(tax.getId());
        if (cached == null) {
            cached = TaxTableWelroRia.getTax(tax.getId());
            taxes.put(tax.getId(), cached);
        }
        return cached;
    }

    /**
     * Uses the same device and key check as the other handlers; the decoded message is handed to
     * ProgressStatusParser, which acts on it.
     */
    public static void handleProgressStatusUpdate(BroadcastObject receiveBroadcast, DataInputStream receiveStream, POSlibApp app) {

        try {
            BistroDevice device = AppConnectionUtils.getDevice(app, receiveBroadcast);
            if (device == null) {
                ClientThread cThread = ClientThread.getClientThread(app);
                cThread.runFindOne(receiveBroadcast.getIp());
            } else {
                Key key = device.getKey();
                if (key == null) {
                    ClientThread cThread = ClientThread.getClientThread(app);
                    cThread.runFindOne(receiveBroadcast.getIp());
                } else {
                    String message = AppConnectionUtils.getProgressStatusMessage(receiveStream, app, key, receiveBroadcast.getTerminalShortId());
                    new ProgressStatusParser(app, message).parse();
                }
            }
        } catch (Exception e) {
            Log.e(AppConnectionUtils.class.getName(), "sync devices service error", e);
        }
    }

    /**
     * Sends one print event to a single device: connects to its IP on port 4999 with the same
     * 10-second connect and 20-second read timeouts as the handshake replies, then writes an
     * orderPrintEvent header, the data tagged with this terminal's id, and the end marker.
     * Failures propagate to the caller, and the socket is closed on every path.
     */
    public static void sendOrderPrintEvent(BistroDevice selectedDevice, String data, POSlibApp app) throws IOException, IllegalArgumentException {
        int destPort = Integer.parseInt("4999");
        Socket socket = new Socket();
        try {
        socket.setSoTimeout(20000);
        socket.connect(new InetSocketAddress(selectedDevice.getIP(), destPort), 10000);
        DataOutputStream sendStream = new DataOutputStream(socket.getOutputStream());
        // The short id must parse as an int; otherwise NumberFormatException, an
        // IllegalArgumentException, is thrown after the connection is already open.
        int terminalId = Integer.parseInt(app.getTerminalShortId());

        AppSendConnectionUtils.sendBroadcast(app, sendStream, BroadcastMessageType.orderPrintEvent, "4999");
        AppSendConnectionUtils.sendOrderPrintEvent(app, sendStream, data, terminalId);
        AppSendConnectionUtils.end(sendStream);

        sendStream.flush();
        sendStream.close();
        } finally {
            socket.close();
        }
    }

    /**
     * Fans the same status text out to every connected device, one task per device on the
     * signaling executor, and returns without waiting; a failure for one device is logged inside
     * its task and does not stop the others. A null or empty list sends nothing.
     */
    public static void sendProgressStatusToAllDevices(final String data, final POSlibApp app) {
        List<BistroDevice> deviceList = app.getConnectedToNetworkDevices();
        if (deviceList != null) {
            try {
                if (!deviceList.isEmpty()) {
                    for (final BistroDevice device : deviceList) {
                        SyncDeviceSignalingThread.getExecutor().execute(() -> {
                            try {
                                PBLAppConnectionUtils.sendProgressStatusUpdate(device, data, app);
                            }
                            catch (Exception e) {
                                Log.e(PBLAppConnectionUtils.class.getName(), "unable to send OrderPrintEvent", e);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Log.e(PBLAppConnectionUtils.class.getName(), e.toString(), e);
            }
        }
    }

}
