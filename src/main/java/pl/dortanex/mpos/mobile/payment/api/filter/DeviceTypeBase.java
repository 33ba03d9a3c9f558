/*
 * Gives device types value equality by their code, so any DeviceType implementations with equal
 * codes compare equal and hash alike in sets and maps.
 */
package pl.dortanex.mpos.mobile.payment.api.filter;

import pl.dortanex.mpos.mobile.payment.api.DeviceType;

public abstract class DeviceTypeBase implements DeviceType {

    @Override
    public boolean equals(Object b) {
        // A null or non-DeviceType argument is never equal.
        if (!(b instanceof DeviceType)) {
            return false;
        }
        DeviceType other = (DeviceType)b;
        return getCode().equals(other.getCode());
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }
}
