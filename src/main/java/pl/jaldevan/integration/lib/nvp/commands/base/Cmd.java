package pl.jaldevan.integration.lib.nvp.commands.base;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * Anything that can be serialized into bytes for the channel, whether or not a reply is expected.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Cmd {

    /**
     * Returns bytes to send via channel
     *
     * @return bytes to send via channel
     * @throws ProtocolException if runtime specific problem occurs
     */
    @NonNull
    byte[] make() throws ProtocolException;
}
