package pl.jaldevan.integration.lib.connection.sockets;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeoutException;

/**
 * Wrapper over used network API.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Sockets
{
    /**
     * @return Handler for opened socket which may be reused for next communication or not depending
     * on <code>makeSingleInstance</code> parameter.
     */
    @NonNull LibSocketChannel open(@NonNull InetSocketAddress address, boolean makeSingleInstance) throws IOException;

    /**
     * Reads from given socket into <code>bytes</code> using the default timeout.
     *
     * @see Sockets#read(LibSocketChannel, byte[], int)
     */
    int read(@NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes) throws TimeoutException, IOException, InterruptedException;

    /**
     * Writes <code>bytes</code> to given socket using the default timeout.
     *
     * @see Sockets#write(LibSocketChannel, byte[], int)
     */
    int write(@NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes) throws TimeoutException, IOException, InterruptedException;

    /**
     * Reads bytes from given socket to given byte array.
     * Any exceptions are not handled.
     *
     * @param socketChannel Socket to read from.
     * @param bytes Byte buffer to write to.
     * @param timeout Timeout in milliseconds, 0 for no limit.
     * @return Number of operated bytes.
     */
    int read(@NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes, int timeout) throws TimeoutException, IOException, InterruptedException;

    /**
     * Writes bytes to given socket from given byte array.
     * Any exceptions are not handled.
     *
     * @param socketChannel Socket to write to.
     * @param bytes Bytes to load.
     * @param timeout Timeout in milliseconds, 0 for no limit.
     * @return Number of operated bytes.
     */
    int write(@NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes, int timeout) throws TimeoutException, IOException, InterruptedException;
}
