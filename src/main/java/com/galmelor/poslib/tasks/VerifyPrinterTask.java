/*
 * Keeps stored network printer addresses current. run sorts the active, selected printers that
 * support verification and have a unique serial: localhost ObdeRa printers go to an HTTP probe,
 * and the rest are grouped by protocol for scanning. Each non-STAR scan result is passed to
 * checkDevices, which asks PBLPrinterUtils to verify every address found, while STAR uses its own
 * search. checkObdeRaDevice applies address updates that arrive in broadcast messages. Runs share
 * one single-thread scheduler through executeTask, and the probe reports back through this class's
 * localhost callbacks.
 */
package com.galmelor.poslib.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.interfaces.OnObdeRaLocalHostListener;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.printer.connections.ObdeRaServiceConnection;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaTestCommand;
import com.galmelor.poslib.sync.BroadcastObject;
import com.galmelor.poslib.sync.SyncDevicesUtils;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Background check that re-discovers networked printers and sends a verification request to every
 * address found; ObdeRa printers on localhost are probed over HTTP instead.
 */
public class VerifyPrinterTask implements Runnable, OnDiscoverPrintersListener, OnObdeRaLocalHostListener {

    /**
     * One thread is shared by every instance, so verification runs execute one at a time.
     */
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    public static final Pattern pattern = Pattern.compile("(\\d+\\D\\d+)(\\D\\d+\\D\\d+)");
    /**
     * Set to true when run starts and handed to findPrinters.
     */
    public final AtomicBoolean running = new AtomicBoolean();

    public final POSlibApp app;
    public final Handler handler;

    public VerifyPrinterTask(POSlibApp app){
        this.app = app;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * If a run is still waiting in the scheduler queue, the new request is dropped and logged, so
     * at most one run is pending. A run that is already executing is no longer queued and does not
     * block scheduling.
     */
    public static void executeTask(VerifyPrinterTask task, int delay, TimeUnit timeUnit){
        if(executor instanceof ScheduledThreadPoolExecutor){
            if(!((ScheduledThreadPoolExecutor)executor).getQueue().isEmpty()){
                Log.e(VerifyPrinterTask.class.getSimpleName(),"Rejected task due to not empty queue");
            }else{
                executor.schedule(task, delay, timeUnit);
            }
        }else{
            executor.schedule(task, delay, timeUnit);
        }
    }

    /**
     * The progress and discovery callbacks are empty, and run takes the result that findPrinters
     * returns.
     */
    @Override
    public void publishProgress(int progress) {

    }

    @Override
    public void setMax(int max) {

    }

    @Override
    public void onDiscoverPrinters(DiscoverResult devices) {
    }

    /**
     * Sends a verification request for every discovered device that has an IP, with no filtering
     * against stored printers. Only the login state is consulted, not the running flag.
     */
    public static void checkDevices(POSlibApp app,  Printer.Protocol protocol, DiscoverResult result) {
        if (!app.isLoggedIn()) {
            return;
        }
        List<BistroDevice> devices = result.getDevices();
        Iterator<BistroDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            BistroDevice device = iterator.next();
            if (device.getIP() != null) {
                PBLPrinterUtils.sendVerifyPrinter(app, device.getIP(), protocol, true);
            }
        }
    }

