package com.tellalix.cardeasemobile;

/** A receipt printer link: Bluetooth printer SDK or plain serial port. */
interface PrinterConnection {

    void printText(String text) throws CommsWriteException;

    void feedPaper() throws CommsWriteException;

    void disconnect();

    boolean isConnected();
}
