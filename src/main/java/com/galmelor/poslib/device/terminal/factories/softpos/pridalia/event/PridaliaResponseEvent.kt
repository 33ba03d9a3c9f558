package com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event

import com.pridalia.nexo.retailerapi.RTRSaleToPOIResponse

/**
 * Carries the Pridalia app's answer to a sale, refund or other request.
 */
data class PridaliaResponseEvent(val response: RTRSaleToPOIResponse)
