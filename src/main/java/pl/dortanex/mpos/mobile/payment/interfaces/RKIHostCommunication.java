/*
 * Sends a remote key injection request and returns the response from the call itself, unlike the
 * listener-based sends of HostCommunication.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.tms.api.POSRemoteKeyInjectionRequest;
import pl.dortanex.mpos.tms.api.POSRemoteKeyInjectionResponse;

public interface RKIHostCommunication {
    POSRemoteKeyInjectionResponse sendRemoteKeyInjectionRequest(POSRemoteKeyInjectionRequest posRemoteKeyInjectionRequest);
}
