/*
 * Groups the TMS identifier, endpoint, port, suffix and two Datawire flags into one value.
 */
package com.pridalia.nexo.domain.tms

import java.math.BigInteger

data class ActivationConnectionParameters(
    val tmsId: TmsId,
    val tmsEndpoint: String,
    val tmsPort: BigInteger,
    val tmsSuffix: String,
    val isTmsDatawireEnabled: Boolean,
    val isAcquirerDatawireEnabled: Boolean
)
