package com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event

import com.pridalia.nonretailerapi.ProvisionResponse

/**
 * Carries the Pridalia app's answer to a provisioning request.
 */
data class PridaliaProvisioningEvent(val provisionResponse: ProvisionResponse)
