package com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event

/**
 * Carries only the numeric error code reported by the Pridalia terminal; no message text travels
 * with it.
 */
data class PridaliaErrorEvent(val errorCode: Int)
