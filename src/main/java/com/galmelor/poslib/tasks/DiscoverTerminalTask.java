/*
 * Searches for payment terminals of one protocol and delivers the devices found to a listener on
 * the main thread. For PeP, run makes a single lookup by an 8-character terminal id. For the other
 * protocols, scanDevices probes the subnet with 256 jobs on a shared cached pool, each asking that
 * protocol's factory whether an address hosts a terminal. Progress counts accumulate in the
 * instance counter and are posted through the main-thread handler. The subscribed flag, cleared by
 * unsubscribe, ends scan loops and suppresses callbacks. subscribe starts this Thread and so can
 * be called once per instance.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.factories.elavon.ElavonTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.eservice.EServiceTerminalConnection;
import com.galmelor.poslib.device.terminal.factories.firstdata.FirstDataTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.frob.FrobTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.pep.PePTerminalFactory;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DiscoverTerminalTask extends Thread implements Subscriber<OnDiscoverPrintersListener> {

    public final static ExecutorService executor = Executors.newCachedThreadPool();
    public final static String LOG_TAG = DiscoverTerminalTask.class.getSimpleName();

    public final POSlibApp app;
    /**
     * Grows by one per probed address and is shared with the scan jobs. getCheckedAddresses reads
     * it from any thread.
     */
    public final AtomicInteger checkedAddresses = new AtomicInteger(0);
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final Device.TerminalProtocol protocol;
    public final Handler handler;
    /**
     * Only the PeP lookup uses it. The two-argument constructor leaves it null, which makes
     * scanPePDevices return no devices.
     */
    public final String terminalId;

    public OnDiscoverPrintersListener listener;

    public DiscoverTerminalTask(final POSlibApp app, final Device.TerminalProtocol protocol) {
        this.protocol = protocol;
        this.terminalId = null;
        this.app = app;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public DiscoverTerminalTask(final POSlibApp app, final Device.TerminalProtocol protocol, String terminalId) {
        this.protocol = protocol;
        this.terminalId = terminalId;
        this.app = app;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Dispatches to the factory for the protocol: PeP looks up by terminal id and ignores ip,
     * while the others probe ip. Any protocol not listed returns null, meaning no terminal.
     */
    public static BistroDevice getTerminal(final String ip, final String terminalId,
                                           final Device.TerminalProtocol protocol,
                                           final POSlibApp app) {
        BistroDevice result = null;
        if (Device.TerminalProtocol.ELAVON == protocol) {
            result = ElavonTerminalFactory.isTerminal(ip, app);
        } else if (Device.TerminalProtocol.PeP == protocol) {
            result = PePTerminalFactory.isTerminal(terminalId, app);
        } else if (Device.TerminalProtocol.FirstData == protocol) {
            result = FirstDataTerminalFactory.isTerminal(ip, app);
        } else if (Device.TerminalProtocol.eService == protocol) {
            result = EServiceTerminalConnection.isTerminal(ip, app);
        } else if (Device.TerminalProtocol.FROB == protocol) {
            result = FrobTerminalFactory.isTerminal(ip, app);
        }
        return result;
    }

    public static DiscoverResult scanDevices(final Device.TerminalProtocol protocol, final POSlibApp app,
                                             final Handler handler, final AtomicBoolean subscribed,
                                             final AtomicInteger checkedAddresses,
                                             final OnDiscoverPrintersListener listener) {
        final InetAddress hostAddress = PBLNetworkUtils.getIPAddress();
        List<BistroDevice> result = new ArrayList<>();

        long broadcast = PBLNetworkUtils.ipToLong(PBLNetworkUtils.getLocalBroadcastAddress());
        // Without a broadcast address the result is empty and the listener gets no max.
        if (broadcast == -1) {
            return new DiscoverResult(result);
        }

        try {

            // PeP is handled by scanPePDevices, so for PeP this method returns an empty result.
            if (protocol != Device.TerminalProtocol.PeP) {
                // Unlike the printer and local-device scans, the range is not capped at 1024
                // addresses. Example: with 254 hosts and broadcast .255, the scan starts at .1.
                final long lowerLimitIP = broadcast - PBLNetworkUtils.getNumberOfHosts(hostAddress);
                handler.post(() -> {
                    if (subscribed.get() && listener != null) {
                        // This count matches the loop bound, which stops before the broadcast
                        // address. For .1 to .254 it is 254, the number of addresses probed.
                        listener.setMax((int) (broadcast - lowerLimitIP));
                    }
                });

                List<Future<List>> list = new ArrayList<>();
                for (int i = 0; i < 256; i++) {
                    final int index = i;
                    // Job i probes lowerLimitIP+i and every 256th address after it below the
                    // broadcast. Jobs whose index lies past the range probe nothing.
                    list.add(executor.submit(() -> {
                        final List<BistroDevice> r = new ArrayList<>();
                        long ip = lowerLimitIP + index;
                        try {
                            while (ip < broadcast && subscribed.get()) {
                                String currentIp = PBLNetworkUtils.longToIp(ip);
                                // An exception from a factory ends this job's loop, but the
                                // terminals it already found are kept.
                                BistroDevice peps = getTerminal(currentIp, null, protocol, app);
                                if (peps != null) {
                                    r.add(peps);
                                }
                                ip += 256;
                                checkedAddresses.incrementAndGet();
                                handler.post(() -> {
                                    if (subscribed.get() && listener != null) {
                                        listener.publishProgress(checkedAddresses.get());
                                    }
                                });
                            }
                        } catch (Exception ee) {
                            Log.e(LOG_TAG, ee.toString(), ee);
                        }
                        return r;
                    }));
                }

                // Joins the jobs in order, so run waits here until all of them finish.
                for (Future<List> f : list) {
                    result.addAll(f.get());
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }

        return new DiscoverResult(result);
    }

    public static DiscoverResult scanPePDevices(final Device.TerminalProtocol protocol,
                                                final String terminalId,
                                                final POSlibApp app) {
        List<BistroDevice> result = new ArrayList<>();

        // The id must be exactly 8 characters long. Otherwise no lookup happens and the list stays
        // empty.
        if (protocol == Device.TerminalProtocol.PeP && terminalId != null && terminalId.length() == 8) {
            BistroDevice peps = getTerminal(null, terminalId, protocol, app);
            if (peps != null) {
                result.add(peps);
            }
        }

        return new DiscoverResult(result);
    }

    public final void notifyListener(final DiscoverResult result) {
        // Runs on the main thread and re-checks both the flag and the listener, since either may
        // change after the post.
        if (subscribed.get() && listener != null) {
            listener.onDiscoverPrinters(result);
        }
    }

    private void postResult(final DiscoverResult result) {
        if (subscribed.get()) {
            handler.post(() -> notifyListener(result));
        }
    }

    public int getCheckedAddresses() {
        return checkedAddresses.get();
    }

    @Override
    public void run() {
        long time = System.nanoTime();
        PBLUtils.setThreadName(this);

        DiscoverResult result;
        // The PeP path posts no max or progress; only the final result reaches the listener.
        if (protocol == Device.TerminalProtocol.PeP) {
            result = scanPePDevices(protocol, terminalId, app);
        } else {
            result = scanDevices(protocol, app, handler, subscribed, checkedAddresses, listener);
        }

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
        // A second subscribe throws IllegalThreadStateException from Thread.start.
        start();
    }

}
