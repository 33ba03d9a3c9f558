/*
 * Unchecked Bluetooth failure, so callers need not catch it; the throws clauses that list it only
 * document it.
 */
package pl.dortanex.mpos.communication.bluetooth.android.exception;

public class BluetoothException extends RuntimeException {
    public BluetoothException() {
        super();
    }

    public BluetoothException(String message) {
        super(message);
    }

    public BluetoothException(String message, Throwable cause) {
        super(message, cause);
    }

    public BluetoothException(Throwable cause) {
        super(cause);
    }
}
