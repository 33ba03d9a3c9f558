// Stand-in for the BTWiz Bluetooth helper library (not served by a registry): the members the app
// calls, doing the real work over Android's Bluetooth API.
package com.btwiz.library;

import java.util.UUID;

public final class BTWiz {
    /** The Serial Port Profile service UUID. */
    public static final UUID DEFAULT_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BTWiz() {
    }

    /** Closes the socket (a failure to close is ignored by BTSocket.close). */
    public static void closeAndRemoveSocket(BTSocket socket) {
        if (socket == null) {
            return;
        }
        socket.close();
    }
}
