/*
 * Kinds a scanned barcode can be classified as, each with a numeric index from 0 to 11 exposed
 * through getIndex.
 */
package com.galmelor.poslib.enums;

public enum ScannedBarcodeType {
    item(0),
    loyaltyCard(1),
    authorization(2),
    discount(3),
    unknown(4),
    new_call(5),
    stop_call(6),
    order(7),
    table(8),
    voucher(9),
    client(10),
    processing_voucher(11);

    public int index;

    ScannedBarcodeType(int index) {
        this.index = index;
    }

    /**
     * Returns a new array of all twelve constants in declaration order, which matches index order.
     */
    static public ScannedBarcodeType[] getAll() {
        return new ScannedBarcodeType[]{
                item,
                loyaltyCard,
                authorization,
                discount,
                unknown,
                new_call,
                stop_call,
                order,
                table,
                voucher,
                client,
                processing_voucher
        };
    }

    public int getIndex() {
        return index;
    }
}
