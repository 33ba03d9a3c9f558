/*
 * Builds an ESC/POS string that prints a cart confirmation slip: a separator, a localized caption,
 * the cart's last update time, and then the cart number drawn large as ASCII art. The full
 * constructor builds the message immediately through initMessage, so cart and context must be set
 * before that call. The no-argument constructor leaves message unset.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.AsciiArt;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

/**
 * Prints a cart confirmation with the last three digits of the cart number as ASCII art.
 */
public class EPosCartConfirmationCommand extends EPosAbstractCommand {
    public Cart cart;
    public Context context;

    public EPosCartConfirmationCommand(Cart cart, Printer printer, Context context) {
        super(printer, OrderPrintType.short_no);
        this.cart = cart;
        this.context = context;
        this.message = initMessage();
    }

    public EPosCartConfirmationCommand() {
        super();
    }

    public final void appendCartNumber(StringBuilder sb) {
        Integer cartCode = cart.getCartNo();
        if (cartCode != null) {
            // Keeps only the last three digits and zero-pads them, so cart 12345 prints 345 and
            // cart 7 prints 007. A null cart number adds nothing.
            char[][] alphabet = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", cartCode % 1000), 42);
            for (char[] line : alphabet) {
                sb.append(EPosAbstractCommand.ALIGN_CENTER);
                sb.append(new String(line));
                sb.append("\n");
            }
        }
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();

        // Initialize printing
        sb.append("\u001b@");

        // Separator
        sb.append(EPosAbstractCommand.SEPARATOR);
        sb.append("\n");

        // Information
        append(sb, "  %s\n", context.getString(R.string.cart_no_desc));
        append(sb, "  %s\n", PBLUtils.formatDateTime(cart.getUpdatedAt()));

        // Cart number as ASCII art
        sb.append(EPosAbstractCommand.ALIGN_RIGHT);
        // ESC ! selects the print mode and ESC 3 sets the line spacing for the art lines. The ESC
        // @ after the art resets both.
        sb.append("\u001b!\t");
        sb.append("\u001b3\u0010");
        appendCartNumber(sb);
        sb.append("\u001b@");

        feed(7);

        sb.append(EPosAbstractCommand.ALIGN_LEFT);
        return sanitize(sb.toString());
    }
}
