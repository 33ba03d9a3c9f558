/*
 * Accepts a device only when its MAC address starts with one of the configured OUI prefixes and
 * its name starts with one of the configured name prefixes. Both checks ignore letter case by
 * upper-casing each side. A null address, a null name or an empty prefix list makes the device
 * fail.
 */
package pl.dortanex.mpos.mobile.payment.api.filter;

import java.util.List;

import pl.dortanex.mpos.mobile.payment.api.DeviceFilter;

public abstract class OUINameDeviceFilter implements DeviceFilter {
    private List<String> macOuiList;
    private List<String> deviceNameList;

    public OUINameDeviceFilter(List<String> macOuiList, List<String> deviceNameList) {
        this.macOuiList = macOuiList;
        this.deviceNameList = deviceNameList;
    }

    @Override
    public boolean matches(String macAddress, String deviceName) {
        return OUIMatches(macAddress) && nameMatches(deviceName);
    }

    private boolean OUIMatches(String macAddress) {
        if(macAddress == null) {
            return false;
        }
        for (String ouiPrefix : macOuiList) {
            // For example, the address ab:cd:ef:01:02:03 matches the prefix AB:CD:EF, because both
            // sides are upper-cased before the comparison.
            if(macAddress.toUpperCase().startsWith(ouiPrefix.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean nameMatches(String deviceName) {
        if(deviceName == null) {
            return false;
        }
        for (String namePrefix : deviceNameList) {
            if (deviceName.toUpperCase().startsWith(namePrefix.toUpperCase())) {
                return true;
            }
        }
        return false;
    }
}
