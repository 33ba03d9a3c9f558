/*
 * Seventeen error conditions, each paired with its wire text.
 */
package com.pridalia.nexo.retailerapi

enum class RTRErrorConditionType(val value: String) {

    ABORTED("Aborted"),

    BUSY("Busy"),

    CANCEL("Cancel"),

    DEVICEOUT("DeviceOut"),

    INSERTEDCARD("InsertedCard"),

    INPROGRESS("InProgress"),

    LOGGEDOUT("LoggedOut"),

    MESSAGEFORMAT("MessageFormat"),

    NOTALLOWED("NotAllowed"),

    NOTFOUND("NotFound"),

    PAYMENTRESTRICTION("PaymentRestriction"),

    REFUSAL("Refusal"),

    UNAVAILABLEDEVICE("UnavailableDevice"),

    UNAVAILABLESERVICE("UnavailableService"),

    INVALIDCARD("InvalidCard"),

    UNREACHABLEHOST("UnreachableHost"),

    /**
     * The wire text keeps capitals inside words, so "WrongPin" matches nothing in either
     * transformer: the Gson adapter throws, while the Simple XML transform yields null.
     */
    WRONGPIN("WrongPIN");
}
