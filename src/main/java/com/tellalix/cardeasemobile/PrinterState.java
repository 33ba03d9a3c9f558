package com.tellalix.cardeasemobile;

/** Whether a printer connection is being made. */
enum PrinterState {
    Idle,
    Connecting
}
