/*
 * Keeps the stored addresses of networked payment terminals current by rediscovering them and
 * rewriting any address that has moved. executeTask puts runs on one shared scheduler, and run
 * groups the eligible stored terminals by protocol and scans each group. Each scan result goes to
 * updateChangedAddresses, which persists every changed address it finds. The running flag is set
 * at the start of run and gates both the scans and the updates.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class VerifyPaymentTerminalTask implements Runnable, OnDiscoverPrintersListener {

    /**
     * Shared by every instance and backed by a single thread, so scheduled runs execute one after
     * another and never overlap.
     */
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    public static final Pattern pattern = Pattern.compile("(\\d+\\D\\d+)(\\D\\d+\\D\\d+)");
    /**
     * Set to true when run begins, passed into scanDevices, and checked by updateChangedAddresses,
     * which does nothing while it is false.
     */
    public final AtomicBoolean running = new AtomicBoolean();

    public final POSlibApp app;
    public final Handler handler;

    public VerifyPaymentTerminalTask(POSlibApp app){
        this.app = app;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Drops and logs the request while a run is still waiting in the scheduler queue, so at most
     * one run is pending; a run already executing has left the queue and does not block a new
     * schedule.
     */
    public static void executeTask(VerifyPaymentTerminalTask task, int delay, TimeUnit timeUnit){
        if(executor instanceof ScheduledThreadPoolExecutor){
            if(!((ScheduledThreadPoolExecutor)executor).getQueue().isEmpty()){
                Log.e(VerifyPaymentTerminalTask.class.getSimpleName(),"Rejected task due to not empty queue");
            }else{
                executor.schedule(task, delay, timeUnit);
            }
        }else{
            executor.schedule(task, delay, timeUnit);
        }
    }

    /**
     * The progress and discovery callbacks are empty because run takes scan results from the
     * return values of the scan methods.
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

    public final void updateChangedAddresses(POSlibApp app, DiscoverResult result, List<Device> dbDevices) {
        if (!app.isLoggedIn() || !running.get()) {
            return;
        }
        List<BistroDevice> devices = result.getDevices();
        Iterator<BistroDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            BistroDevice device = iterator.next();
            if (device.getIP() != null && device.getTag() != null && device.getTag() instanceof String) {
                for (Device dbDevice : dbDevices) {
                    if (device.getTag().equals(dbDevice.getDeviceSerialNumber()) && !device.getIP().equals(dbDevice.getDeviceAddress())) {
                        Log.e(VerifyPaymentTerminalTask.class.getSimpleName(), "Terminal " + dbDevice.getTerminalProtocol() + " TID: " + dbDevice.getDeviceSerialNumber() + " address changed to " + device.getIP() + " from " + dbDevice.getDeviceAddress());
                        dbDevice.setDeviceAddress(device.getIP());
                        dbDevice.persistWithTime(PBLDateUtils.getDate());
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        //Verify devices TID and address
        PBLUtils.setThreadName(this);
        if (PBLNetworkUtils.isDeviceConnected(app)) {
            if (app.isLoggedIn()) {
                running.set(true);
                // Only net terminals that are active and selected, have a serial number, and use a
                // protocol that supports search are kept, grouped so each protocol is handled
                // once.
                List<Device> devices = PBLDeviceUtils.getPaymentTerminals(app.getTerminalShortId());
                Map<Device.TerminalProtocol,List<Device>> devicesMap = new HashMap<>();
                Log.d(VerifyPaymentTerminalTask.class.getSimpleName(),"Start");
                for (Device dbDevice : devices) {
                    if (dbDevice.getConnectionType() == DeviceConnectionType.net && dbDevice.isActive() && dbDevice.isSelected()) {
                        if (!TextUtils.isEmpty(dbDevice.getDeviceSerialNumber()) && dbDevice.getTerminalProtocol().isSupportSearch()) {
                            Log.d(VerifyPaymentTerminalTask.class.getSimpleName(),"Device verify: " + dbDevice.getDeviceAddress() +" TID: "+dbDevice.getDeviceSerialNumber());
                            List<Device> deviceList = devicesMap.get(dbDevice.getTerminalProtocol());
                            // A newly created list only becomes reachable through the put below.
                            if(deviceList == null){
                                deviceList = new ArrayList<>();
                            }
                            deviceList.add(dbDevice);
                            devicesMap.put(dbDevice.getTerminalProtocol(),deviceList);
                        }
                    }
                }
                
                // HashMap key order is unspecified, so protocols are scanned in no fixed order.
                Set<Device.TerminalProtocol> keys = devicesMap.keySet();
                for (Device.TerminalProtocol protocol : keys) {
                    Log.d(VerifyPaymentTerminalTask.class.getSimpleName(),"Scan protocol: " + protocol);
                    List<Device> deviceList = devicesMap.get(protocol);
                    if(deviceList == null){
                        continue;
                    }
                    for(Device dbDevice:deviceList){
                        Log.d(VerifyPaymentTerminalTask.class.getSimpleName(),"Terminal " + dbDevice.getTerminalProtocol() + " to check: " + dbDevice.getDeviceAddress() +" TID: "+dbDevice.getDeviceSerialNumber());
                    }
                    // PeP is searched once per terminal by its serial number, and each result is
                    // compared only against that terminal.
                    if (protocol == Device.TerminalProtocol.PeP){
                        for(Device device:deviceList) {
                            //Scan for the terminal by its TID
                            DiscoverResult result = DiscoverTerminalTask.scanPePDevices(protocol,device.getDeviceSerialNumber(),app);
                            updateChangedAddresses(app, result, Collections.singletonList(device));
                        }
                    }else{
                        // Other protocols get one scan per group, with the found-item counter
                        // starting at 0, and the result is compared against every terminal of that
                        // protocol.
                        AtomicInteger lastFoundItem = new AtomicInteger(0);
                        DiscoverResult result = DiscoverTerminalTask.scanDevices(protocol,app, handler, running, lastFoundItem,null);
                        updateChangedAddresses(app, result, deviceList);
                    }
                }
            }
        }
    }
}
