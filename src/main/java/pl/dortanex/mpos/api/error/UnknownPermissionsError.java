/*
 * Unchecked exception tied to a StoredDevice, which callers read back through getDevice; each
 * constructor mirrors a RuntimeException constructor and adds the device.
 */
package pl.dortanex.mpos.api.error;

import pl.dortanex.mpos.model.StoredDevice;

public class UnknownPermissionsError extends RuntimeException {
    private final StoredDevice device;

    public UnknownPermissionsError(StoredDevice device) {
        this.device = device;
    }

    public StoredDevice getDevice() {
        return device;
    }

    /**
     * The parameter named cause holds the device, not a Throwable, so no exception cause is set
     * here.
     */
    public UnknownPermissionsError(String message, StoredDevice cause) {
        super(message);
        this.device = cause;
    }

    public UnknownPermissionsError(String message, Throwable cause, StoredDevice device) {
        super(message, cause);
        this.device = device;
    }

    public UnknownPermissionsError(Throwable cause, StoredDevice device) {
        super(cause);
        this.device = device;
    }
}
