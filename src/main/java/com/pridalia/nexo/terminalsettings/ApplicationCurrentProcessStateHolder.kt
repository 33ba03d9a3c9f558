/*
 * Exposes one read-write status, BUSY or FREE, for implementers to hold.
 */
package com.pridalia.nexo.terminalsettings

interface ApplicationCurrentProcessStateHolder {
    var status: ApplicationCurrentProcessStatus
}
