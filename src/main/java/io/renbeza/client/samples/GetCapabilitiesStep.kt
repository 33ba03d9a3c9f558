/*
 * Wraps the capabilities request in the common step signature; the previous step's produced value
 * is ignored.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client

class GetCapabilitiesStep : (Client, Long, Any?) -> Boolean? {

    override fun invoke(client: Client, requestCode: Long, produced: Any?): Boolean? =
            getCapabilities(client, requestCode, produced)

    fun getCapabilities(client: Client, requestCode: Long, produced: Any?): Boolean? =
            getCapabilitiesSample(client, requestCode)

}
