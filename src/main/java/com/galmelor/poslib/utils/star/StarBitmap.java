package com.galmelor.poslib.utils.star;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;

import java.io.ByteArrayOutputStream;

/**
 * A picture turned into Star raster lines: scaled to the image width, placed on a line of the
 * print width by the alignment, and made black and white (a pixel darker than middle grey
 * prints). Each line is sent as "b n1 n2" followed by its bytes, eight dots a byte, the leftmost
 * dot in the high bit.
 */
public class StarBitmap {

    public final boolean[][] dots;

    public final int printWidth;

    public StarBitmap(Bitmap source, boolean grayscale, int imageWidth, int printWidth, Layout.Alignment alignment,
                      boolean fitToPrintWidth) {
        this.printWidth = printWidth;
        int width = Math.min(imageWidth, printWidth);
        if (width <= 0 || source.getWidth() <= 0) {
            dots = new boolean[0][0];
            return;
        }
        int height = Math.max(1, Math.round(source.getHeight() * (width / (float) source.getWidth())));
        Bitmap scaled = source.getWidth() == width ? source : Bitmap.createScaledBitmap(source, width, height, true);
        height = scaled.getHeight();
        int offset = alignment == Layout.Alignment.ALIGN_CENTER ? (printWidth - width) / 2
                : alignment == Layout.Alignment.ALIGN_OPPOSITE ? printWidth - width : 0;
        dots = new boolean[height][printWidth];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = scaled.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                dots[y][x + offset] = Color.alpha(pixel) > 127 && luminance < 128;
            }
        }
    }

    /**
     * The raster lines of the picture; blank trailing bytes of a line are left out when
     * compressed.
     */
    public byte[] getImageRasterDataForPrinting(boolean compressed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytesPerLine = (printWidth + 7) / 8;
        for (boolean[] line : dots) {
            byte[] data = new byte[bytesPerLine];
            for (int x = 0; x < line.length; x++) {
                if (line[x]) {
                    data[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            int length = bytesPerLine;
            if (compressed) {
                while (length > 0 && data[length - 1] == 0) {
                    length--;
                }
            }
            out.write('b');
            out.write(length % 256);
            out.write(length / 256);
            out.write(data, 0, length);
        }
        return out.toByteArray();
    }
}
