package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.util.Version
import io.renbeza.client.meta.util.createFromPatch
import io.renbeza.client.meta.util.createVersion

/**
 * These are fixed version constants. createVersion takes a string part, so "00" keeps its leading
 * zeros.
 */
object Versions {

    /**
     * Version 1.7.0.
     */
    val version1_7_0: Version = createFromPatch(1, 7, 0)

    /**
     * Version 1.8.0.
     */
    val version1_8_0: Version = createFromPatch(1, 8, 0)

    /**
     * Version 1.9.1.
     */
    val version1_9_1: Version = createFromPatch(1, 9, 1)

    /**
     * Version 1.9.12.
     */
    val version1_9_12: Version = createFromPatch(1, 9, 12)

    /**
     * Version 1.9.13.
     */
    val version1_9_13: Version = createFromPatch(1, 9, 13)

    /**
     * Version 2.2.00.
     */
    val version2_2_00: Version = createVersion(2, 2, "00")

    // The tree names no version for each feature below, so every feature is taken as present from
    // the oldest protocol version the client knows (the nested checks keep store card <= surcharge
    // <= tipping).
    fun storeCardVersion(): Version = version1_7_0

    fun surchargeVersion(): Version = version1_7_0

    fun tippingVersion(): Version = version1_7_0

    fun languageVersion(): Version = version1_7_0

    fun applicationIdsVersion(): Version = version1_7_0

    fun activationVersion(): Version = version1_7_0

}
