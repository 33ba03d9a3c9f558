package com.tellalix.cardeasemobile;

import android.hardware.usb.UsbDevice;

import java.util.Locale;

/**
 * Tells the PIN pad models apart by their Bluetooth name (or USB product), as the drivers report
 * their make and model: Thyron "PosMate" (BluetoothPinPad), Mirivo "BluePad-50"
 * (Bluepad50PinPadSession) and Miura (EmvTransactionPinPad).
 */
final class DeviceNameMatcher {

    private DeviceNameMatcher() {
    }

    private static boolean has(String name, String part) {
        return name != null && name.toLowerCase(Locale.US).contains(part);
    }

    /** A Thyron PosMate, driven by BluetoothPinPad. */
    public static boolean isBluePadName(String name) {
        return has(name, "posmate") || has(name, "thyron");
    }

    /** A Miura PIN pad, driven by EmvTransactionPinPad. */
    public static boolean isEmvPinPadName(String name) {
        return has(name, "miura");
    }

    /** A Mirivo BluePad-50, driven by Bluepad50PinPadSession. */
    public static boolean isBluePadSessionName(String name) {
        return has(name, "bluepad");
    }

    public static boolean isValidName(String name) {
        return isBluePadName(name);
    }

    public static boolean isKnownDevice(String name) {
        return isBluePadName(name) || isEmvPinPadName(name) || isBluePadSessionName(name);
    }

    public static boolean isPinPadName(String name) {
        return isKnownDevice(name);
    }

    /** The BluePad-50 session confirms partial approvals on the PIN pad itself. */
    public static boolean matches(String name) {
        return isBluePadSessionName(name);
    }

    public static boolean isThyron(String name) {
        return isBluePadName(name);
    }

    public static boolean isMiura(String name) {
        return isEmvPinPadName(name);
    }

    public static boolean isMirivo(String name) {
        return isBluePadSessionName(name);
    }

    public static boolean isMirivoPinPad(String name) {
        return isBluePadSessionName(name);
    }

    public static boolean isMiuraDevice(UsbDevice device) {
        return device != null && (has(device.getManufacturerName(), "miura") || has(device.getProductName(), "miura"));
    }

    public static boolean isSupportedUsbDevice(UsbDevice device) {
        return isMiuraDevice(device);
    }
}
