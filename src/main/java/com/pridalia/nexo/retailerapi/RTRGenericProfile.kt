package com.pridalia.nexo.retailerapi

/**
 * For details, see the description provided in the enum for each specific value.
 */
enum class RTRGenericProfile(val value: String) {
    /**
     * Support only the basic profile.
     */
    BASIC("Basic"),
    /**
     * Support the basic profile and the minimal amount of services that can be expected to implement.
     */
    STANDARD("Standard"),
    /**
     * Support the current specification in its entirety.
     */
    EXTENDED("Extended");
}
