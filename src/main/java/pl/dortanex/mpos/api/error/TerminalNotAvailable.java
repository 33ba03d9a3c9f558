/*
 * Unchecked exception that carries the StoredDevice it concerns; each of the four constructors
 * mirrors a RuntimeException constructor and also stores that device.
 */
package pl.dortanex.mpos.api.error;

import pl.dortanex.mpos.model.StoredDevice;

public class TerminalNotAvailable extends RuntimeException{
    /**
     * Set once by every constructor and may be null; callers read it through getRemovedDevice.
     */
    private final StoredDevice removedDevice;

    public StoredDevice getRemovedDevice() {
        return removedDevice;
    }

    public TerminalNotAvailable(StoredDevice removedDevice) {
        this.removedDevice = removedDevice;
    }

    public TerminalNotAvailable(String message, StoredDevice removedDevice) {
        super(message);
        this.removedDevice = removedDevice;
    }

    public TerminalNotAvailable(String message, Throwable cause, StoredDevice removedDevice) {
        super(message, cause);
        this.removedDevice = removedDevice;
    }

    public TerminalNotAvailable(Throwable cause, StoredDevice removedDevice) {
        super(cause);
        this.removedDevice = removedDevice;
    }
}
