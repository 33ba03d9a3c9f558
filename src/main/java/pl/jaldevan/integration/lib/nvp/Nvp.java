/*
 * Sends protocol commands to a terminal through a LibConnection at a configurable address, usually
 * through the lazily created shared instance. The overloads open a connection for the current
 * address, write the command's bytes and read a reply. The overloads that parse replies read again
 * when the reply is only an acknowledgement, then answer ACK for a valid response or NAK when
 * parsing throws. The overloads are synchronized on the instance, so one exchange runs at a time.
 * The media overload calls itself again to upload data or to resend the command that was waiting
 * for it.
 */
package pl.jaldevan.integration.lib.nvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeoutException;

import pl.jaldevan.integration.lib.connection.LibConnection;
import pl.jaldevan.integration.lib.connection.sockets.SocketsImpl;
import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.Cmd;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.nvp.commands.media.MediaCmd;
import pl.jaldevan.integration.lib.nvp.commands.media.SetIdleImageCmd;
import pl.jaldevan.integration.lib.nvp.commands.media.UploadMediaCmd;
import pl.jaldevan.integration.lib.nvp.commands.media.UploadableMediaCmd;
import pl.jaldevan.integration.lib.nvp.commands.transactions.TransactionCmd;
import pl.jaldevan.integration.lib.other.Consumer;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

public final class Nvp
{
    /**
     * Volatile so the double-checked locking in get sees a fully constructed instance.
     */
    public volatile static Nvp instance;

