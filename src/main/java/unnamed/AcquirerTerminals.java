/*
 * Reads an acquirer terminal's id; the enabled check answers false for every terminal, and clear
 * and reset do nothing.
 */
package unnamed;

import io.renbeza.client.domain.AcquirerTerminal;

public abstract class AcquirerTerminals {
    public static boolean isEnabled(AcquirerTerminal acquirerTerminal) {
        return false;
    }

    public static String getTerminalId(AcquirerTerminal acquirerTerminal) {
        return acquirerTerminal.getAcquirerTerminalId();
    }

    public static void clear() {
    }

    public static void reset() {
    }
}
