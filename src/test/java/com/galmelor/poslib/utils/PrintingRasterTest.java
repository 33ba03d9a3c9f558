package com.galmelor.poslib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;

import com.galmelor.poslib.utils.printing.PrintingCanvas;
import com.galmelor.poslib.utils.star.RasterDocument;
import com.galmelor.poslib.utils.star.StarBitmap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The raster data printers are sent for pictures and QR codes.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingRasterTest {

    @Test
    public void starBitmapPlacesDarkDotsOnTheLineByAlignment() {
        Bitmap picture = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int x = 0; x < 4; x++) {
            picture.setPixel(x, 0, Color.BLACK);
        }
        picture.setPixel(7, 1, Color.rgb(100, 100, 100));

        byte[] left = new StarBitmap(picture, false, 8, 24, Layout.Alignment.ALIGN_NORMAL, false).getImageRasterDataForPrinting(false);
        assertArrayEquals(new byte[]{'b', 3, 0, (byte) 0xF0, 0, 0, 'b', 3, 0, 0x01, 0, 0}, left);

        byte[] centred = new StarBitmap(picture, false, 8, 24, Layout.Alignment.ALIGN_CENTER, false).getImageRasterDataForPrinting(true);
        // centred on 24 dots the picture starts at dot 8; compressed lines drop blank trailing bytes
        assertArrayEquals(new byte[]{'b', 2, 0, 0, (byte) 0xF0, 'b', 2, 0, 0, 0x01}, centred);
    }

    @Test
    public void rasterDocumentOpensAndClosesRasterMode() {
        RasterDocument document = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] begin = document.BeginDocumentCommandData();
        assertArrayEquals(new byte[]{0x1b, '*', 'r', 'A'}, Arrays.copyOf(begin, 4));
        assertEquals("\u001b*rQ1\u0000", new String(begin, 4, 6));
        assertArrayEquals(new byte[]{0x1b, '*', 'r', 'B'}, document.EndDocumentCommandData());
    }

    @Test
    public void qrCodeIsAnEscPosRasterImageOfTheCanvasSize() throws Exception {
        byte[] qr = PrintingCanvas.Small.getQRCode("https://example.org/menu");
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00}, Arrays.copyOf(qr, 4));
        int widthBytes = (qr[4] & 0xFF) + 256 * (qr[5] & 0xFF);
        int height = (qr[6] & 0xFF) + 256 * (qr[7] & 0xFF);
        assertEquals(PrintingCanvas.Small.getQrCodeSize(), height);
        assertEquals((PrintingCanvas.Small.getQrCodeSize() + 7) / 8, widthBytes);
        assertEquals(8 + widthBytes * height, qr.length);
    }

    @Test
    public void polishLettersGoOutInMazoviaAndUnknownOnesAsQuestionMarks() {
        Mazovia mazovia = new Mazovia("mazovia", Mazovia.MAZOVIA_ALIASES);
        byte[] bytes = "Żółć 5€".getBytes(mazovia);
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xA2, (byte) 0x92, (byte) 0x8D, ' ', '5', '?'}, bytes);
        assertEquals("Żółć 5?", new String(bytes, mazovia));
    }

    @Test
    public void bigDigitsAreCentredOnTheLine() {
        char[][] art = AsciiArt.getAsciiArt("07", 21);
        assertEquals(5, art.length);
        // two glyphs of 5 and a space = 11 dots, centred on 21: 5 blanks first
        assertEquals("     ##### #####", new String(art[0]));
        assertEquals("     #   #   #  ", new String(art[3]));
        assertEquals(30, AsciiArt.getAsciiArt("1234567", 30)[0].length);
    }
}
