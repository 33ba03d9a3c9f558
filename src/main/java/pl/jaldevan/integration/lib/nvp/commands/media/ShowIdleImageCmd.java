/*
 * Sends an M6 command with no source and no arguments; one reply finishes it, and it keeps
 * MediaCmd's default of running test communication.
 */
package pl.jaldevan.integration.lib.nvp.commands.media;

import androidx.annotation.NonNull;

import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * Switches the terminal back to the broadcasted image
 */
public class ShowIdleImageCmd extends MediaCmd {

    public ShowIdleImageCmd() {
        super(null);
    }

    @Override
    @NonNull
    public String type() {
        return "M6";
    }

    @Override
    public @NonNull Object[] args() throws ProtocolException {
        return new Object[0];
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
