package pl.jaldevan.integration.lib.connection.sockets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeoutException;

/**
 * Class wrapping a created socket, thus creation of any socket opens the possibility
 * to record the socket state.
 * This allows reuse of existing sockets which have previous session active.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LibSocketChannel implements Closeable
{
    /**
     * Currently saved socket which may be reused (stored when <code>single</code> parameter
     * is not set in {@link LibSocketChannel#openChannel(InetSocketAddress, boolean)}).
     *
     */
    public static volatile @Nullable LibSocketChannel singleInstance;

    /**
     * Wrapped socket.
     *
     */
    public final @NonNull SocketChannel socket;

    /**
     * Flag indicating a successful read from socket.
     *
     */
    public boolean readSucceeded;

    /**
     * Flag indicating if the last command on the socket was successful.
     * Used to classify if it is safe to reuse the socket.
     *
     */
    public static boolean lastIoSucceeded;

    /**
     * @param socket Already opened socket (non blocking mode and connected).
     */
    public LibSocketChannel(@NonNull SocketChannel socket)
    {
        this.socket = socket;
    }

    /**
     * Returns the stored {@link LibSocketChannel#singleInstance} unless no socket is stored or
     * the last IO failed (then a new socket is opened and stored).
     * When <code>single</code> is set, the stored socket is closed and a new socket is returned
     * without being stored.
     *
     * @param address Address to connect if a new socket must be opened.
     * @param single Flag requesting a separate socket which is not stored.
     * @return Valid {@link LibSocketChannel} with {@link SocketChannel} connected to target
     * address.
     * @throws IOException When closing the stored socket or connecting fails.
     */
    public static synchronized @NonNull LibSocketChannel openChannel(
        @NonNull InetSocketAddress address, boolean single
    ) throws IOException {
        // Closing the stored socket first means at most one socket stays open across a switch to
        // single mode; the socket returned here is never stored, so its close() really closes it.
        if (single) {
            // Close single instance before creating a new one
            if (singleInstance != null) {
                singleInstance.socket.close();
                singleInstance = null;
            }

            return new LibSocketChannel(connectSocket(address));
        }

        // lastIoSucceeded is static and shared by every channel, so a failure on a single-mode
        // socket also forces the stored socket to be replaced on the next call.
        if (
            (singleInstance == null) || // Existing socket is not present
            !lastIoSucceeded // Last IO was not successful
        ) {
            // Close socket before creating a new one
            if (singleInstance != null) {
                singleInstance.socket.close();
            }

            // If connectSocket throws, singleInstance still points at the socket just closed, so
            // the next call sees lastIoSucceeded false and closes it again before retrying.
            singleInstance = new LibSocketChannel(connectSocket(address));
        }

        return singleInstance;
    }

    /**
     * Opens a whole new socket and connects to given address.
     *
     * @param address Address to connect to.
     * @return New {@link SocketChannel} connected to address (non blocking mode).
     */
    public static @NonNull SocketChannel connectSocket(@NonNull InetSocketAddress address) throws IOException
    {
        var socketChannel = SocketChannel.open();
        // The connect with a timeout needs blocking mode; connecting in non-blocking mode would
        // return before the connection is established.
        socketChannel.configureBlocking(true);
        // The 2000 ms timeout applies only to establishing the connection, not to later reads or
        // writes.
        socketChannel.socket().connect(address, 2_000); // Connect with preset timeout
        // After connecting, reads and writes return 0 instead of waiting, which the polling loops
        // in SocketsImpl depend on.
        socketChannel.configureBlocking(false);

        return socketChannel;
    }

    /**
     * Common IO operations handling.
     * Updates {@link LibSocketChannel#lastIoSucceeded} and {@link LibSocketChannel#readSucceeded}
     * flags.
     *
     * @param buffer Buffer supplied to read or write from.
     * @param read <code>true</code> to read from socket, <code>false</code> to write.
     * @return number of bytes read/written (0 means no response yet or not finished write).
     */
    public final int transfer(@NonNull ByteBuffer buffer, boolean read) throws IOException {
        int bytesTransferred;
        try {
            bytesTransferred = read
                ? socket.read(buffer)
                : socket.write(buffer);
            // Any call that does not throw counts as success, including a read returning -1 at end
            // of stream.
            lastIoSucceeded = true;
            if (read) {
                readSucceeded = true;
            }
        } catch (IOException e) {
            // Both flags are cleared before rethrowing, so openChannel replaces the stored socket
            // and isConnected reports false afterwards.
            lastIoSucceeded = false;
            readSucceeded = false;
            throw e;
        }
        return bytesTransferred;
    }

    /**
     * Closes the socket. Does nothing if run on the {@link
     * LibSocketChannel#singleInstance} socket (not closed but reused).
     */
    @Override
    public synchronized void close() throws IOException
    {
        // The stored socket stays open for reuse; it is closed only by openChannel when replaced
        // or when single mode is requested.
        if (this != singleInstance) {
            socket.close();
        }
    }

    /**
     * Marks the socket IO as failed and reports a timeout.
     *
     * @throws TimeoutException After setting operation status flags.
     */
    public void failWithTimeout() throws TimeoutException
    {
        lastIoSucceeded = false;
        readSucceeded = false;
        throw new TimeoutException();
    }

    /**
     * @return If the socket is connected and has been successfully read from.
     */
    public boolean isConnected()
    {
        // A connected socket that has never completed a read, or whose last IO failed, is reported
        // as not connected.
        return socket.isConnected() && (readSucceeded);
    }

    /**
     * @return If a stored single instance socket exists.
     */
    public boolean isSingleInstance()
    {
        // This reports on the shared static socket, not on whether this object is that socket.
        return singleInstance != null;
    }

    /**
     * @param buffer Buffer to which there's data to be read.
     * @return Count (maybe < 0) of returned bytes.
     * @see SocketChannel#read(ByteBuffer)
     */
    public int read(@NonNull ByteBuffer buffer) throws IOException {
        return transfer(buffer, true);
    }

    /**
     * @param buffer Buffer from which there's data to be supplied.
     * @return Count of consumed bytes.
     * @see SocketChannel#write(ByteBuffer)
     */
    public int write(@NonNull ByteBuffer buffer) throws IOException {
        return transfer(buffer, false);
    }
}
