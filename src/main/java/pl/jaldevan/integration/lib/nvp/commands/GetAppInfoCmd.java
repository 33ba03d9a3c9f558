/*
 * Builds a "T1" request frame with a fresh token and reads the reply's extra attributes into the
 * firmware version and a list of installed application entries. make() must be called first, since
 * response() checks the reply's token against the one it stored. A negative reply yields an
 * unsuccessful Response with both fields null. Any other reply must be of type "T2" with the
 * matching token or a ProtocolException is thrown. The application list is itself JSON text inside
 * one attribute and is decoded with the Gson from CmdUtils into AppInfo objects.
 */
package pl.jaldevan.integration.lib.nvp.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.protocol.HexString;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

@SuppressWarnings("WeakerAccess")
public class GetAppInfoCmd implements CmdWithResponse<GetAppInfoCmd.Response> {
    public HexString requestToken;

    @NonNull
    @Override
    public byte[] make() throws ProtocolException {
        // Keeps the sent token so response() can match the reply to this request.
        return LibProtocol.toSend(requestToken = CmdUtils.nextToken(), "T1");
    }

    @NonNull
    @Override
    public Response response(@NonNull byte[] data) throws ProtocolException {
        // A negative reply is accepted before type and token are checked, so it never throws.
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
        public final String firmwareVersion;

        @Nullable
        public final List<AppInfo> applicationInfo;

        private Response(byte[] data, boolean isSuccessful, String[] rawAttributes) {
            super(data, isSuccessful);
            // Extra attributes are read from data field index 4; if that field is missing or not a
            // JSON array, both fields end up null.
            HashMap<String, String> extraAttributes = CmdUtils.getExtraAttributes(
                    CmdUtils.getExtraAttributesAsJSON(rawAttributes, 4)
            );
            this.firmwareVersion = extraAttributes != null
                    ? extraAttributes.get("FIRMWARE_VERSION")
                    : null;
            // This attribute holds a JSON array as text, for example
            // [{"APPLICATION_NAME":"x","APPLICATION_VERSION":"1"}], so it needs a second decode.
            String applicationInfoJson = extraAttributes != null
                    ? extraAttributes.get("APPLICATION_INFO")
                    : null;
            List<AppInfo> applicationInfo = null;
            if(applicationInfoJson != null){
                try{
                    // Arrays.asList gives a fixed-size list backed by the decoded array, so adding
                    // or removing entries throws.
                    applicationInfo = Arrays.asList(
                            CmdUtils.getGson().fromJson(applicationInfoJson, AppInfo[].class)
                    );
                } catch (JsonSyntaxException exc) {
                    // Malformed application JSON is only logged; applicationInfo stays null while
                    // firmwareVersion is still set.
                    exc.printStackTrace();
                }
            }
            this.applicationInfo = applicationInfo;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "firmwareVersion='" + firmwareVersion + '\'' +
                    ", applicationInfo=" + applicationInfo +
                    '}';
        }

    }

    /**
     * One entry of the application list; Gson fills the fields from the APPLICATION_NAME and
     * APPLICATION_VERSION keys, and a key that is absent leaves its field null.
     */
    public static class AppInfo {
        @SerializedName("APPLICATION_NAME")
        @Nullable
        public String applicationName;

        @SerializedName("APPLICATION_VERSION")
        @Nullable
        public String applicationVersion;

        @Override
        public String toString() {
            return "AppInfo{" +
                    "applicationName='" + applicationName + '\'' +
                    ", applicationVersion='" + applicationVersion + '\'' +
                    '}';
        }
    }
}
