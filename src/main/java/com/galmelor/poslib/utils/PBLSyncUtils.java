/*
 * Sends a batch of order print events to every device on the local network, and only when the app
 * reports no pusher connection. The caller's thread checks the conditions and starts a background
 * thread. That thread reads the device list again, builds one JSON payload and queues one send
 * task per device on the signaling executor.
 */
package com.galmelor.poslib.utils;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.exceptions.LocationProblemException;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import com.galmelor.poslib.sync.SyncDeviceSignalingThread;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;

public class PBLSyncUtils {

    public static final String logTag = PBLSyncUtils.class.getSimpleName();

    public static void sendToAllDevices(final POSlibApp app,
                                        final List<OrderPrintEvent> orderPrintEvents) {

        // Nothing is started when the device list is null, the pusher is connected or there are no
        // events.
        if (app.getConnectedToNetworkDevices() != null && !app.isPusherConnected() && !orderPrintEvents.isEmpty()) {
            new Thread(() -> {
                // Read again inside the thread because the list can change between the outer check
                // and this point.
                final List<BistroDevice> bistroDevices = app.getConnectedToNetworkDevices();
                if (bistroDevices != null) {
                    try {
                        if (!bistroDevices.isEmpty()) {
                            final JSONArray payload = new JSONArray();
                            for (OrderPrintEvent orderPrintEvent : orderPrintEvents) {
                                payload.put(orderPrintEvent.toJSONObject());
                            }
                            // The payload is built once and the same string is shared by every
                            // per-device task.
                            final String data = payload.toString();
                            if (data.length() != 0) {
                                for (final BistroDevice bistroDevice : bistroDevices) {
                                    SyncDeviceSignalingThread.getExecutor().execute(() -> {
                                        try {
                                            PBAppConnectionUtils.sendOrderPrintEvent(bistroDevice, data, app);
                                        } catch (UnknownHostException e) {
                                            Log.e(logTag, "bad url or network unavailable", e);
                                            app.removeInactiveDevice(bistroDevice);
                                        } catch (LocationProblemException e) {
                                            Log.e(logTag, "unable to send OrderPrintEvent", e);
                                            app.removeInactiveDevice(bistroDevice);
                                        } catch (IOException e) {
                                            app.removeInactiveDevice(bistroDevice);
                                            Log.e(logTag, "unable to send OrderPrintEvent", e);
                                        } catch (Exception e) {
                                            Log.e(logTag, "unable to send OrderPrintEvent", e);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(logTag, e.toString(), e);
                    }
                }
            }).start();
        }
    }
}
