package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.utils.DiscoverResult;

/**
 * Follows a search for printers or terminals in the network.
 */
public interface OnDiscoverPrintersListener {
    void setMax(int max);

    void publishProgress(int progress);

    void onDiscoverPrinters(DiscoverResult devices);
}
