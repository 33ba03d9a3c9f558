// Stand-in for the StarIO printer SDK (vendor jar, not served by a registry): see StarIOPort.
package com.starmicronics.stario;

/** A printer found by {@link StarIOPort#searchPrinter}. */
public class PortInfo {
    private final String portName;
    private final String macAddress;
    private final String modelName;

    public PortInfo(String portName, String macAddress, String modelName) {
        this.portName = portName;
        this.macAddress = macAddress;
        this.modelName = modelName;
    }

    public String getPortName() {
        return portName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModelName() {
        return modelName;
    }
}
