package pl.jaldevan.integration.lib.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import pl.jaldevan.integration.lib.connection.sockets.LibSocketChannel;
import pl.jaldevan.integration.lib.connection.sockets.Sockets;
import pl.jaldevan.integration.lib.nvp.commands.TestCommunicationCmd;
import pl.jaldevan.integration.lib.other.Consumer;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * The transport of {@link pl.jaldevan.integration.lib.nvp.Nvp}: opens the socket to the terminal
 * and writes / reads whole frames over {@link Sockets}, resending a frame the terminal answers
 * with NAK.
 */
public class LibConnection {
    /** Resends of a frame answered with NAK when the caller passes -1. */
    public static final int DEFAULT_RETRIES = 3;
    /** Read timeout in ms when the caller gives none. */
    public static final int DEFAULT_TIMEOUT = 2_000;
    public static final int BUFFER_SIZE = 64 * 1024;

    public final @NonNull Sockets sockets;
    public @Nullable Consumer<byte[]> readProxy;
    public @Nullable Consumer<byte[]> writeProxy;
    public boolean singleInstance;

    public LibConnection(@NonNull Sockets sockets) {
        this.sockets = sockets;
    }

    public void setReadProxy(@Nullable Consumer<byte[]> readProxy) {
        this.readProxy = readProxy;
    }

    public void setWriteProxy(@Nullable Consumer<byte[]> writeProxy) {
        this.writeProxy = writeProxy;
    }

    public void configureAsSingleInstance(boolean singleInstance) {
        this.singleInstance = singleInstance;
    }

    public @NonNull LibSocketChannel openConnection(@NonNull InetSocketAddress address) throws IOException {
        return sockets.open(address, singleInstance);
    }

    /**
     * Opens the socket and, when asked, first checks with a test communication (T1 / T2) that a
     * terminal answers on it.
     */
    public @NonNull LibSocketChannel openConnection(@NonNull InetSocketAddress address, boolean runTestCommunication)
        throws IOException, ProtocolException, TimeoutException, InterruptedException {
        LibSocketChannel handler = openConnection(address);
        if (runTestCommunication) {
            try {
                TestCommunicationCmd test = new TestCommunicationCmd();
                byte[] response = writeAndReadForced(handler, test.make(), -1, test.timeout());
                if (LibProtocol.isJustAcknowledge(response)) {
                    response = read(handler, test.timeout());
                }
                if (!test.response(response).isValid) {
                    throw new ProtocolException("test communication failed");
                }
                write(handler, LibProtocol.ACK);
            } catch (Exception e) {
                // A test communication that fails releases the socket before the failure is passed on.
                handler.close();
                throw e;
            }
        }
        return handler;
    }

    public @NonNull byte[] writeAndReadForced(@NonNull LibSocketChannel handler, @NonNull byte[] data)
        throws IOException, TimeoutException, InterruptedException {
        return writeAndReadForced(handler, data, -1, DEFAULT_TIMEOUT);
    }

    /**
     * Writes the frame and reads the reply; a bare NAK makes it send the frame again, at most
     * {@code retries} times (-1: {@link #DEFAULT_RETRIES}), after which the NAK is returned.
     */
    public @NonNull byte[] writeAndReadForced(@NonNull LibSocketChannel handler, @NonNull byte[] data, int retries, int timeout)
        throws IOException, TimeoutException, InterruptedException {
        int left = retries < 0 ? DEFAULT_RETRIES : retries;
        byte[] response;
        do {
            write(handler, data);
            response = read(handler, timeout);
        } while (LibProtocol.isJustNegative(response) && left-- > 0);
        return response;
    }

    public @NonNull byte[] read(@NonNull LibSocketChannel handler, int timeout)
        throws IOException, TimeoutException, InterruptedException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = sockets.read(handler, buffer, timeout);
        if (count == 0) {
            throw new IOException("connection closed by the terminal");
        }
        byte[] bytes = Arrays.copyOf(buffer, count);
        if (readProxy != null) {
            readProxy.accept(bytes);
        }
        return bytes;
    }

    public void write(@NonNull LibSocketChannel handler, @NonNull byte[] data)
        throws IOException, TimeoutException, InterruptedException {
        if (writeProxy != null) {
            writeProxy.accept(data);
        }
        sockets.write(handler, data);
    }
}
