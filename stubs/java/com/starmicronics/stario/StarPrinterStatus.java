// Stand-in for the StarIO printer SDK (vendor jar, not served by a registry): see StarIOPort.
package com.starmicronics.stario;

/** A Star printer's status flags. */
public class StarPrinterStatus {
    public boolean coverOpen;
    public boolean offline;
    public boolean receiptPaperEmpty;
}
