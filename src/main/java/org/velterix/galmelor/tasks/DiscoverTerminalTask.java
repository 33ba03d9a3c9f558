/*
 * Searches for payment terminals of one protocol and passes the found devices to an
 * OnDiscoverPrintersListener. For PeP it makes a single lookup using an eight-character TID. For
 * other protocols it starts 200 worker threads that split the address range ending just below the
 * local broadcast address, each probing its share through getTerminal. Workers share the found
 * list and the checkedAddresses counter under one lock and publish progress as they go.
 * doInBackground joins every worker before returning, and clearing running stops the worker loops
 * early.
 */
package org.velterix.galmelor.tasks;

import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.factories.elavon.ElavonTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.eservice.EServiceTerminalConnection;
import com.galmelor.poslib.device.terminal.factories.firstdata.FirstDataTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.pep.PePTerminalFactory;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.SettingsActivity;

import pl.aprilapps.ui.AaAsyncTask;

public class DiscoverTerminalTask extends AaAsyncTask<Void, Integer, DiscoverResult> {

    public static final String LOG_TAG = DiscoverTerminalTask.class.getSimpleName();

    /**
     * Selects which factory getTerminal asks; it can be changed through setProtocol.
     */
    public Device.TerminalProtocol protocol;
    /**
     * Used only for PeP lookups, which need exactly eight characters.
     */
    public String TID;
    /**
     * Counts probed addresses, found or not, and is only updated under the foundPrinters lock.
     */
    public int checkedAddresses = 0;
    /**
     * Each worker checks this before every address, so setting it to false ends the scan early.
     */
    public boolean running = true;

    public DiscoverTerminalTask(OnDiscoverPrintersListener listener,
            Device.TerminalProtocol protocol, String TID) {
        super(listener);
        this.protocol = protocol;
        this.TID = TID;
    }

    @Override
    public DiscoverResult doInBackground(Void... params) {
        PBLUtils.setThreadName(this);
        running = true;
        InetAddress ourAddress = PBLNetworkUtils.getIPAddress();
        final List<BistroDevice> foundPrinters = new ArrayList<>();
        // The broadcast address as a number is the top of the scan range; -1 means it could not be
        // read, and then no search runs and an empty result is returned.
        long highIp = PBLNetworkUtils.ipToLong(PBLNetworkUtils.getLocalBroadcastAddress());
        if (highIp != -1) {
            try {
                if (protocol == Device.TerminalProtocol.PeP) {
                    // PeP terminals are looked up by TID instead of scanning the network
                    if (this.TID != null && this.TID.length() == 8) {
                        // The address is null because a PeP lookup uses only the TID.
                        BistroDevice printer = getTerminal(null, this.TID, protocol,
                                getActivity().getApp());
                        if (printer != null) {
                            // The lock and contains check keep the same rule for adding devices as
                            // the worker threads below.
                            synchronized (foundPrinters) {
                                if (!foundPrinters.contains(printer)) {
                                    foundPrinters.add(printer);
                                }
                            }
                        }
                    }
                } else {
                    // lowIp starts the range: for example, with a broadcast of x.x.x.255 and 254
                    // hosts, lowIp is x.x.x.1 and addresses .1 through .254 are probed.
                    final long numberOfHosts = PBLNetworkUtils.getNumberOfHosts(ourAddress);
                    // Worker k checks lowIp+k, lowIp+k+200 and so on, so no address is probed
                    // twice; with 254 addresses, workers 0 to 53 probe two and the rest probe one.
                    final int number_of_workers = 200;
                    final long lowIp = (highIp - numberOfHosts);
                    // The progress maximum matches the loop below, which stops before highIp.
                    getListener().setMax((int) (highIp - lowIp));
                    Thread[] workers = new Thread[number_of_workers];
                    for (int i = 0; i < number_of_workers; i++) {
                        final int k = i;
                        workers[i] = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    PBLUtils.setThreadName(this);
                                    for (long j = lowIp + k; j < highIp && running;
                                            j += number_of_workers) {
                                        String name = PBLNetworkUtils.longToIp(j);

                                        // Each probe runs on the worker thread, so the 200 probes
                                        // can wait in parallel.
                                        BistroDevice printer = getTerminal(name, null, protocol, getActivity().getApp());
                                        if (printer != null) {
                                            synchronized (foundPrinters) {
                                                if (!foundPrinters.contains(printer)) {
                                                    foundPrinters.add(printer);
                                                }
                                            }
                                        }
                                        // The counter is incremented and published inside the same
                                        // lock, so each published value is distinct and the final
                                        // count matches the number of probed addresses.
                                        synchronized (foundPrinters) {
                                            checkedAddresses++;
                                            publishProgress(checkedAddresses);
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception ends only this worker's loop; its remaining
                                    // addresses go unchecked while the other workers continue.
                                    Log.e(LOG_TAG, e.toString(), e);
                                }
                            }
                        };

                        workers[i].start();
                    }
                    // Joining every worker ensures the returned list contains all finds; an
                    // interrupted join is logged and the loop moves on to the next worker.
                    for (int i = 0; i < number_of_workers; i++) {
                        try {
                            workers[i].join();
                        } catch (InterruptedException e) {
                            Log.e(LOG_TAG, "thread join interrupted", e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }
        // A result is always returned, empty when the broadcast address was unknown or the search
        // failed.
        return new DiscoverResult(foundPrinters);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Only the first value is forwarded, because each publishProgress call above passes a
        // single count.
        getListener().publishProgress(progress[0]);

        super.onProgressUpdate(progress);
    }

    @Override
    public void onPostExecute(DiscoverResult result) {
        getListener().onDiscoverPrinters(result);
        // running is cleared only after the listener has received the result.
        running = false;
        super.onPostExecute(result);
    }

    @Override
    public OnDiscoverPrintersListener getListener() {
        return (OnDiscoverPrintersListener) super.getListener();
    }

    @Override
    public SettingsActivity getActivity() {
        return (SettingsActivity) super.getActivity();
    }

    /**
     * Dispatches to the factory for the protocol: PeP uses only the TID, and the other three use
     * only the address. Any other protocol returns null, which callers treat as not found.
     */
    public static BistroDevice getTerminal(String address, String TID,
            Device.TerminalProtocol protocol, GalmelorApplication app) {
        if (Device.TerminalProtocol.ELAVON == protocol) {
            return ElavonTerminalFactory.isTerminal(address, app);
        } else if (Device.TerminalProtocol.PeP == protocol) {
            return PePTerminalFactory.isTerminal(TID, app);
        } else if (Device.TerminalProtocol.FirstData == protocol) {
            return FirstDataTerminalFactory.isTerminal(address, app);
        } else if (Device.TerminalProtocol.eService == protocol) {
            return EServiceTerminalConnection.isTerminal(address, app);
        }
        return null;
    }

    public Device.TerminalProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Device.TerminalProtocol protocol) {
        this.protocol = protocol;
    }

    public int getCheckedAddresses() {
        return checkedAddresses;
    }
}
