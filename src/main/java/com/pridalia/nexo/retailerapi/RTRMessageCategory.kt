package com.pridalia.nexo.retailerapi

/**
 * Message categories
 */
enum class RTRMessageCategory(val value: String) {
    /** Abort "soft -cancel" */
    ABORT("Abort"),
    /** Administration */
    ADMIN("Admin"),
    /** Get balance information for a card */
    BALANCEINQUIRY("BalanceInquiry"),
    /** Batch */
    BATCH("Batch"),
    /** Acquire the card */
    CARDACQUISITION("CardAcquisition"),
    /** Transmit application data units */
    CARDREADERAPDU("CardReaderAPDU"),
    /** Initialize card reader */
    CARDREADERINIT("CardReaderInit"),
    /** Power off card */
    CARDREADERPOWEROFF("CardReaderPowerOff"),
    /** Diagnostic Facilities */
    DIAGNOSIS("Diagnosis"),
    /** Cashier display */
    DISPLAY("Display"),
    /** Enable Hostservice */
    ENABLESERVICE("EnableService"),
    /** Sends an event to inform Hostservice */
    EVENT("Event"),
    /** Get closed POI totals */
    GETTOTALS("GetTotals"),
    /** Request data input */
    INPUT("Input"),
    /** Update displayed items requiring input */
    INPUTUPDATE("InputUpdate"),
    /** Logon to acceptor */
    LOGIN("Login"),
    /** Logoff acceptor */
    LOGOUT("Logout"),
    /** Loyalty handling */
    LOYALTY("Loyalty"),
    /** Payment handling */
    PAYMENT("Payment"),
    /** PIN handling */
    PIN("PIN"),
    /** POI Totals/Logging/Receipt/... */
    RECONCILIATION("Reconciliation"),
    /** Reverse payment */
    REVERSAL("Reversal"),
    /** Output Beep */
    SOUND("Sound"),
    /** Stored Value */
    STOREDVALUE("StoredValue"),
    /** Transaction Report */
    TRANSACTION_REPORT("TransactionReport"),
    /** Transaction Status */
    TRANSACTIONSTATUS("TransactionStatus"),
    /** Transmit data */
    TRANSMIT("Transmit");
}
