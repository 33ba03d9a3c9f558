/*
 * Sends a "T1" frame with a fresh token and reads the reply's first four data fields as plain
 * text. A plain negative reply gives an unsuccessful Response with all fields null. Other replies
 * must be of type "T2" with the token stored by make(), so make() must be called first, or a
 * ProtocolException is thrown. No JSON is parsed here, unlike the other "T1" commands, which read
 * attributes from field index 4.
 */
package pl.jaldevan.integration.lib.nvp.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.protocol.HexString;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

@SuppressWarnings("WeakerAccess")
public class TestCommunicationCmd implements CmdWithResponse<TestCommunicationCmd.Response> {
    public HexString requestToken;

    @NonNull
    @Override
    public byte[] make() throws ProtocolException {
        // Stores the token sent so the reply can be matched to it.
        return LibProtocol.toSend(requestToken = CmdUtils.nextToken(), "T1");
    }

    @NonNull
    @Override
    public Response response(@NonNull byte[] data) throws ProtocolException {
        // Checked before type and token, so a negative reply never throws.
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
        public final String protocolVersion;

        @Nullable
        public final String manufacturer;

        @Nullable
        public final String deviceType;

        @Nullable
        public final String serialNumber;

        private Response(byte[] data, boolean isSuccessful, String[] rawAttributes) {
            super(data, isSuccessful);
            // Fields are taken by position 0 to 3; a missing or empty one becomes null. Example:
            // ["1","X","","42"] gives deviceType null and serialNumber "42".
            this.protocolVersion = CmdUtils.getOrNullString(rawAttributes, 0);
            this.manufacturer = CmdUtils.getOrNullString(rawAttributes, 1);
            this.deviceType = CmdUtils.getOrNullString(rawAttributes, 2);
            this.serialNumber = CmdUtils.getOrNullString(rawAttributes, 3);
        }

        @Override
        public String toString() {
            return "Response{" +
                    "protocolVersion='" + protocolVersion + '\'' +
                    ", manufacturer='" + manufacturer + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", serialNumber='" + serialNumber + '\'' +
                    '}';
        }
    }
}
