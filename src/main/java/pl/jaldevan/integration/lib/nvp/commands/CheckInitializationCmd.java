/*
 * Builds a "T1" request frame tagged with a fresh token and turns the device's reply into a
 * Response. make() must run before response(), because make() stores the token that response()
 * compares against. A plain negative reply gives an unsuccessful Response with no attributes. Any
 * other reply must have type "T2" and the stored token, or a ProtocolException is thrown. A
 * successful Response reads a JSON array of extra attributes from data field index 4 and takes the
 * initialization identifiers and flag from it.
 */
package pl.jaldevan.integration.lib.nvp.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.protocol.HexString;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

@SuppressWarnings("WeakerAccess")
public class CheckInitializationCmd implements CmdWithResponse<CheckInitializationCmd.Response> {
    public HexString requestToken;

    @NonNull
    @Override
    public byte[] make() throws ProtocolException {
        // The assignment inside the call keeps the token sent in this frame, so response() can
        // reject replies that belong to another request.
        return LibProtocol.toSend(requestToken = CmdUtils.nextToken(), "T1");
    }

    @NonNull
    @Override
    public Response response(@NonNull byte[] data) throws ProtocolException {
        // The negative check comes before the type and token checks, so a negative reply never
        // throws; with null attributes all three Response fields stay null.
        if (LibProtocol.isJustNegative(data)) return new Response(data, false, null);
        if (!LibProtocol.getType(data).equals("T2")) throw new ProtocolException("type mismatch");
        if (!LibProtocol.getToken(data).equals(requestToken)) throw new ProtocolException("token mismatch");
        return new Response(data, true, LibProtocol.getData(data));
    }

    @Override
    public int timeout() {
        return 2000;
    }

    public static class Response extends BaseResponse {

        @Nullable
        public final String initializationTid;

        @Nullable
        public final String initializationMid;

        @Nullable
        public final Boolean isInitialized;

        private Response(byte[] data, boolean isSuccessful, String[] rawAttributes) {
            super(data, isSuccessful);

            // Missing or empty field 4, or text that is not a JSON array, makes extraAttributes
            // null, and every field below then becomes null.
            HashMap<String, String> extraAttributes = CmdUtils.getExtraAttributes(
                    CmdUtils.getExtraAttributesAsJSON(rawAttributes, 4)
            );
            initializationTid = extraAttributes != null
                    ? extraAttributes.get("INITIALIZATION_TID")
                    : null;
            initializationMid = extraAttributes != null
                    ? extraAttributes.get("INITIALIZATION_MID")
                    : null;
            // Null only when there are no extra attributes at all; an absent IS_INITIALIZED key or
            // any value other than exactly "true" gives false.
            isInitialized = extraAttributes != null
                    ? "true".equals(extraAttributes.get("IS_INITIALIZED"))
                    : null;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "initializationTid='" + initializationTid + '\'' +
                    ", initializationMid='" + initializationMid + '\'' +
                    ", isInitialized=" + isInitialized +
                    "'}";
        }

    }
}
