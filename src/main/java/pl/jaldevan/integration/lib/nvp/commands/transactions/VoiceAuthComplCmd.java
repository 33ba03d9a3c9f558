/*
 * Builds the "V" command that completes a transaction with a voice authorization code, sending the
 * transaction id and the code wrapped in a JSON object. The end response's extra data is read from
 * field 9 as purchase extra data.
 */
package pl.jaldevan.integration.lib.nvp.commands.transactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import pl.jaldevan.integration.lib.nvp.commands.CmdUtils;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * Voice auth compl command.
 *
 * <p>Use that if VoiceAuthNeeded received and you have voice auth code from card owner
 */
public class VoiceAuthComplCmd extends TransactionCmd<PurchaseCmd.Extra> {

    public final Long transactionId;
    public final String ecrId;
    public final String voiceAuthCode;

    public VoiceAuthComplCmd(@NonNull Long transactionId, @NonNull String voiceAuthCode) {
        this.transactionId = transactionId;
        // The ECR id is read once here, so every make() call sends the same value.
        this.ecrId = CmdUtils.getEcrId();
        this.voiceAuthCode = voiceAuthCode;
    }

    @Override
    @NonNull
    public Object[] args() throws ProtocolException {
        final Gson gson = CmdUtils.getGson();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("VOICE_AUTH_CODE", this.voiceAuthCode);
        String json = gson.toJson(jsonObject);

        // The JSON follows six null slots, at index 9 of the argument list.
        return new Object[]{"V", this.ecrId, this.transactionId, null, null, null, null, null, null, json};
    }

    @Override
    @Nullable
    public PurchaseCmd.Extra extra(@NonNull String[] args) throws ProtocolException {
        return CmdUtils.getExtraAttributesToClass(PurchaseCmd.Extra.class, args, 9);
    }

    @Override
    public boolean isFullTransaction() {
        // Returning true makes timeout() in TransactionCmd give 3 * 60 * 1000 = 180000 ms instead
        // of 4000 ms.
        return true;
    }

}
