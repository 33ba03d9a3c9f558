package com.galmelor.poslib.utils.printing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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

    /**
     * The text as a QR code of this canvas's QR size, as an ESC/POS raster image command
     * (GS v 0): width in bytes and height in dots, then the rows, eight dots a byte, the leftmost
     * dot in the high bit.
     */
    public byte[] getQRCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (widthBytes % 256);
        data[5] = (byte) (widthBytes / 256);
        data[6] = (byte) (height % 256);
        data[7] = (byte) (height / 256);
        int index = 8;
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < widthBytes; xByte++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && matrix.get(x, y)) {
                        value |= 0x80 >> bit;
                    }
                }
                data[index++] = (byte) value;
            }
        }
        return data;
    }
}
