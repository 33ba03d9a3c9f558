/*
 * Callback through which BaseClient delivers each provisioning status received by
 * ProvisionStatusBroadcastReceiver, when a listener is set.
 */
package com.pridalia.app2app;

public interface ProvisionStatusCheckListener {
    void onProvisionStatusReceived(ProvisionStatusBroadcastReceiver.PROVISION_STATUS provisionStatus);
}
