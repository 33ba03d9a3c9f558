package com.tellalix.cardeasemobile;

/** The kind of link the current PIN pad is reached over. */
final class Connection {

    public enum ConnectionKind {
        Unknown,
        Bluetooth,
        Usb
    }

    public static volatile ConnectionKind currentKind = ConnectionKind.Unknown;

    private Connection() {
    }
}
