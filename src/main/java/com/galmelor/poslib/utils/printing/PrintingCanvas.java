package com.galmelor.poslib.utils.printing;

/**
 * Printable width of the paper, in dots (58 mm, 80 mm and 112 mm rolls at 203 dpi), with the text
 * size, characters per line and QR code size that fill it.
 */
public enum PrintingCanvas {
    Small(384, 22, 32, 200),
    Medium(576, 24, 48, 280),
    Large(832, 26, 64, 360);

    public final int printSize;

    public final int textFontSize;

    public final int textLength;

    public final int qrCodeSize;

    PrintingCanvas(int printSize, int textFontSize, int textLength, int qrCodeSize) {
        this.printSize = printSize;
        this.textFontSize = textFontSize;
        this.textLength = textLength;
        this.qrCodeSize = qrCodeSize;
    }

    public int getPrintSize() {
        return printSize;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public int getTextLength() {
        return textLength;
    }

    public int getQrCodeSize() {
        return qrCodeSize;
    }
}
