/*
 * Extends an acquirer AID with an AID's value, passing null when no AID is given, and treats every
 * acquirer AID as supported.
 */
package unnamed;

import io.renbeza.client.domain.AcquirerAid;
import io.renbeza.client.domain.Aid;

public abstract class AcquirerAids {
    public static AcquirerAid withAid(AcquirerAid acquirerAid, Aid aid) {
        return acquirerAid.extended(aid != null ? aid.getAid() : null);
    }

    public static boolean isSupported(AcquirerAid acquirerAid) {
        return true;
    }
}