    /**
     * Probes the ObdeRa service at the printer address on its protocol port from a new thread,
     * with 10 second connect, write and read timeouts. Any failure or an empty body reports not
     * found.
     */
    public static void checkLocalHost(OnObdeRaLocalHostListener listener, Printer printer) {
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {
                    //ObdeRa protocol
                    String url = "http://" + printer.getDeviceAddress() + ":" + Printer.Protocol.OBDERA.getNetworkPort();
                    ObdeRaTestCommand command = new ObdeRaTestCommand(printer, false);
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();
                    Log.d(VerifyPrinterTask.class.getSimpleName(),"checkLocalHost");
                    // execute blocks the probe thread until a response arrives or a 10 second
                    // timeout expires, and the caller of checkLocalHost is not held.
                    Response response = client.newCall(new Request.Builder()
                            .url(url + command.getURL()).get()
                            .build()).execute();
                    if (response.body() != null) {
                        String content = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            Log.d(VerifyPrinterTask.class.getSimpleName(),jsonObject.toString());
                            // The presence of deviceFiscalId alone decides between found and not
                            // found. Its value goes to the listener before the product id is
                            // refreshed.
                            if (jsonObject.has("deviceFiscalId")) {
                                listener.onLocalHostFound(jsonObject.getString("deviceFiscalId"));
                                // deviceId falls back to 0 when it is missing or not all digits,
                                // and the printer is persisted only when that value differs.
                                // Example: a stored 0 and deviceId "7" give product id 7 and a
                                // persist; a missing deviceId with a stored 7 resets it to 0.
                                int deviceId = 0;
                                if (jsonObject.has("deviceId") && TextUtils.isDigitsOnly(jsonObject.getString("deviceId"))) {
                                    deviceId = jsonObject.getInt("deviceId");
                                }
                                if (deviceId != printer.getProductId()) {
                                    printer.setProductId(deviceId);
                                    printer.persistWithTime(PBLDateUtils.getDate());
                                }
                            } else {
                                listener.onLocalHostNotFound();
                            }
                        } catch (Exception ex) {
                            // Malformed JSON ends here and reports not found, while failures of
                            // the request itself reach the outer catch.
                            Log.e(VerifyPrinterTask.class.getSimpleName(), ex.toString(), ex);
                            listener.onLocalHostNotFound();
                        }
                    } else {
                        listener.onLocalHostNotFound();
                    }
                    response.close();
                } catch (Exception ex) {
                    Log.e(VerifyPrinterTask.class.getSimpleName(),"checkLocalHost error", ex);
                    listener.onLocalHostNotFound();
                }
            }
        };
        thread.start();
    }

    /**
     * Runs on the probe thread rather than the main thread, and only logs.
     */
    @Override
    public void onLocalHostFound(String serialNumber) {
        Log.d(VerifyPrinterTask.class.getSimpleName(),"ObdeRa localhost found: " + serialNumber);
    }

    /**
     * Also runs on the probe thread. The broadcast is sent only while ObdeRaServiceConnection
     * reports no bound service.
     */
    @Override
    public void onLocalHostNotFound() {
        Log.e(VerifyPrinterTask.class.getSimpleName(),"ObdeRa localhost not found: ");
        if(!ObdeRaServiceConnection.isServiceBound()){
            Intent intent = new Intent("action_obdera_localhost_not_working");
            app.sendBroadcast(intent);
        }
    }

    @Override
    public void run() {
        //Verify printers address
        PBLUtils.setThreadName(this);
        if (PBLNetworkUtils.isDeviceConnected(app)) {
            if (app.isLoggedIn()) {
                running.set(true);
                List<Printer> printers = app.getPrinters();
                Map<Printer.Protocol,List<Printer>> devicesMap = new HashMap<>();
                Log.d(VerifyPrinterTask.class.getSimpleName(),"Start");
                for (Printer dbPrinter : printers) {
                    // The two branches differ only in isLocalhost. Non-localhost printers are
                    // queued for scanning, localhost printers are probed only when they are
                    // OBDERA, and localhost printers of other protocols are skipped.
                    if (dbPrinter.getConnectionType() == DeviceConnectionType.net && dbPrinter.isActive() && dbPrinter.isSelected() && dbPrinter.isSupportVerification() && dbPrinter.isUniqueSerialNumber() && !dbPrinter.isLocalhost()) {
                        Log.d(VerifyPrinterTask.class.getSimpleName(),"Printer verify: " + dbPrinter.getDeviceAddress());
                        List<Printer> deviceList = devicesMap.get(dbPrinter.getProtocol());
                        // The put below is what stores a newly created list; for an existing list
                        // it re-puts the same reference.
                        if(deviceList == null){
                            deviceList = new ArrayList<>();
                        }
                        deviceList.add(dbPrinter);
                        devicesMap.put(dbPrinter.getProtocol(),deviceList);
                    }else if (dbPrinter.getConnectionType() == DeviceConnectionType.net && dbPrinter.isActive() && dbPrinter.isSelected() && dbPrinter.isSupportVerification() && dbPrinter.isUniqueSerialNumber() && dbPrinter.isLocalhost()) {
                        if (dbPrinter.getProtocol() == Printer.Protocol.OBDERA) {
                            // The probe starts its own thread, so it runs alongside the scans
                            // below and reports through this instance's callbacks.
                            checkLocalHost(this, dbPrinter);
                        }
                    }
                }
                
                // HashMap order is unspecified, so the protocol scan order can vary between runs.
                Set<Printer.Protocol> keys = devicesMap.keySet();
                for (Printer.Protocol protocol : keys) {
                    // ObdeRa also triggers a service-side search; it then still falls into the
                    // generic scan below because it is not STAR.
                    if (protocol == Printer.Protocol.OBDERA) {
                        ObdeRaServiceConnection.findDevices(app);
                    }
                    if (protocol == Printer.Protocol.STAR) {
                        // STAR results are not passed to checkDevices in this path.
                        DiscoverPrintersTask.findStarPrintersThread(app, true);
                    } else {
                        Log.d(VerifyPrinterTask.class.getSimpleName(),"Scan protocol: " + protocol);
                        // Blocks until the scan returns, with this task as the listener, whose
                        // discovery callbacks do nothing.
                        DiscoverResult result = DiscoverPrintersTask.findPrinters(protocol,app.getTerminalShortId(), this, handler, running);
                        checkDevices(app,  protocol,result);
                    }
                }
            }
        }
    }

    /**
     * Parses a broadcast JSON and moves each matching non-localhost ObdeRa printer whose serial
     * equals the broadcast terminal short id to the broadcast IP. Parse errors are caught and
     * logged.
     */
    public static void checkObdeRaDevice(POSlibApp app, String msg) {
        //Updates the address of a ObdeRa printer from its BroadcastObject
        try {
            // Nothing is read unless the device is connected and logged in.
            if (PBLNetworkUtils.isDeviceConnected(app)) {
                if (app.isLoggedIn()) {
                    BroadcastObject broadcastObject = SyncDevicesUtils.getGson().fromJson(msg, BroadcastObject.class);
                    Log.d(VerifyPrinterTask.class.getSimpleName(), "broadcastObject: " + broadcastObject);
                    // Both the terminal short id and the IP must be non-empty before any printer
                    // is examined.
                    if (!TextUtils.isEmpty(broadcastObject.getTerminalShortId()) && !TextUtils.isEmpty(broadcastObject.getIp())) {
                        List<Printer> printers = app.getPrinters();
                        for (Printer printer : printers) {
                            if (printer.getConnectionType() == DeviceConnectionType.net && printer.isActive() && printer.isSelected() && printer.getProtocol() == Printer.Protocol.OBDERA) {
                                // Every matching printer is updated, each with its own persist and
                                // toast, and a printer already at the broadcast IP is left alone.
                                if (printer.getDeviceSerialNumber() != null && printer.getDeviceSerialNumber().equals(broadcastObject.getTerminalShortId()) && !printer.getDeviceAddress().equals(broadcastObject.getIp()) && !printer.isLocalhost()) {
                                    printer.setDeviceAddress(broadcastObject.getIp());
                                    printer.persistWithTime(PBLDateUtils.getDate());
                                    app.showToast(R.string.setting_printing_label_found, 0, new Object[0]);
                                    Log.d(PrinterService.class.getSimpleName(), "Verify printer " + printer.getDeviceAddress() + " serial number: " + printer.getDeviceSerialNumber() + " - " + Printer.Protocol.OBDERA.name());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(VerifyPrinterTask.class.getSimpleName(), ex.toString(), ex);
        }
    }
}
