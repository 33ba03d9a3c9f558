/*
 * Declares 24 message types, each with an explicit index from 0 to 23 that currently matches
 * declaration order. getAllMessageTypes lists every one of them in a new array.
 */
package com.galmelor.poslib.enums;

public enum BroadcastMessageType {
    userOrderUpdate(0),
    hello(1),
    reponse(2),
    handShake(3),
    confirmHandShake(4),
    orderData(5),
    printData(6),
    confirmPrint(7),
    failurePrint(8),
    userUpdate(9),
    orderPrintEvent(10),
    printIntent(11),
    responseUnknown(12),
    transactionInQueue(13),
    progressStatusUpdate(14),
    userNotification(15),
    hello_caller(16),
    new_call(17),
    stop_call(18),
    cfd(19),
    kitchen_alert(20),
    hello_fiscal(21),
    new_order(22),
    new_menu(23)

    ;

    /**
     * Set in the constructor and independent of ordinal(), so reordering the constants does not
     * change a type's index.
     */
    public final int index;

    private BroadcastMessageType(int index) {
        this.index = index;
    }

    /**
     * Written by hand: a new constant must be added here as well as to the enum.
     */
    public static BroadcastMessageType[] getAllMessageTypes() {
        return new BroadcastMessageType[]{userOrderUpdate, hello, reponse, handShake, confirmHandShake, orderData, printData, confirmPrint, failurePrint, userUpdate, orderPrintEvent, printIntent, responseUnknown, transactionInQueue, progressStatusUpdate, userNotification, hello_caller, new_call, stop_call, cfd, kitchen_alert, hello_fiscal, new_order, new_menu};
    }

    public int getIndex() {
        return this.index;
    }
}
