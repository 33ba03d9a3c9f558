/*
 * Sends kitchen alerts, user notifications and progress status strings from this terminal to other
 * networked terminals over TCP. Each send method opens its own socket to the device IP on port
 * 4999, writes a broadcast header, the payload and an end marker through AppSendConnectionUtils,
 * and then closes the socket. The methods that send to other or all devices queue one such send
 * per device from the app's connected device list on the SyncDeviceSignalingThread executor.
 * collectionsContains merges a newly seen device into a known list, and sendBroadCastObject writes
 * a byte array in length-prefixed chunks.
 */
package com.galmelor.poslib.utils;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.BroadcastMessageType;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.sync.SyncDeviceSignalingThread;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class PBLAppConnectionUtils {

    /**
     * Matches devices by terminal short id. On the first match it refreshes the listed entry's
     * availability and copies in the new device's printers, key, IP and Bluetooth address, so one
     * call both tests and updates. Entries with a null id never match, and nothing changes when no
     * entry matches.
     */
    public static boolean collectionsContains(Collection<BistroDevice> deviceList, BistroDevice newDevice){
        boolean contains = false;

        for(BistroDevice bDevice : deviceList){

            if(bDevice.getTerminalShortId() != null && bDevice.getTerminalShortId().equals(newDevice.getTerminalShortId())){
                bDevice.updateAvailability();
                bDevice.setAddedPrintersToThisDevice(newDevice.getAddedPrintersToThisDevice());
                bDevice.setKey(newDevice.getKey());
                bDevice.setIP(newDevice.getIP());
                bDevice.setBTAddress(newDevice.getBTAddress());

                contains = true;
                break;
            }

        }

        return contains;
    }


    /**
     * Splits the bytes into 1024-byte parts, and each part is preceded by its length and the count
     * of full parts. For 2500 bytes, partsNeeded is 2 and restBytes is 452: two headers (1024, 2)
     * each carry 1024 bytes, then (452, 2) carries the last 452. An exact multiple such as 2048
     * ends with header (0, 2) and no data, and an empty array sends only (0, 0).
     */
    public static void sendBroadCastObject(DataOutputStream dos, byte[] objectBytes)throws IOException {
    	int partsByteSize = 1024;
    	
        int partsNeeded = objectBytes.length / partsByteSize;
        int restBytes = objectBytes.length % partsByteSize;

        for (int i = 0; i < partsNeeded + 1; i++) {

            // send number of bytes that we will be sending next
            if (i == partsNeeded) { // last part, write only rest bytes

                dos.writeInt(restBytes);
                dos.writeInt(partsNeeded);
                dos.write(objectBytes, i * partsByteSize, restBytes);

            } else {
                dos.writeInt(partsByteSize);
                dos.writeInt(partsNeeded);
                dos.write(objectBytes, i * partsByteSize, partsByteSize);
            }

            // Each part is flushed before the next header is written.
            dos.flush();
        }
    }

    public static void sendKitchenAlert(final BistroDevice device, KitchenAlert kitchenAlert, POSlibApp app) throws IOException,
            IllegalArgumentException, JSONException {

        // The socket is closed in finally even when connecting or writing throws, and the
        // exception still reaches the caller.
        Socket socket = new Socket();
        try {
        // Reads block for at most 20 seconds, and connect below waits at most 10 seconds.
        socket.setSoTimeout(20000);

        SocketAddress socketAddress = new InetSocketAddress(device.getIP(), Integer.parseInt("4999"));
        socket.connect(socketAddress, 10000);

        //send data to the receiving device
        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        //now broadcast to other machines
        int offenderNumber = Integer.parseInt(app.getTerminalShortId());
        // The terminal short id parsed above must be numeric; otherwise NumberFormatException,
        // which is an IllegalArgumentException, is thrown after the connection is open. The order
        // on the stream is the header naming the message type and port, then the alert, then the
        // end marker.
        AppSendConnectionUtils.sendBroadcast(app, dos, BroadcastMessageType.kitchen_alert, "4999");
        AppSendConnectionUtils.sendKitchenAlert(app, dos, kitchenAlert, offenderNumber);

        AppSendConnectionUtils.end(dos);

        dos.flush();
        dos.close();
        } finally {
            socket.close();
        }
    }

    /**
     * Sends nothing if the device list is null or empty. Each device gets its own executor task,
     * so one unreachable device does not hold up the others. Send failures are logged per device
     * and never reach the caller, and the outer catch logs errors raised while queuing.
     */
    public static void sendKitchenAlertToOtherDevices(final POSlibApp app, final KitchenAlert kitchenAlert){

        final List<BistroDevice> addedPrintersToThisDevice = app.getConnectedToNetworkDevices();

        if(addedPrintersToThisDevice != null){
            try {
                if(!addedPrintersToThisDevice.isEmpty()){

                    for(final BistroDevice bDevice : addedPrintersToThisDevice){

                        SyncDeviceSignalingThread.getExecutor().execute(() -> {

                            try {
                                // send kitchen_alert signal to other devices
                                sendKitchenAlert(bDevice, kitchenAlert, app);

                            } catch (Exception e) {
                                Log.e(PBLAppConnectionUtils.class.getName(),
                                        "unable to send OrderPrintEvent", e);
                            }
                        });
                    }
                }

            } catch (Exception e) {
                Log.e(PBLAppConnectionUtils.class.getName(), e.toString(), e);
            }
        }

    }

    /**
     * Follows the same connect, header, payload and end sequence as sendKitchenAlert, with the
     * status string written as a line under the progressStatusUpdate type.
     */
    public static void sendProgressStatusUpdate(final BistroDevice device, String progressStatus, POSlibApp app) throws IOException,
            IllegalArgumentException {

        Socket socket = new Socket();
        try {
        socket.setSoTimeout(20000);

        SocketAddress socketAddress = new InetSocketAddress(device.getIP(), Integer.parseInt("4999"));
        socket.connect(socketAddress, 10000);

        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        int offenderNumber = Integer.parseInt(app.getTerminalShortId());
        AppSendConnectionUtils.sendBroadcast(app, dos, BroadcastMessageType.progressStatusUpdate, "4999");
        AppSendConnectionUtils.sendLine(app, dos, progressStatus, offenderNumber);

        AppSendConnectionUtils.end(dos);

        dos.flush();
        dos.close();
        } finally {
            socket.close();
        }

    }

    /**
     * Follows the same connect, header, payload and end sequence as sendKitchenAlert, carrying a
     * user notification under the userNotification type.
     */
    public static void sendUserNotification(final BistroDevice device, UserNotification userNotification, POSlibApp app) throws IOException,
            IllegalArgumentException, JSONException {

        Socket socket = new Socket();
        try {
        socket.setSoTimeout(20000);

        SocketAddress socketAddress = new InetSocketAddress(device.getIP(), Integer.parseInt("4999"));
        socket.connect(socketAddress, 10000);

        //send data to the receiving device
        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

        //now broadcast to other machines
        int offenderNumber = Integer.parseInt(app.getTerminalShortId());
        AppSendConnectionUtils.sendBroadcast(app, dos, BroadcastMessageType.userNotification, "4999");
        AppSendConnectionUtils.sendUserNotification(app, dos, userNotification, offenderNumber);

        AppSendConnectionUtils.end(dos);

        dos.flush();
        dos.close();
        } finally {
            socket.close();
        }
    }

    public static void sendUserNotificationToOtherDevices(final POSlibApp app, final UserNotification userNotification){

        // While the push connection is up, no socket is opened: a local sync_on_demand broadcast
        // is sent and userNotification goes unused. Otherwise each connected device gets its own
        // queued direct send, as in sendKitchenAlertToOtherDevices.
        if(app.isPusherConnected()){
            Intent intent = new Intent("sync_on_demand");
            app.sendBroadcast(intent);
        } else {
            final List<BistroDevice> addedPrintersToThisDevice = app.getConnectedToNetworkDevices();

            if (addedPrintersToThisDevice != null) {
                try {
                    if (!addedPrintersToThisDevice.isEmpty()) {

                        for (final BistroDevice bDevice : addedPrintersToThisDevice) {

                            SyncDeviceSignalingThread.getExecutor().execute(() -> {

                                try {
                                    // send user notification to other terminals
                                    sendUserNotification(bDevice, userNotification, app);

                                } catch (Exception e) {
                                    Log.e(PBLAppConnectionUtils.class.getName(),
                                            "unable to send OrderPrintEvent", e);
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

    /**
     * Queues one sendProgressStatusUpdate per connected device; a null or empty list sends
     * nothing, and per-device errors are only logged.
     */
    public static void sendProgressStatusToAllDevices(final String progressStatus, final POSlibApp app){

        final List<BistroDevice> addedPrintersToThisDevice = app.getConnectedToNetworkDevices();

        if(addedPrintersToThisDevice != null){
            try {
                if(!addedPrintersToThisDevice.isEmpty()){

                    for(final BistroDevice bDevice : addedPrintersToThisDevice){

                        SyncDeviceSignalingThread.getExecutor().execute(() -> {

                            try {
                                // send progress_status_update signal to other terminals
                                sendProgressStatusUpdate(bDevice, progressStatus, app);

                            } catch (Exception e) {
                                Log.e(PBLAppConnectionUtils.class.getName(),
                                        "unable to send OrderPrintEvent", e);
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
