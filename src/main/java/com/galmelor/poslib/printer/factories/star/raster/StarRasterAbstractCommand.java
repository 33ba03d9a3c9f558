/*
 * Turns receipt content into Star raster print data by drawing text, a logo, barcodes and QR codes
 * onto bitmaps and converting each through StarBitmap into raster command bytes. Most pieces go
 * into two stores: the byte arrays in list and the source images in bitmaps. Subclasses fill both
 * while building their message. getBytes then joins the byte arrays once and caches the result.
 * getMessage sends either one merged PNG for PAX-style terminals or those bytes, Base64 encoded,
 * and setMessage rebuilds matching state from such a string.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.printing.BitmapUtils;
import com.galmelor.poslib.utils.printing.PrintingCanvas;
import com.galmelor.poslib.utils.star.StarBitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class StarRasterAbstractCommand extends AbstractCommand {

    /**
     * Style passed to Typeface.create by subclasses; 0 is the plain style.
     */
    protected int fontType = 0;
    /**
     * Pixel text size for rendered lines; the constructor replaces it for ITCard, Sunmi and Viva
     * terminals.
     */
    protected int textSize = 26;
    /**
     * Characters per line for the chosen terminal, taken from PrintingCanvas in the constructor;
     * other printers keep 36.
     */
    protected int lineSize = 36;
    protected final static String SEPARATOR_SIGN = "------------------------------";
    protected final static String NEW_LINE = "\r\n";
    protected static final Locale LOCALE = Locale.ENGLISH;
    /**
     * Raster command chunks in print order; getBytes joins them once, so anything added after the
     * first getBytes call is not part of the cached data.
     */
    protected ArrayList<byte[]> list = new ArrayList<>();
    /**
     * Source images of the rendered pieces, merged into one picture by getMessage for PAX-style
     * terminals.
     */
    protected ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Cache of the joined print data; null until getBytes, setBytes or a non-PAX setMessage fills
     * it.
     */
    protected byte[] bytes = null;
    protected POSlibApp app;

    public StarRasterAbstractCommand() {
    }


    /**
     * Picks text size and line length from the connection. On a pax_socket link the attached
     * service decides: ITCard gives size 20 with the Small canvas length, while Sunmi or Viva take
     * the Medium canvas for medium paper and Small otherwise. On an app link the device name makes
     * the same choice. Any other printer keeps the defaults 26 and 36.
     */
    public StarRasterAbstractCommand(Printer printer, POSlibApp app, OrderPrintType type) {
        super(printer, type);
        if (printer.getConnectionType() == DeviceConnectionType.pax_socket) {
            if (app.getITCardService() != null) {
                textSize = 20;
                lineSize = PrintingCanvas.Small.getTextLength();
            } else if (app.getSunmiPrinter() != null || app.getVivaPrinterService() != null
                    || app.getSunmiPrinterX() != null) {
                textSize = (printer.getWidth().equals(Printer.PaperWidth.medium) ? PrintingCanvas.Medium : PrintingCanvas.Small).getTextFontSize();
                lineSize = (printer.getWidth().equals(Printer.PaperWidth.medium) ? PrintingCanvas.Medium : PrintingCanvas.Small).getTextLength();
            }
        } else if (printer.getConnectionType() == DeviceConnectionType.app) {
            if ("ITCard".equals(printer.getDeviceName())) {
                textSize = 20;
                lineSize = PrintingCanvas.Small.getTextLength();
            } else if ("Sunmi".equals(printer.getDeviceName()) || "Viva".equals(printer.getDeviceName())) {
                textSize = (printer.getWidth().equals(Printer.PaperWidth.medium) ? PrintingCanvas.Medium : PrintingCanvas.Small).getTextFontSize();
                lineSize = (printer.getWidth().equals(Printer.PaperWidth.medium) ? PrintingCanvas.Medium : PrintingCanvas.Small).getTextLength();
            }
        }
        // Stored for later resource, string and service lookups; the sizing above reads the
        // parameter directly.
        this.app = app;
    }

    /**
     * Joins the arrays in list order in two passes: first it sums the lengths so the result is
     * allocated once, then it copies each array at a running offset. For example, lengths 3 and 5
     * give an 8-byte array with the second copied from offset 3. Every element must be a byte[] or
     * the cast throws, and an empty list yields an empty array.
     */
    public static byte[] concatByteArrays(List arrays) {

        int finalLength = 0;
        for (int i = 0; i < arrays.size(); i++) {
            finalLength += ((byte[]) arrays.get(i)).length;
        }
        byte[] result = new byte[finalLength];

        int offset = 0;
        for (int i = 0; i < arrays.size(); i++) {
            System.arraycopy(arrays.get(i), 0, result, offset, ((byte[]) arrays.get(i)).length);
            offset += ((byte[]) arrays.get(i)).length;
        }

        return result;
    }

    /**
     * Treats every pax_socket printer, and app-connected printers named Sunmi, ITCard, Viva or
     * PAX, as image-based terminals; calling equals on the literals also gives false for a null
     * device name.
     */
    public static boolean isPax(Printer printer) {
        if (printer.getConnectionType() == DeviceConnectionType.pax_socket) {
            return true;
        } else if (printer.getConnectionType() == DeviceConnectionType.app) {
            return "Sunmi".equals(printer.getDeviceName()) || "ITCard".equals(printer.getDeviceName())
                    || "Viva".equals(printer.getDeviceName()) || "PAX".equals(printer.getDeviceName());
        }
        return false;
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }


    /**
     * Decodes the bundled logo and converts it to centered raster data built with the fixed 200
     * value and the receipt width. Both the bytes and the image are recorded, so the two stores
     * stay aligned.
     */
    public void addGalmeLorLogo() {

        Bitmap posLogo = BitmapFactory.decodeResource(app.getResources(), R.drawable.galmelor_logo_print);
        // get the printing width for the receipt
        int printWidth = this.getStarWidth();
        StarBitmap starbitmap = new StarBitmap(posLogo, false, 200, printWidth, Layout.Alignment.ALIGN_CENTER, false);
        list.add(starbitmap.getImageRasterDataForPrinting(true));
        bitmaps.add(posLogo);

    }


    /**
     * Formats with the English locale so numbers get the same digits and separators on any device.
     */
    public final void append(StringBuilder builder, String format, Object... args) {
        builder.append(String.format(LOCALE, format, args));
    }

    /**
     * Unlike append, this uses the device default locale for the order's target text.
     */
    public final String getOrderTargetString(Order order, Context context) {
        return PBLStringUtils.getTargetStringForPrinters(Locale.getDefault(), order, context);
    }

    /**
     * Converts a ready bitmap at the full receipt width. Only the image is recorded here, so the
     * caller must add the returned bytes to list to keep print order.
     */
    public byte[] createRasterCommand(Bitmap bitmap) {

        StarBitmap starbitmap;
        byte[] command;

        // get the printing width for the receipt
        int printWidth = this.getStarWidth();

        // create a star bitmap object to use it later in printing receipt
        starbitmap = new StarBitmap(bitmap, false, printWidth, printWidth, Layout.Alignment.ALIGN_NORMAL, false);

        // get the raster command data of star printer
        command = starbitmap.getImageRasterDataForPrinting(true);
        bitmaps.add(bitmap);
        return command;
    }

    /**
     * Renders text as an image: a StaticLayout wraps the string to the receipt width, it is drawn
     * onto a bitmap exactly as tall as the layout, and that bitmap is converted with the given
     * alignment. The bitmap is recorded in bitmaps, and the bytes are returned for the caller to
     * add to list. An empty string still gives a blank strip one line high, which the barcode
     * helpers use as a spacer.
     */
    public byte[] createRasterCommand(String input, int textSize, int fontStyle, Layout.Alignment alignment) {
        // Sunmi and Viva terminals always get style 1 (bold), whatever the caller asked for.
        if (printer.getConnectionType() == DeviceConnectionType.pax_socket) {
            if (app.getSunmiPrinter() != null || app.getVivaPrinterService() != null
                    || app.getSunmiPrinterX() != null) {
                fontStyle = 1;
            }
        } else if (printer.getConnectionType() == DeviceConnectionType.app) {
            if ("Sunmi".equals(printer.getDeviceName()) || "Viva".equals(printer.getDeviceName())) {
                fontStyle = 1;
            }
        }
        String content = sanitize(input);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        Typeface typeface;
        // Falls back to the default family with the same style if the monospace typeface cannot be
        // created.
        try {
            typeface = Typeface.create(Typeface.MONOSPACE, fontStyle);
        } catch (Exception e) {
            typeface = Typeface.create(Typeface.DEFAULT, fontStyle);
        }

        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setLinearText(true);
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setLinearText(true);
        textPaint.setStrikeThruText(false);
        int printWidth = this.getStarWidth();
        // A spacing multiplier of 1 and extra spacing of 0 keep the natural line height;
        // includePad false drops the extra top and bottom padding.
        Layout staticLayout = new StaticLayout(content, textPaint, printWidth, alignment,
                1, 0, false);

        int textHeight = staticLayout.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), textHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // The bitmap is filled white first so that only the glyphs come out dark.
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);

        int starWidth = this.getStarWidth();
        byte[] command = new StarBitmap(bitmap, false, starWidth, starWidth, alignment, true)
                .getImageRasterDataForPrinting(true);
        bitmaps.add(bitmap);
        return command;
    }

    public void generateBarcode(Order order) {
        generateBarcode(order.getBarcode());
    }

    /**
     * Encodes the given text as a square QR code sized to the receipt width, then appends a blank
     * spacer line and the centered code. Encoding or rendering errors are logged and the remaining
     * pieces are skipped; a failure while encoding leaves both stores unchanged.
     */
    public void generateQrCode(String orderId) {
        try {
            Writer writer = new MultiFormatWriter();
            StarBitmap starbitmap;

            String barcodeStr = orderId;
            BitMatrix bm = writer.encode(barcodeStr, BarcodeFormat.QR_CODE,
                    this.getStarWidth(), this.getStarWidth());
            int QR_CODE_WIDTH = bm.getWidth();
            int QR_CODE_HEIGHT = bm.getHeight();


            Bitmap ImageBitmap = Bitmap.createBitmap(QR_CODE_WIDTH, QR_CODE_HEIGHT, Bitmap.Config.RGB_565);

            // Copies the module matrix pixel by pixel: set bits become black, clear bits white.
            for (int i = 0; i < QR_CODE_WIDTH; i++) {//width
                for (int j = 0; j < QR_CODE_HEIGHT; j++) {//height
                    ImageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            // The 0.8 factor is truncated to an int; for example, a 576-pixel code gives 460.
            starbitmap = new StarBitmap(ImageBitmap, false, (int) (QR_CODE_WIDTH * 0.8), QR_CODE_WIDTH, Layout.Alignment.ALIGN_CENTER, false);

            // The spacer's bitmap is recorded inside createRasterCommand before the QR image is
            // added, so bitmaps and list keep the same order.
            list.add(createRasterCommand("", textSize, 0, Layout.Alignment.ALIGN_NORMAL));
            getBitmaps().add(ImageBitmap);
            list.add(starbitmap.getImageRasterDataForPrinting(true));

        } catch (Exception e) {
            Log.e(StarRasterOrderTransactionCommand.class.getName(), e.toString(), e);
        }
    }


    /**
     * Follows the same flow as generateQrCode but produces a CODE_128 bar 100 pixels high. After
     * the bars it adds the order id as bold centered text and a trailing blank line, so the pieces
     * read spacer, bars, caption, spacer.
     */
    public void generateBarcode(String orderId) {
        try {
            Writer writer = new MultiFormatWriter();
            StarBitmap starbitmap;

            String barcodeStr = orderId;
            BitMatrix bm = writer.encode(barcodeStr, BarcodeFormat.CODE_128,
                    this.getStarWidth(), 100);

            int BARCODE_WIDTH = bm.getWidth();
            int BARCODE_HEIGHT = bm.getHeight();

            Bitmap ImageBitmap = Bitmap.createBitmap(BARCODE_WIDTH, BARCODE_HEIGHT, Bitmap.Config.RGB_565);

            for (int i = 0; i < BARCODE_WIDTH; i++) {//width
                for (int j = 0; j < BARCODE_HEIGHT; j++) {//height
                    ImageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            starbitmap = new StarBitmap(ImageBitmap, false, (int) (BARCODE_WIDTH * 0.8), BARCODE_WIDTH, Layout.Alignment.ALIGN_CENTER, false);

            list.add(createRasterCommand("", textSize, 0, Layout.Alignment.ALIGN_NORMAL));
            getBitmaps().add(ImageBitmap);
            list.add(starbitmap.getImageRasterDataForPrinting(true));
            list.add(createRasterCommand(orderId, textSize, 1, Layout.Alignment.ALIGN_CENTER));
            list.add(createRasterCommand("", textSize, 0, Layout.Alignment.ALIGN_NORMAL));

        } catch (Exception e) {
            Log.e(StarRasterOrderTransactionCommand.class.getName(), e.toString(), e);
        }
    }

    @Override
    public Printer.Protocol getProtocol() {
        return Printer.Protocol.STAR;
    }

    /**
     * @return the list of bitmaps added so far
     */
    public ArrayList<Bitmap> getBitmaps() {
        return bitmaps;
    }

    @Override
    public byte[] getBytes() {
        // Built only once: one extra byte is appended to list and everything is joined, and later
        // calls return the cached array without appending again. If setBytes or setMessage has
        // already filled the cache, list is never joined.
        if (bytes == null) {
            list.add(new byte[]{0x07});
            bytes = concatByteArrays(list);
        }
        return bytes;
    }

    /**
     * @return the print data encoded as Base64
     */
    @Override
    public String getMessage() {
        // PAX-style terminals receive every recorded bitmap merged at the receipt width as one
        // PNG. The merged image is recycled after compression because only its bytes are needed.
        // Other printers get the joined raster bytes, and this call also fills the getBytes cache.
        if (isPax(printer)) {

            Bitmap mergedImages = BitmapUtils.INSTANCE.joinBitmaps(bitmaps, this.getStarWidth());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mergedImages.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] bytes = stream.toByteArray();
            mergedImages.recycle();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } else return Base64.encodeToString(this.getBytes(), Base64.DEFAULT);
    }

    /**
     * @return the separator for different paper size
     */
    public String getSeparator() {
        // Chooses a dash line by receipt width: 380 gets a shorter line padded with spaces, 420,
        // 600 and 576 share a medium line, and 832 or any unlisted width gets the longest.
        switch (this.getStarWidth()) {
            case 380 -> {
                return " ---------------------------- ";
            }
            case 420, 600, 576 -> {
                return "------------------------------------";
            }
            case 832 -> {
                return "-------------------------------------------------------------------------------------------------------";
            }
        }
        return "-------------------------------------------------------------------------------------------------------";
    }

    public int getStarQrCodeSize() {
        // The two branches differ for other widths: PAX terminals use the Small size unless the
        // paper is medium, while other printers use Medium unless the paper is small.
        if (isPax(printer)) {
            if (printer.getWidth().equals(Printer.PaperWidth.medium)) {
                return PrintingCanvas.Medium.getQrCodeSize();
            } else {
                return PrintingCanvas.Small.getQrCodeSize();
            }
        } else {
            if (printer.getWidth().equals(Printer.PaperWidth.small)) {
                return PrintingCanvas.Small.getQrCodeSize();
            } else {
                return PrintingCanvas.Medium.getQrCodeSize();
            }
        }
    }

    public int getStarWidth() {
        // PAX terminals take the print size of the canvas that matches the paper width. Other
        // printers use the Medium canvas size for small paper and a fixed 832 pixels otherwise.
        if (isPax(printer)) {
            if (printer.getWidth().equals(Printer.PaperWidth.medium)) {
                return PrintingCanvas.Medium.getPrintSize();
            } else {
                return PrintingCanvas.Small.getPrintSize();
            }
        } else {
            return printer.getWidth().equals(Printer.PaperWidth.small) ? PrintingCanvas.Medium.getPrintSize() : 832;
        }
    }

    @Override
    public String initMessage() {
        // There is no text message; the output lives in list and bitmaps.
        return null;
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        return super.processResponse(response, app);
    }

    /**
     * Replaces the cached print data, so getBytes returns it as it is without joining list.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }


    @Override
    public void setMessage(String message) {
        // Reverses getMessage. For PAX-style terminals the Base64 text is decoded as an image and
        // appended as another centered raster piece at its own width. For other printers it
        // becomes the cached byte data directly.
        if (isPax(printer)) {

            byte[] bytes = Base64.decode(message, Base64.DEFAULT);
            Bitmap merged = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            StarBitmap starbitmap;

            starbitmap = new StarBitmap(merged, false, merged.getWidth(), merged.getWidth(), Layout.Alignment.ALIGN_CENTER, false);
            getBitmaps().add(merged);
            list.add(starbitmap.getImageRasterDataForPrinting(true));
        } else {
            this.bytes = Base64.decode(message, Base64.DEFAULT);
        }
    }
}
