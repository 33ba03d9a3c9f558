/*
 * Holds an immutable pair of values: a ParametrizationRefreshStatus and a StoredDevice. Both are
 * fixed when the object is created, either directly through the constructor or through the nested
 * builder. Callers read them back through the two getters. The class does not check the values, so
 * either one may be null if the builder's matching setter was never called.
 */
package pl.dortanex.mpos.api;

import pl.dortanex.mpos.model.StoredDevice;

public class DefaultTerminalChangeInfo {

    /**
     * One of the three constants of the nested enum, or null when not supplied.
     */
    private final ParametrizationRefreshStatus parametrizationRefreshStatus;
    /**
     * The StoredDevice passed at construction, returned unchanged by getNewDefaultDevice.
     */
    private final StoredDevice newDefaultDevice;

    public static DefaultTerminalChangeInfoBuilder builder() {
        return new DefaultTerminalChangeInfoBuilder();
    }

    public DefaultTerminalChangeInfo(final ParametrizationRefreshStatus parametrizationRefreshStatus, final StoredDevice newDefaultDevice) {
        this.parametrizationRefreshStatus = parametrizationRefreshStatus;
        this.newDefaultDevice = newDefaultDevice;
    }

    public ParametrizationRefreshStatus getParametrizationRefreshStatus() {
        return this.parametrizationRefreshStatus;
    }

    public StoredDevice getNewDefaultDevice() {
        return this.newDefaultDevice;
    }

    /**
     * Setters return the builder so calls can be chained in any order before build(), which can be
     * called repeatedly to produce separate objects with the current values.
     */
    public static class DefaultTerminalChangeInfoBuilder {

        private ParametrizationRefreshStatus parametrizationRefreshStatus;
        private StoredDevice newDefaultDevice;

        public DefaultTerminalChangeInfo build() {
            return new DefaultTerminalChangeInfo(parametrizationRefreshStatus, newDefaultDevice);
        }

        public DefaultTerminalChangeInfoBuilder newDefaultDevice(final StoredDevice newDefaultDevice) {
            this.newDefaultDevice = newDefaultDevice;
            return this;
        }

        public DefaultTerminalChangeInfoBuilder parametrizationRefreshStatus(final ParametrizationRefreshStatus parametrizationRefreshStatus) {
            this.parametrizationRefreshStatus = parametrizationRefreshStatus;
            return this;
        }

        public String toString() {
            return "DefaultTerminalChangeInfo.DefaultTerminalChangeInfoBuilder(parametrizationRefreshStatus=" + this.parametrizationRefreshStatus + ", newDefaultDevice=" + this.newDefaultDevice + ")";
        }
    }

    /**
     * Three statuses that describe the parametrization state alongside the device.
     */
    public static enum ParametrizationRefreshStatus {
        PARAMETRIZATION_REFRESHED, PARAMETRIZATION_ACTUAL, PARAMETRIZATION_NOT_REFRESHED
    }
}
