/*
 * Sends a "K1" frame with the extra field "TMS" and a fresh token, and waits up to 5000 for a
 * reply. A plain negative reply gives an unsuccessful Response; any other reply must be "K0" with
 * the token stored by make(), so make() must run first, or a ProtocolException is thrown. No
 * payload is read, so the Response only records whether the reply was accepted.
 */
package pl.jaldevan.integration.lib.nvp.commands;

import androidx.annotation.NonNull;

import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.protocol.HexString;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

@SuppressWarnings("WeakerAccess")
public class TriggerUpdateCmd implements CmdWithResponse<TriggerUpdateCmd.Response> {
    public HexString requestToken;

    @NonNull
    @Override
    public byte[] make() throws ProtocolException {
        // Same frame type as the maintenance and reconciliation commands; only the "TMS" field
        // sets this request apart.
        return LibProtocol.toSend(requestToken = CmdUtils.nextToken(), "K1", "TMS");
    }

    @NonNull
    @Override
    public Response response(@NonNull byte[] data) throws ProtocolException {
        // A negative reply returns before type and token are checked, so it never throws.
        if(LibProtocol.isJustNegative(data)) return new Response(data, false);
        if(!LibProtocol.getType(data).equals("K0")) throw new ProtocolException("type mismatch");
        if(!LibProtocol.getToken(data).equals(requestToken)) throw new ProtocolException("token mismatch");
        return new Response(data, true);
    }

    @Override
    public int timeout() {
        return 5000;
    }

    public static class Response extends BaseResponse {

        /**
         * Copy of the flag given to BaseResponse: true only for a "K0" reply carrying the matching
         * token.
         */
        public final boolean isSuccessful;

        private Response(byte[] data, boolean isSuccessful) {
            super(data, isSuccessful);
            this.isSuccessful = isSuccessful;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "isSuccessful=" + isSuccessful +
                    '}';
        }

    }
}
