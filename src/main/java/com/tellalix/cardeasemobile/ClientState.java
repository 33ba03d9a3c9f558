package com.tellalix.cardeasemobile;

/** What the library is busy with, as the PIN pad code reports it. */
public enum ClientState {
    Idle,
    ConnectingToPinPad,
    CheckingPinPadConfiguration,
    UpdatingPinPad,
    ProcessingTransaction
}
