package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import java.util.List;

import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.mobile.payment.api.filter.OUINameDeviceFilter;
import pl.dortanex.mpos.mobile.payment.reader.mped400.MirivoDeviceType;

/**
 * Device filter implementation for Mirivo Pinpads
 */
public class MirivoDeviceFilter extends OUINameDeviceFilter {

    /**
     * Bluetooth name prefixes compared without regard to case; the contactless prefix is checked
     * first.
     */
    public static final String MIRIVO_CONTACTLESS_PREFIX = "PP09";
    public static final String MIRIVO_CONTACT_PREFIX = "PP06";

    public MirivoDeviceFilter(List<String> allowedOUIs,
                              List<String> allowedInames) {
        super(allowedOUIs, allowedInames);
    }

    /**
     * Returns DeviceType object for supported device type.
     * If device type is not supported then null is returned
     *
     * @param address Device address
     * @param name    Device name
     */
    @Override
    public DeviceType getMatchingDeviceType(String address, String name) {
        if (matches(address, name)) {
            if (matchesMirivoContactless(name)) {
                return new MirivoContactlessDeviceType();
            } else if (matchesMirivoContact(name)) {
                return new MirivoDeviceType();
            }
        }
        return null;
    }

    private boolean matchesMirivoContactless(String name) {
        return name.toLowerCase().startsWith(MIRIVO_CONTACTLESS_PREFIX.toLowerCase());
    }

    private boolean matchesMirivoContact(String name) {
        return name.toLowerCase().startsWith(MIRIVO_CONTACT_PREFIX.toLowerCase());
    }
}
