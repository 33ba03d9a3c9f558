package com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event

import com.pridalia.app2app.ProvisionStatusBroadcastReceiver

/**
 * Carries the provisioning state the Pridalia app reports.
 */
data class PridaliaProvisionStatusEvent(val provisonStatus: ProvisionStatusBroadcastReceiver.PROVISION_STATUS)
