/*
 * Reacts to broadcasts that control the sync service, wake lock, attached devices and network
 * history, doing the work on SyncThread.sharedExecutor instead of the broadcast thread.
 * handleIntent picks a branch by comparing the action string and acts through the service it was
 * built with, which supplies the running flag, the wake lock and the app object. Screen events
 * swap the wake lock between an hour-long hold and an indefinite one. Connectivity events close
 * the newest open network record and persist a new one, unless a plain connectivity change reports
 * the same type, IP address and netmask as that open record.
 */
package com.galmelor.poslib.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.NetworkInfo;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.interfaces.SyncServiceInterface;
import com.galmelor.poslib.tasks.VerifyPaymentTerminalTask;
import com.galmelor.poslib.tasks.VerifyPrinterTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.generated.NetworkInfoTableWelroRia;

public class SyncReceiver extends BroadcastReceiver implements Constants {

    /**
     * Shared with every branch of handleIntent that touches the running flag, the wake lock or the
     * app object.
     */
    public final SyncServiceInterface service;
    public final String tag = BroadcastReceiver.class.getName();

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour; this field is static and not final, so the value
     * read at the moment of the screen-off acquire is the one that applies.
     */
    public static long WAKE_LOCK_DELAY = 1000 * 60 * 60L;

    public SyncReceiver(final SyncServiceInterface syncService) {
        super();
        this.service = syncService;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // onReceive runs on the main thread, so the database and network work is handed to the
        // SyncThread.sharedExecutor executor instead of blocking the broadcast.
        SyncThread.sharedExecutor.submit(() -> {
            try {
                handleIntent(intent, context);
            } catch (RuntimeException ex) {
                // An exception thrown inside a submitted task is otherwise held in the returned
                // Future, which nothing here reads, so this log is the only trace of a failed
                // intent.
                Log.e(tag, "handleIntent failed for " + intent.getAction(), ex);
            }
        });
    }

    public final NetworkInfo getOpenNetworkInfo() {
        // Null when every stored record has a close time, which makes the callers skip closing and
        // only insert.
        return NetworkInfoTableWelroRia.getFirst("connection_closed_at IS NULL", "created_at DESC");
    }

