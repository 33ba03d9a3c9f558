// Stand-in for the StarIO printer SDK (Star Micronics' driver jar, not served by a registry): the
// vendor driver is not available here, so a search finds no printer and opening a port fails
// with StarIOPortException ("not available"). Only the members the app calls.
package com.starmicronics.stario;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A port to a Star printer. */
public abstract class StarIOPort {
    public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
        return new ArrayList<>();
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
        throws StarIOPortException {
        throw new StarIOPortException("StarIO driver not available: " + portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
    }

    public abstract StarPrinterStatus retreiveStatus() throws StarIOPortException;
}
