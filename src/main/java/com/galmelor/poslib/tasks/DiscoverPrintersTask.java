/*
 * Finds printers and hands the list to a listener on the main thread, using either the Star SDK's
 * TCP search or a probe of every local-subnet address for an open port of the protocol. subscribe
 * sets the listener and flag and starts this Thread. run calls findPrinters, which picks the
 * search by protocol, and then posts the result. The subnet scan splits the address range among
 * 256 jobs on a shared cached pool and streams progress counts through the main-thread handler.
 * Clearing the subscribed flag ends the jobs' loops after their current probe and suppresses
 * progress and result callbacks. The static helpers take the listener, handler and flag as
 * arguments, so they can run without an instance.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoverPrintersTask extends Thread implements Subscriber<OnDiscoverPrintersListener> {

    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final String address;
    public final Printer.Protocol protocol;
    public final Handler handler;

    public final static String LOG_TAG = DiscoverPrintersTask.class.getSimpleName();
    /**
     * A cached pool adds a thread whenever none is idle, so one scan can keep up to 256 blocking
     * probes in flight. The pool is shared across concurrent scans.
     */
    public final static ExecutorService executor = Executors.newCachedThreadPool();

    public OnDiscoverPrintersListener listener;

    public DiscoverPrintersTask(final String address, final Printer.Protocol protocol) {
        this.address = address;
        this.protocol = protocol;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static List scanNetworkPrinters(final Printer.Protocol protocol, final String address,
                                           final OnDiscoverPrintersListener listener,
                                           final Handler handler,
                                           final AtomicBoolean subscribed) {
        List result = new ArrayList();
        final AtomicInteger checkedAddresses = new AtomicInteger(0);

        // -1 marks the absence of a usable broadcast address. The scan then returns an empty list
        // without calling the listener.
        long broadcast = PBLNetworkUtils.ipToLong(PBLNetworkUtils.getLocalBroadcastAddress());

        if (broadcast == -1) {
            return result;
        }

        try {
            long lowerLimitIP = broadcast - Math.min(PBLNetworkUtils.getNumberOfHosts(PBLNetworkUtils.getIPAddress()), 1024);

            if (listener != null) {
                // Called directly on the calling thread, unlike the progress updates, which go
                // through the handler. For the example range this is 255.
                listener.setMax((int) (broadcast - lowerLimitIP + 1));
            }

            List<Future<List>> list = new ArrayList<>();
            // Job i probes lowerLimitIP+i, then +256, +512 and so on below the broadcast, so
            // together the 256 jobs cover each address of the range once. With the .1 to .255
            // range, job 0 probes only .1, and jobs 254 and 255 probe nothing.
            for (int i = 0; i < 256; i++) {
                final int index = i;
                list.add(executor.submit(() -> {
                    final List<BistroDevice> r = new ArrayList<>();
                    // Splits a dotted address into its first two and last two octets. group(2)
                    // keeps the leading separator.
                    Pattern p1 = Pattern.compile("(\\d+\\D\\d+)(\\D\\d+\\D\\d+)");
                    long ip = lowerLimitIP + index;
                    try {
                        while (ip < broadcast && subscribed.get()) {
                            String currentIP = PBLNetworkUtils.longToIp(ip);
                            if (isPrinter(currentIP, protocol)) {
                                Matcher m = p1.matcher(currentIP);
                                if (m.matches()) {
                                    r.add(new BistroDevice("net" + m.group(2), currentIP, protocol.getNetworkPort(), address));
                                } else {
                                    // The fallback uses the last octet with its dot, e.g.
                                    // "net.40".
                                    r.add(new BistroDevice("net" + currentIP.substring(currentIP.lastIndexOf(".")), currentIP, protocol.getNetworkPort(), address));
                                }
                            }
                            ip += 256;
                            // The counter is shared by all jobs, and each posted update reads its
                            // value when it runs. Updates may therefore repeat or skip numbers,
                            // but the last one shows the full count probed.
                            checkedAddresses.incrementAndGet();
                            handler.post(() -> {
                                if (subscribed.get() && listener != null) {
                                    listener.publishProgress(checkedAddresses.get());
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.toString(), e);
                    }
                    return r;
                }));
            }

            // Waiting on the futures in order blocks until every job ends. If a get throws, the
            // remaining futures are not collected and the partial list is returned.
            for (Future<List> f : list) {
                result.addAll(f.get());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }

        return result;
    }

    public static List searchStarPrinters(final String address) {
        List<PortInfo> PortList = null;
        List printersList = new ArrayList<>();

        try {
            // Each hit becomes a device with the "TCP:" prefix removed from its port name and port
            // 0. Search failures are logged and yield the list built so far.
            PortList = StarIOPort.searchPrinter("TCP:");
            for (PortInfo info : PortList) {
                String portName = info.getPortName();
                if (portName.contains("TCP:")) {
                    portName = portName.replace("TCP:", "");
                }
                printersList.add(new BistroDevice(info.getModelName(), portName, 0, address));
            }
        } catch (StarIOPortException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }

        return printersList;
    }

    /**
     * Runs the Star search on a new standalone thread. Each hit is reported with its MAC address
     * through PBLPrinterUtils.sendFoundedPrinter rather than a listener, and errors are only
     * logged.
     */
    public static void findStarPrintersThread(final POSlibApp app, boolean clearCache) {
        new Thread(() -> {
            try {
                List<PortInfo> portList = StarIOPort.searchPrinter("TCP:");

                for (PortInfo port : portList) {
                    String portName = port.getPortName();
                    if (portName.contains("TCP:")) {
                        portName = portName.replace("TCP:", "");
                    }

                    PBLPrinterUtils.sendFoundedPrinter(app, portName, Printer.Protocol.STAR, port.getMacAddress(), clearCache);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }).start();
    }

    public static DiscoverResult findPrinters(final Printer.Protocol protocol, final String address,
                                              final OnDiscoverPrintersListener listener,
                                              final Handler handler,
                                              final AtomicBoolean subscribed) {
        List result;
        // The Star search has no per-address progress, so the listener gets a max and a progress
        // of 1 before the search starts.
        if (protocol.equals(Printer.Protocol.STAR)) { // STAR
            handler.post(() -> {
                if (subscribed.get() && listener != null) {
                    listener.setMax(1);
                    listener.publishProgress(1);
                }
            });
            result = DiscoverPrintersTask.searchStarPrinters(address);
        } else {
            result = scanNetworkPrinters(protocol, address, listener, handler, subscribed);
        }

        return new DiscoverResult(result);
    }

    /**
     * Any host that accepts a TCP connection on the protocol's port within 10 seconds counts as a
     * printer. A refused connection or a timeout yields false, and the read timeout has no effect
     * because nothing is read.
     */
    public static boolean isPrinter(final String host, final Printer.Protocol protocol) {
        try (Socket soc = new Socket()) {
            soc.setSoTimeout(20000);
            soc.connect(new InetSocketAddress(host, protocol.getNetworkPort()), 10000);
            Log.e(LOG_TAG, "found printer at: " + host);
            return true;
        } catch (IOException ignored) {
        }

        return false;
    }

    /**
     * Runs on the main thread via postResult. The flag is checked again because unsubscribe may
     * happen between the post and its delivery.
     */
    public final void notifyListener(final DiscoverResult result) {
        if (subscribed.get()) {
            listener.onDiscoverPrinters(result);
        }
    }

    public final void postResult(final DiscoverResult result) {
        if (subscribed.get()) {
            handler.post(() -> notifyListener(result));
        }
    }

    @Override
    public void run() {
        long time = System.nanoTime();
        PBLUtils.setThreadName(this);

        DiscoverResult result = findPrinters(protocol, address, listener, handler, subscribed);

        postResult(result);
        // Logs the elapsed time in nanoseconds.
        Log.i(LOG_TAG, (System.nanoTime() - time) + "");
    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnDiscoverPrintersListener listener) {
        this.listener = listener;
        subscribed.set(true);
        // Thread.start throws IllegalThreadStateException on a second call, so subscribe works
        // once per instance.
        start();
    }

}
