/*
 * Lists the capabilities a point of interaction can report, each with its exact wire text.
 */
package com.pridalia.nexo.retailerapi

/**
 * value is matched case-sensitively by both transformers, so EMVCONTACTLESS is read and written as
 * EMVContactless.
 */
enum class RTRPoiCapability(val value : String) {
    CASHIERDISPLAY("CashierDisplay"),
    CASHIERERROR("CashierError"),
    CASHIERINPUT("CashierInput"),
    CUSTOMERDISPLAY("CustomerDisplay"),
    CUSTOMERERROR("CustomerError"),
    CUSTOMERINPUT("CustomerInput"),
    PRINTERRECEIPT("PrinterReceipt"),
    PRINTERDOCUMENT("PrinterDocument"),
    PRINTERVOUCHER("PrinterVoucher"),
    MAGSTRIPE("MagStripe"),
    ICC("ICC"),
    EMVCONTACTLESS("EMVContactless"),
    CASHHANDLING("CashHandling");

}
