/*
 * Holds one decoded barcode's text and format as public mutable fields, set and read through plain
 * accessors that store and return values unchecked, nulls included.
 */
package me.dm7.barcodescanner.zbar;

public class Result {
    public String mContents;
    public BarcodeFormat mBarcodeFormat;

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        mBarcodeFormat = barcodeFormat;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public String getContents() {
        return mContents;
    }
}
