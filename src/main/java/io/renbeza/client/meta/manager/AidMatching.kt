package io.renbeza.client.meta.manager

import io.renbeza.client.domain.Aid

/** Compares requested application ids with those a terminal supports. */
internal object AidMatching {

    /**
     * True when [requested] names exactly the AIDs of [supported] (order and case aside), so that
     * no AID list needs to be sent. Nothing requested counts as a match.
     */
    fun sameAids(requested: Collection<Aid>?, supported: Collection<Aid>?): Boolean {
        if (requested == null) return true
        if (supported == null) return false
        val wanted = requested.mapTo(HashSet()) { it.aid.uppercase() }
        val known = supported.mapTo(HashSet()) { it.aid.uppercase() }
        return wanted == known
    }
}
