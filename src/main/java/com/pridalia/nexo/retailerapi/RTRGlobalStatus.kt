package com.pridalia.nexo.retailerapi

/**
 * For details, see the description provided in the enum for each specific value.
 */
enum class RTRGlobalStatus(val value: String) {
    /**
     * The POI is ready to execute requests.
     */
    OK("OK"),
    /**
     * The POI is currently busy.
     */
    BUSY("Busy"),
    /**
     * The POI is currently under maintenance.
     */
    MAINTENANCE("Maintenance"),
    /**
     * The POI is currently unreachable from the Initiator.
     */
    UNREACHABLE("Unreachable");
}
