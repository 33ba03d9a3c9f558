/*
 * Barcode symbologies; value keeps the mixed-case spelling, such as Code25 for CODE25.
 */
package com.pridalia.nexo.retailerapi

/**
 *  Tipul codului de bare
 */
enum class RTRBarcodeType(val value: String) {
    EAN8("EAN8"),
    EAN13("EAN13"),
    UPCA("UPCA"),
    CODE25("Code25"),
    CODE128("Code128"),
    PDF417("PDF417");
}