    /**
     * The first three checks and the following else-if chain compare against distinct action
     * strings, so at most one branch acts on any intent.
     */
    public final void handleIntent(Intent intent, Context context) {
        if ("stop_syncing".equals(intent.getAction())) {
            service.setRunning(false);
            SyncDevicesUtils.stopThreads();
        }
        if ("sync_on_demand_pusher".equals(intent.getAction()) ||
                "sync_on_demand".equals(intent.getAction())) {
            service.notifyFromPusher();
        }
        if ("action_new_obdera".equals(intent.getAction()) && intent.getExtras() != null &&
                intent.getExtras().containsKey("bundle_obdera")) {
            VerifyPrinterTask.checkObdeRaDevice(service.getApp(),
                    intent.getExtras().getString("bundle_obdera"));
        }
        // Releasing any existing hold first leaves exactly one timed hold, rather than a timed
        // acquire stacked on an earlier indefinite one.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            if (service.getWakeLock().isHeld()) {
                service.getWakeLock().release();
            }
            service.getWakeLock().acquire(WAKE_LOCK_DELAY);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // we need to release the previous wake lock (if its acquired)
            // and take a new one
            if (service.getWakeLock().isHeld()) {
                service.getWakeLock().release();
            }
            service.getWakeLock().acquire(); // permanent acquire
        } else if ("start_syncing".equals(intent.getAction())) {
            service.setRunning(true);
            Log.i(tag, "start syncing");
            SyncDevicesUtils.startThreads(service.getApp());
        } else if ("action_network_refresh_sync_devices".equals(intent.getAction()) ||
                "action_printer_changes".equals(intent.getAction())) {
            ClientThread.getClientThread(service.getApp()).refreshConnectedDevice();
            Log.i(tag, "refresh, start ClientThread:refreshConnectedDevice");
        } else if ("process_number".equals(intent.getAction())) {
            // Number and source are both required before anything is processed; the action extra
            // is optional and stays null when absent.
            String receivedNumber = intent.getExtras().getString("bundle_number");
            String source = intent.getExtras().getString("bundle_number_source");
            String numberAction = null;
            if (intent.getExtras().containsKey("bundle_number_action")) {
                numberAction = intent.getExtras().getString("bundle_number_action");
            }
            if (receivedNumber != null && source != null) {
                // DeviceType.valueOf throws IllegalArgumentException when the source is not an
                // exact constant name; onReceive catches and logs it.
                SyncDeviceInputContainer dict = new SyncDeviceInputContainer(receivedNumber,
                        DeviceType.valueOf(source), numberAction);
                SyncDevicesInputThread.processNumber(dict);
            }
        } else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                || "action_create_network_info".equals(intent.getAction())) {
            Log.i(tag, "Network connectivity change");
            android.net.NetworkInfo networkInfo = PBLNetworkUtils.getNetworkInfo(context);
            // Only this connected branch writes a new record; notifyFromPusher runs before the
            // comparison below, so even an unchanged network still wakes the sync.
            if (networkInfo != null && networkInfo.isConnected()) {
                service.notifyFromPusher();
                try {
                    InetAddress inetAddress = PBLNetworkUtils.getIPAddress();
                    String mask = PBLNetworkUtils.getNetmask(inetAddress);
                    Date now = PBLDateUtils.getDate();

                    NetworkInfo openNetworkInfo = getOpenNetworkInfo();
                    if (openNetworkInfo != null) {
                        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                            if (openNetworkInfo.getType().equals(networkInfo.getTypeName()) &&
                                    openNetworkInfo.getIpAddress().equals(inetAddress.getHostAddress()) &&
                                    openNetworkInfo.getNetmask().equals(mask)) {
                                return;
                            }
                        }
                        // The old record is closed with the same timestamp the new record is
                        // persisted with, so the two periods meet at one instant.
                        openNetworkInfo.setConnectionClosedAt(now);
                        openNetworkInfo.persistWithTime(now);
                    }

                    NetworkInfo networkRow = new NetworkInfo();
                    JSONObject details = new JSONObject();
                    details.put("info", networkInfo.getExtraInfo());
                    networkRow.setType(networkInfo.getTypeName());
                    networkRow.setNetmask(mask);
                    networkRow.setIpAddress(inetAddress.getHostAddress());

                    if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        // WifiInfo reports the frequency in MHz, so 2437 stores false and 5180
                        // stores true.
                        details.put("is5GHz", wifiManager.getConnectionInfo().getFrequency() > 2500);
                        details.put("gateway", PBLNetworkUtils.intToIp(wifiManager.getDhcpInfo().gateway));
                        details.put("macAddress", PBLNetworkUtils.getMac(inetAddress));
                        details.put("ssid", wifiManager.getConnectionInfo().getSSID());
                    } else if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        details.put("mobile_operator", tm.getNetworkOperatorName());
                    }
                    networkRow.setExtraInfo(details.toString());
                    networkRow.persistWithTime(now);

                    // Device rescans run only after a record was written; printer verification is
                    // delayed 5 seconds and payment terminal verification 20 seconds.
                    ClientThread.getClientThread(service.getApp()).runFullScan();
                    VerifyPrinterTask.executeTask(new VerifyPrinterTask(service.getApp()), 5, TimeUnit.SECONDS);
                    VerifyPaymentTerminalTask.executeTask(new VerifyPaymentTerminalTask(service.getApp()), 20, TimeUnit.SECONDS);
                    Log.i("NETWORK CONNECTED", networkInfo.getTypeName());
                    // The re-broadcast action is in SyncService's filter, so it comes back through
                    // this receiver and calls notifyFromPusher.
                    if ("action_create_network_info".equals(intent.getAction())) {
                        context.sendBroadcast(new Intent("sync_on_demand_pusher"));
                    }
                } catch (JSONException ex) {
                    Log.e(SyncService.LOG_TAG, ex.toString(), ex);
                }
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                NetworkInfo openNetworkInfo = getOpenNetworkInfo();
                if (openNetworkInfo != null) {
                    Date date = PBLDateUtils.getDate();
                    openNetworkInfo.setConnectionClosedAt(date);
                    openNetworkInfo.persistWithTime(date);
                }
                Log.i("NETWORK NOT CONNECTED", "NOT CONNECTED");
            }
        }
    }
}
