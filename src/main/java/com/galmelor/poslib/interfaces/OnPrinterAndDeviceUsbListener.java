package com.galmelor.poslib.interfaces;

/**
 * A device reached over USB, told apart by vendor and product id.
 */
public interface OnPrinterAndDeviceUsbListener {
    Integer getProductId();

    Integer getVendorId();

    void setProductId(int productId);

    void setVendorId(int vendorId);
}
