/*
 * Base for media commands in the terminal protocol. make() takes a fresh token from CmdUtils,
 * keeps it in the token field and builds the frame from the subclass's type() and args().
 * response() checks the reply against that stored token, so a reply must be parsed after the
 * make() that sent its request. Subclasses report through isFinished() whether more exchanges are
 * needed. Source carries the payload as either a file or a byte array.
 */
package pl.jaldevan.integration.lib.nvp.commands.media;

import androidx.annotation.NonNull;

import java.io.File;

import pl.jaldevan.integration.lib.nvp.commands.CmdUtils;
import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.protocol.HexString;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

public abstract class MediaCmd implements CmdWithResponse<MediaCmd.Response> {

    public final Source source;
    /**
     * Replaced on each make() call, so a second make() before the reply is read makes that reply
     * fail with "token mismatch".
     */
    public HexString token;

    public MediaCmd(Source source) {
        this.source = source;
    }

    public Source getSource() {
        return source;
    }

    @Override
    @NonNull
    public byte[] make() throws ProtocolException {
        token = CmdUtils.nextToken();
        return LibProtocol.toSend(token, type(), args());
    }

    @NonNull
    abstract public String type();

    @NonNull
    abstract public Object[] args() throws ProtocolException;

    @Override
    public int timeout() {
        // Ten seconds; CmdWithResponse requires a value above zero.
        return 10000;
    }

    @NonNull
    @Override
    public Response response(@NonNull byte[] raw) throws ProtocolException {
        // A reply that LibProtocol.isJustNegative accepts becomes an invalid Response with no
        // data, skipping the type and token checks.
        if (LibProtocol.isJustNegative(raw)) return new Response(raw, false, null);
        // Replies to every media command must be of type M0, whatever type() was sent.
        if (!LibProtocol.getType(raw).equals("M0"))
            throw new ProtocolException("type mismatch");
        if (!LibProtocol.getToken(raw).equals(token))
            throw new ProtocolException("token mismatch");
        return new Response(raw, true, LibProtocol.getData(raw));
    }

    abstract public boolean isFinished();

    public boolean shouldRunTestCommunication() {
        return true;
    }

    public static class Response extends BaseResponse {

        public static final int RESPONSE_SUCCESS = 0;
        /**
         * The terminal did not support the uploaded file or just does not have it.
         */
        public static final int RESPONSE_UPLOAD = 1;
        /**
         * The appearance part on the terminal received an error
         */
        public static final int RESPONSE_ERROR = 2;

        /**
         * See the above constants
         *
         * @see #RESPONSE_SUCCESS
         * @see #RESPONSE_UPLOAD
         * @see #RESPONSE_ERROR
         */
        public final int responseCode;

        @Override
        public String toString() {
            return "Response{" +
                    "responseCode=" + responseCode +
                    '}';
        }

        private Response(byte[] raw, boolean isValid, String[] data) {
            super(raw, isValid);
            // RESPONSE_ERROR is the fallback for the first data field; text that is not a decimal
            // integer makes parseInt throw NumberFormatException.
            responseCode = Integer.parseInt(CmdUtils.getOrDefaultString(data, 0, String.valueOf(RESPONSE_ERROR)));
        }
    }

    public static class Source {

        public final File file;
        public final byte[] bytes;

        public Source(File file, byte[] bytes) {
            this.file = file;
            this.bytes = bytes;
        }

        public static Source file(@NonNull File file) {
            return new Source(file, null);
        }

        public static Source raw(@NonNull byte[] bytes) {
            return new Source(null, bytes);
        }
    }
}
