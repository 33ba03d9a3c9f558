/*
 * Holds an ApplicationCurrentProcessStatus that starts as FREE.
 */
package com.pridalia.nexo.common

import com.pridalia.nexo.terminalsettings.ApplicationCurrentProcessStatus

class AndroidApplicationCurrentProcessStateHolder {

    private var _status: ApplicationCurrentProcessStatus = ApplicationCurrentProcessStatus.FREE

    var status: ApplicationCurrentProcessStatus
        get() {
            // Because isBusy always returns false, each read resets the status to FREE and returns
            // FREE, whatever was last set.
            if (!isBusy) {
                _status = ApplicationCurrentProcessStatus.FREE
            }

            return _status
        }
        set(status) {
            _status = status
        }

    private val isBusy: Boolean
        get() = false
}
