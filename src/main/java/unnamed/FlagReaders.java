/*
 * Returns field b of the object that packet.h() gives.
 */
package unnamed;

import io.renbeza.client.meta.message.e;

public abstract class FlagReaders {

    public static boolean isEnabled(e packet) {
        return packet.h().b;
    }

}
