/*
 * Pairs a raw protocol body with a validity flag; toString() renders the body through
 * ProtocolUtils.convertToReadable instead of as a byte array.
 */
package pl.jaldevan.integration.lib.nvp.commands.base;

import androidx.annotation.NonNull;

import pl.jaldevan.integration.lib.protocol.ProtocolUtils;

public class BaseResponse {

    @NonNull
    public final byte[] body;
    public final boolean isValid;

    public BaseResponse(@NonNull byte[] body, boolean isValid) {
        this.body = body;
        this.isValid = isValid;
    }

    @Override
    public String toString() {
        return ProtocolUtils.convertToReadable(body);
    }
}
