/*
 * Implements Sockets on java.nio by polling LibSocketChannel's non-blocking transfers. Each empty
 * read or write sleeps 5 ms and is counted, so the count times 5 roughly gives the milliseconds of
 * consecutive silence. Once that passes a non-zero timeout, failWithTimeout clears the channel's
 * success flags and throws TimeoutException.
 */
package pl.jaldevan.integration.lib.connection.sockets;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Default implementation which uses only core packages without any external dependencies.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SocketsImpl implements Sockets
{
    /**
     * Passes the flag on as openChannel's single argument. True closes any stored socket and
     * returns a fresh one that is not stored; false reuses the stored socket unless there is none
     * or the last IO failed.
     */
    @Override
    public @NonNull LibSocketChannel open(@NonNull InetSocketAddress address, boolean makeSingleInstance)
        throws IOException
    {
        return LibSocketChannel.openChannel(address, makeSingleInstance);
    }

    /**
     * @see SocketsImpl#read(LibSocketChannel, byte[], int)
     */
    @Override
    public int read(@NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes)
        throws TimeoutException, IOException, InterruptedException
    {
        // With the 2000 ms default, a read fails once the empty-poll count reaches 401 (5 × 401 =
        // 2005), which is about two seconds of silence.
        return read(socketChannel, bytes, 2_000);
    }

    /**
     * @see SocketsImpl#write(LibSocketChannel, byte[], int)
     */
    @Override
    public int write(@NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes)
        throws TimeoutException, IOException, InterruptedException
    {
        return write(socketChannel, bytes, 2_000);
    }

    /**
     * FIXME this method may actually not wait for all <code>bytes</code> to be read
     */
    @Override
    public int read(
        @NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes, int timeout
    )
        throws TimeoutException, IOException, InterruptedException
    {
        var byteBuffer = ByteBuffer.wrap(bytes);
        // The loop runs while nothing has arrived yet, and after data arrives while there have
        // been fewer than four empty reads in a row. For example, a reply followed by four empty
        // polls (about 20 ms) ends the loop.
        int readTries = 0;

        // Keep reading until data arrived and a few consecutive reads returned nothing
        while (
            (byteBuffer.position() == 0) ||
            (
                readTries <= 3
            )
        ) {
            int result;
            // A negative count means end of stream, so the loop stops and returns the bytes
            // gathered so far.
            if ((result = socketChannel.read(byteBuffer)) < 0) {
                break;
            }

            if (result == 0) {
                // Check if no answer for a long time
                if (
                    (timeout != 0) &&
                    (5 * readTries > timeout)
                ) {
                    socketChannel.failWithTimeout();
                }

                Thread.sleep(5);

                ++readTries;
            } else {
                // Any data resets the count, so the timeout limits the silence between chunks, not
                // the length of the whole read.
                readTries = 0;
            }
        }

        return byteBuffer.position();
    }

    @Override
    public int write(
        @NonNull LibSocketChannel socketChannel, @NonNull byte[] bytes, int timeout
    )
        throws TimeoutException, IOException, InterruptedException
    {
        var byteBuffer = ByteBuffer.wrap(bytes);
        int writeTries = 0;

        // Repeats until the whole array is consumed; the returned position is the number of bytes
        // written.
        while (byteBuffer.position() != byteBuffer.limit()) {
            int result;
            if ((result = socketChannel.write(byteBuffer)) < 0) {
                break;
            }

            if (result == 0) {
                // Check if the peer is busy for too long
                if (
                    (timeout != 0) &&
                    (5 * writeTries > timeout)
                ) {
                    socketChannel.failWithTimeout();
                }

                Thread.sleep(5);

                ++writeTries;
            } else {
                writeTries = 0;
            }
        }

        return byteBuffer.position();
    }
}
