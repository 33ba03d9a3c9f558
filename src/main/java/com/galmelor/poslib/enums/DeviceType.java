/*
 * Eleven device types, each with an explicit index from 0 to 10 in declaration order, plus a
 * display-name lookup that mixes localized strings with fixed labels.
 */
package com.galmelor.poslib.enums;

import android.content.Context;

import com.galmelor.poslib.R;

public enum DeviceType {
    printer(0),
    barcode(1),
    scale(2),
    card_reader(3),
    nfc(4),
    qr_code(5),
    pan(6),
    caller(7),
    payment_terminal(8),
    beacon(9),
    cfd(10);

    public final int index;

    private DeviceType(int index) {
        this.index = index;
    }

    /**
     * Returns "" for null. card_reader and pan share the card_reader string, while nfc, caller and
     * beacon get fixed, untranslated uppercase labels. printer has no branch, so it falls through
     * to type.name() and returns "printer".
     */
    public static String getDeviceName(Context context, DeviceType type) {
        if (type == null) {
            return "";
        }

        if (card_reader.equals(type)) {
            return context.getString(R.string.card_reader);
        }
        if (nfc.equals(type)) {
            return "NFC";
        }
        if (pan.equals(type)) {
            return context.getString(R.string.card_reader);
        }
        if (caller.equals(type)) {
            return "POSCALLER";
        }
        if (payment_terminal.equals(type)) {
            return context.getString(R.string.payment_terminal);
        }
        if (beacon.equals(type)) {
            return "BEACON";
        }
        if (cfd.equals(type)) {
            return context.getString(R.string.cfd);
        }
        if (barcode.equals(type)) {
            return context.getString(R.string.setting_label_barcode);
        }
        if (scale.equals(type)) {
            return context.getString(R.string.scale);
        }
        if (qr_code.equals(type)) {
            return context.getString(R.string.setting_label_qr_order);
        }

        return type.name();
    }

    /**
     * Hand-written list in declaration order; a new constant must be added here as well.
     */
    public static DeviceType[] getAllDeviceTypes() {
        DeviceType[] result = {printer, barcode, scale, card_reader, nfc, qr_code, pan, caller, payment_terminal, beacon, cfd};
        return result;
    }

    public int getIndex() {
        return this.index;
    }
}
