package io.renbeza.client.domain

import io.renbeza.client.meta.InternalRenbezaApi

/**
 * Integrator environment used for discovery.
 */
@InternalRenbezaApi
public class DiscoveryEnvironment(
    description: String,
    androidId: String?,
) : IntegratorEnvironment(
    description,
    androidId,
)
