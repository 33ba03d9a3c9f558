/*
 * Sets the terminal's idle image. With a Source it sends M3 with ShowImageCmd's validated upload
 * arguments; with a null source it sends M5 with no arguments.
 */
package pl.jaldevan.integration.lib.nvp.commands.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.jaldevan.integration.lib.protocol.ProtocolException;

public class SetIdleImageCmd extends ShowImageCmd {

    public SetIdleImageCmd(@Nullable Source source) {
        super(source);
    }

    @Override
    public @NonNull String type() {
        if (getSource() == null) return "M5";
        else return "M3";
    }

    @Override
    public @NonNull Object[] args() throws ProtocolException {
        if (type().equals("M3")) return super.args();
        else return new Object[0];
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
