/*
 * Prints a cart confirmation slip on a Star raster printer. initMessage, run from the constructor,
 * adds begin-document data, the logo, a separator, a label, the cart's update time and the cart
 * number in large type, then end-document data, all into list. The message it returns is the base
 * class's null, so the print data comes from getBytes or getMessage.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterCartConfirmationCommand extends StarRasterAbstractCommand {

    public Cart cart;

    public StarRasterCartConfirmationCommand(Cart cart, Printer printer, POSlibApp app) {
        super(printer, app, OrderPrintType.short_no);
        this.cart = cart;

        this.message = initMessage();
    }

    public StarRasterCartConfirmationCommand() {
    }

    private void appendCartNumber(StringBuilder builder) {
        if (this.cart.getCartNo() != null) {
            // Only the last three digits are shown, at four times the text size; for example, cart
            // 12345 prints 345 at size 104 with the default 26. A null cart number adds nothing,
            // and the builder arrives empty, so it holds only the number.
            builder.append(this.cart.getCartNo().intValue() % 1000);
            list.add(this.createRasterCommand(builder.toString(), this.textSize * 4, this.fontType, Layout.Alignment.ALIGN_CENTER));
        }
    }

    @Override
    public String initMessage() {
        StringBuilder builder = new StringBuilder();
        /**Initialization of a document*/
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);

        // Begin-document data opens list and end-document data closes it, with all content in
        // between.
        this.list.add(rasterDoc.BeginDocumentCommandData());

        this.addGalmeLorLogo();


        builder.append(getSeparator());
        this.list.add(this.createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        // Clearing the builder after each piece keeps every line a separate raster image.
        builder.setLength(0);

        append(builder, "  %s", this.app.getString(R.string.cart_no_desc));
        this.list.add(this.createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        builder.setLength(0);

        append(builder, "  %s", PBLUtils.formatDateTime(this.cart.getUpdatedAt()));
        this.list.add(this.createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        builder.setLength(0);


        appendCartNumber(builder);


        this.list.add(rasterDoc.EndDocumentCommandData());

        return super.initMessage();
    }


}