    /**
     * The lock is taken only while instance is still null, and a second null check inside it keeps
     * two racing threads from creating two instances.
     */
    public static @NonNull Nvp get() {
        if (instance == null) {
            synchronized(Nvp.class){
                if (instance == null) {
                    instance = new Nvp();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a connection over SocketsImpl that targets the fixed default terminal address and
     * port.
     */
    public Nvp()
    {
        this(
            new LibConnection(
                new SocketsImpl()
            ),
            new InetSocketAddress("192.168.44.10", 17777)
        );
    }

    /**
     * Lets callers inject their own connection and address, for example a different host.
     */
    public Nvp(@NonNull LibConnection libConnection, @NonNull InetSocketAddress address) {
        connection = libConnection;
        this.address = address;
    }

    public @NonNull LibConnection connection;

    public @NonNull InetSocketAddress address;

    public @NonNull InetSocketAddress getAddress() {
        return address;
    }

    /**
     * Takes effect on the next sendCommand, because each exchange opens its connection with the
     * address current at that time.
     */
    public @NonNull Nvp setAddress(@NonNull InetSocketAddress address) {
        this.address = address;
        return this;
    }

    public @NonNull Nvp setReadBytesProxy(@Nullable Consumer<byte[]> readBytesProxy) {
        connection.setReadProxy(readBytesProxy);
        return this;
    }

    public @NonNull Nvp setWriteBytesProxy(@Nullable Consumer<byte[]> writeBytesProxy) {
        connection.setWriteProxy(writeBytesProxy);
        return this;
    }

    public @NonNull Nvp setSingleConnection(boolean singleConnection) {
        connection.configureAsSingleInstance(singleConnection);
        return this;
    }

    /**
     * Writes the command, reads the reply, and replaces a bare acknowledgement with the response
     * that follows it. It then parses the response and confirms it to the peer.
     */
    public synchronized <R extends BaseResponse> @NonNull R sendCommand(@NonNull CmdWithResponse<R> command)
        throws ProtocolException, TimeoutException, IOException, InterruptedException
    {
        var handler = connection.openConnection(address);

        // The handler is closed when the exchange ends, including when an exception escapes.
        try (handler) {
            var cmdToWrite = command.make();
            var responseBytes = connection.writeAndReadForced(handler, cmdToWrite, -1, command.timeout());

            // A bare acknowledgement is followed by the actual response
            if (LibProtocol.isJustAcknowledge(responseBytes)) {
                responseBytes = connection.read(handler, command.timeout());
            }

            R response;
            try {
                response = command.response(responseBytes);
            } catch (ProtocolException e) {
                // NAK tells the peer the response was rejected before the parse error is rethrown.
                connection.write(handler, LibProtocol.NAK);
                throw e;
            }

            // An invalid response is still returned to the caller, but no ACK is sent for it.
            if (response.isValid) {
                connection.write(handler, LibProtocol.ACK);
            }

            return response;
        }
    }

    /** @see Nvp#sendCommand(CmdWithResponse) */
    public synchronized boolean sendCommand(@NonNull Cmd command)
        throws ProtocolException, TimeoutException, IOException, InterruptedException
    {
        // Success here means the reply was only an acknowledgement; nothing is parsed and no ACK
        // or NAK is sent back.
        var handler = connection.openConnection(address);

        try (handler) {
            var responseBytes = connection.writeAndReadForced(
                handler, command.make()
            );

            return LibProtocol.isJustAcknowledge(responseBytes);
        }
    }

    /**
     * Sends a media command to the connected terminal.
     * When the terminal asks for the media of an {@link UploadableMediaCmd}, the media is
     * uploaded first and the original command is sent afterwards.
     */
    public synchronized boolean sendCommand(@NonNull MediaCmd command)
        throws ProtocolException, TimeoutException, IOException, InterruptedException
    {
        // Forced upload sends the media first
        if (
            (command instanceof UploadableMediaCmd) &&
            (((UploadableMediaCmd) command).isForceUpload())
        ) {
            // Clearing the flag first means a later send of this same command takes the normal
            // path instead of forcing another upload.
            var uploadableCommand = (UploadableMediaCmd) command;

            uploadableCommand.setForceUpload(false);

            return sendCommand(uploadableCommand.toUploadMediaCmd());
        }

        var handler = connection.openConnection(
            address, command.shouldRunTestCommunication()
        );

        try (handler) {
            MediaCmd.Response response;
            byte[] responseBytes;
            // Each pass writes command.make() again. The loop repeats while responses are valid
            // and the command reports it is not finished.
            do {
                responseBytes = connection.writeAndReadForced(
                    handler, command.make(), -1, command.timeout()
                );

                if (LibProtocol.isJustAcknowledge(responseBytes)) {
                    responseBytes = connection.read(handler, command.timeout());
                }

                try {
                    response = command.response(responseBytes);
                } catch (ProtocolException e) {
                    connection.write(handler, LibProtocol.NAK);
                    throw e;
                }

                if (response.isValid) {
                    connection.write(handler, LibProtocol.ACK);
                }

                // Response code 1 asks for the media to be uploaded
                if (response.responseCode == 1) {
                    // A request for media starts an upload and returns its result when the command
                    // can be uploaded; any other command fails with false.
                    if (command instanceof UploadableMediaCmd) {
                        return sendCommand(
                            ((UploadableMediaCmd)command).toUploadMediaCmd()
                        );
                    } else {
                        return false;
                    }
                }
            } while (
                response.isValid &&
                !command.isFinished()
            );

            // A non-zero final code fails. A completed upload resends its original command, unless
            // that command is a SetIdleImageCmd, where the upload alone counts as success.
            if (response.responseCode != 0) {
                return false;
            } else if (
                (command instanceof UploadMediaCmd) &&
                !(((UploadMediaCmd)command).getOriginalCmd() instanceof SetIdleImageCmd)
            ) {
                return sendCommand(((UploadMediaCmd)command).getOriginalCmd());
            }

            return true;
        }
    }

    /**
     * Streams every parsed response to responseHandler, invalid ones included, and keeps reading
     * until a response is invalid or marks the end.
     */
    public synchronized <E> void sendCommand(
        @NonNull TransactionCmd<E> command, @NonNull Consumer<TransactionCmd.Response<E>> responseHandler
    )
        throws ProtocolException, TimeoutException, IOException, InterruptedException
    {
        var handler = connection.openConnection(address);

        try (handler) {
            TransactionCmd.Response<E> response = null;
            byte[] responseBytes;
            do {
                // Response is null only on the first pass, so the command is written once and
                // later passes only read.
                responseBytes = response == null
                    ? connection.writeAndReadForced(
                        handler, command.make(), -1, command.timeout()
                    )
                    : connection.read(handler, command.timeout());

                // A bare acknowledgement is followed by the actual response
                if (LibProtocol.isJustAcknowledge(responseBytes)) {
                    responseBytes = connection.read(handler, command.timeout());
                }

                try {
                    response = command.response(responseBytes);
                } catch (ProtocolException e) {
                    connection.write(handler, LibProtocol.NAK);
                    throw e;
                }

                // The handler sees each response before the ACK is written; a parse failure sends
                // NAK without calling it.
                responseHandler.accept(response);

                if (response.isValid) {
                    connection.write(handler, LibProtocol.ACK);
                }
            } while (response.isValid && !response.isEndResponse());
        }
    }
}
