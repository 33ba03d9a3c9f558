package com.tellalix.cardeasemobile;

/** Told whether a receipt was e-mailed, sent by SMS or printed. */
public interface IDataOutputListener {

    void emailDataCompleted(boolean success);

    void smsDataCompleted(boolean success);

    void printDataCompleted(boolean success);
}
