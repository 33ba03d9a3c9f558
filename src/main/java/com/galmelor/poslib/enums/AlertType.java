/*
 * Declares 26 alert constants. getAllAlertTypes returns them in a freshly allocated array, in
 * declaration order.
 */
package com.galmelor.poslib.enums;

public enum AlertType {
    versionAlert,
    timeAlert,
    networkAlert,
    fiscalizationAlert,
    userWorkTimesAlert,
    nonFiscalizationAlert,
    paymentAlert,
    appPrinterAlert,
    removePaymentAlert,
    smartShank,
    printerItemSaleBlocked,
    printerStatusError,
    showAlertGetPrinterInfo,
    closeReportsAlert,
    unsyncedBeanInfo,
    locationPaidAlert,
    deleteOrderWarning,
    clearOrderWarning,
    fiscalizationAlertQueue,
    itemWithAddLoyaltyPointsAlert,
    printDailyReport,
    payCollectiveOrder,
    wifiAlert,
    printerPaperError,
    printerCoverError,
    memoryAlert;

    private AlertType() {}

    /**
     * The list is written by hand rather than taken from values(), so a constant added to the enum
     * does not appear here until it is also added to this array.
     */
    public static AlertType[] getAllAlertTypes() {
        return new AlertType[]{versionAlert, timeAlert, networkAlert, fiscalizationAlert, userWorkTimesAlert, nonFiscalizationAlert, paymentAlert, appPrinterAlert, removePaymentAlert, smartShank, printerItemSaleBlocked, printerStatusError, showAlertGetPrinterInfo, closeReportsAlert, unsyncedBeanInfo, locationPaidAlert, deleteOrderWarning, clearOrderWarning, fiscalizationAlertQueue, itemWithAddLoyaltyPointsAlert, printDailyReport, payCollectiveOrder, wifiAlert, printerPaperError, printerCoverError, memoryAlert};
    }
}
