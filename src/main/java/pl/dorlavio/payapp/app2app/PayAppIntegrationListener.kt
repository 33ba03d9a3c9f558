/*
 * Callback contract for one operation: progress updates, then one success or error.
 */
package pl.dorlavio.payapp.app2app

import pl.dorlavio.payapp.app2app.domain.ProgressType

interface PayAppIntegrationListener<R> {
    fun onSuccess(response: R)
    fun onError(exception: Exception)
    fun onProgress(progress: ProgressType) {}
}
