/*
 * Unchecked error for operations that need Bluetooth while it is turned off.
 */
package pl.dortanex.mpos.communication.bluetooth.android.exception;

public class BluetoothRequiredException extends RuntimeException {
    public BluetoothRequiredException() {
        super("Bluetooth is not turned on, but is required");
    }
}
