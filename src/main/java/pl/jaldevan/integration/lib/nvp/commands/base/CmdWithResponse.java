package pl.jaldevan.integration.lib.nvp.commands.base;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * A command that expects a reply, which it parses into R and waits for at most timeout()
 * milliseconds.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface CmdWithResponse<R extends BaseResponse> extends Cmd {

    /**
     * Timeout must be > 0
     *
     * @return timeout in ms
     */
    int timeout();

    /**
     * Wrap a response from payment adapter to a certain object
     *
     * @param raw response from payment adapter
     * @return response object
     * @throws ProtocolException if runtime specific problem occurs
     */
    @NonNull
    R response(@NonNull byte[] raw) throws ProtocolException;
}
