/*
 * Closes any BaseStream, which runs the close handlers registered on it.
 */
package unnamed;

import java.util.stream.BaseStream;

public abstract class StreamCloser {

    public static void closeStream(BaseStream stream) {
        stream.close();
    }

}
