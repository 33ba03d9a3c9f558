package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.utils.AsciiArt;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

/**
 * Prints the order's short number as ASCII art, as EPosCartConfirmationCommand prints a cart's.
 */
public class EPosOrderConfirmationCommand extends EPosAbstractCommand {
	public Context context;

	public EPosOrderConfirmationCommand(Order order, Printer printer, Context context) {
		super(printer, OrderPrintType.short_no);
		this.order = order;
		this.context = context;
		this.message = initMessage();
	}

	public EPosOrderConfirmationCommand() {
	}

	@Override
	public String initMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append("\u001b@");
		sb.append(SEPARATOR);
		sb.append("\n");
		append(sb, "  %s\n", context.getString(R.string.printing_print_short_order_no));
		append(sb, "  %s\n", PBLUtils.formatDateTime(order.getUpdatedAt()));
		if (order.getSecondaryOrderNo() > -1) {
			sb.append(ALIGN_RIGHT);
			sb.append("\u001b!\t");
			sb.append("\u001b3\u0010");
			for (char[] line : AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", order.getSecondaryOrderNo() % 1000), 42)) {
				sb.append(ALIGN_CENTER);
				sb.append(new String(line));
				sb.append("\n");
			}
			sb.append("\u001b@");
		}
		sb.append(ALIGN_LEFT);
		return sanitize(sb.toString());
	}
}
