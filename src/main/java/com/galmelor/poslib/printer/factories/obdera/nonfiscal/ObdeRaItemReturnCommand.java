/*
 * Turns the refunded lines of an order into a JSON refund request for /printRefunds, built once in
 * the constructor. Each qualifying item becomes an object holding a name cut to 80 characters, its
 * quantity and a single price in cents. A signed discount is added when the printed total differs
 * from the pre-discount total. A set printed individually contributes one object per active member
 * instead of one for the whole set. A two-character cashier tag is added when the printer supports
 * that mode.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaItemReturnCommand extends ObdeRaAbstractCommand {

	public User cashier;
	public POSlibApp app;
	public Set<OrderItem> excludedItems;

	public ObdeRaItemReturnCommand(Printer p, Order order, User cashier, Set<OrderItem> excludedItems, POSlibApp app) {
		super(p, OrderPrintType.item_return);
		this.order = order;
		this.cashier = cashier;
		this.app = app;
		this.excludedItems = excludedItems;
		this.message = initMessage();
	}

	public ObdeRaItemReturnCommand() {
	}
	
	public String getURL() {
		return "/printRefunds";
	}

	@Override
	public String initMessage() {
		try {
			JSONObject root = new JSONObject();
			root.put("receiptId", order.getId());
			
			JSONArray itemsArray = new JSONArray();
			// An item qualifies only if it is active, is linked to the item it refunds, and is
			// absent from excludedItems. excludedItems must therefore be non-null.
			for (OrderItem orderItem : order.getOrderItems(true)) {
				if (orderItem.isActive() && orderItem.getRefundedToOrderItem() != null && !excludedItems.contains(orderItem)) {
					if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
						for (OrderItem setMember : orderItem.getActiveSetMembers()) {
							double price = PBLUtils.round(setMember.getGrossPriceTotalWithGlobalDiscount());
							double discount = PBLUtils.round(setMember.getDiscountGlobal());
							double priceWithoutDiscount = price + discount;
							double quantity = setMember.getQuantity();
	
							double resultPrice = PBLPrinterUtils.getPrintedGrossPriceSingle(setMember, priceWithoutDiscount);
	
							JSONObject jObject = new JSONObject();
							String orderItemStr = PBLPrinterUtils.getOrderItemString(setMember, false, app, type, QuantityType.none);
							jObject.put("name", orderItemStr.substring(0, Math.min(orderItemStr.length(), 80)));
							jObject.put("quantity", quantity);
							// Prices and discounts are sent as whole cents, so 3.33 becomes 333.
							jObject.put("priceSingle", (int)Math.round(resultPrice * 100d));
							// countedDiscount is the global discount plus the rounding gap between
							// the printed line total and the pre-discount total. Example: price
							// 9.00, discount 1.00, quantity 3 and a single price of 3.33 give 1.00
							// + (9.99 - 10.00) = 0.99, which is sent as 99 with type Decrease. A
							// negative value is sent with type Increase.
							double countedDiscount = discount + (new BigDecimal(resultPrice * quantity, MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP).doubleValue() - priceWithoutDiscount);
							if (countedDiscount!=0d) {
								jObject.put("discount", (int)Math.round(countedDiscount * 100d));
								String discountType = (countedDiscount>0d) ? "Decrease" : "Increase";
								jObject.put("discountType", discountType);
							}
	
							itemsArray.put(jObject);
						}
					} else {
						// The same calculation as for set members, applied to the item as a whole.
						double price = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());
						double quantity = orderItem.getQuantity();
						double discount = PBLUtils.round(orderItem.getDiscountGlobal());
						double priceWithoutDiscount = price + discount;

						double resultPrice = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, priceWithoutDiscount);

						JSONObject jObject = new JSONObject();
						String orderItemStr = PBLPrinterUtils.getOrderItemString(orderItem, false, app, type, QuantityType.none);
						jObject.put("name", orderItemStr.substring(0, Math.min(orderItemStr.length(), 80)));
						jObject.put("quantity", quantity);
						jObject.put("priceSingle", (int)Math.round(resultPrice * 100d));

						double countedDiscount = discount + (new BigDecimal(resultPrice * quantity, MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP).doubleValue() - priceWithoutDiscount);
						if (countedDiscount != 0d) {
							jObject.put("discount", (int) Math.round(countedDiscount * 100d));
							String discountType = (countedDiscount>0d) ? "Decrease" : "Increase";
							jObject.put("discountType", discountType);
						}

						itemsArray.put(jObject);
					}
				}
			}

			root.put("items", itemsArray);

			if (printer.supportsMode(Mode.CASHIER_NAME)) {
				String name = cashier.getNameShortOrEmail();
				String fiscalName = PBLStringUtils.sanitizeFiscal(name);
				// If sanitizing leaves nothing, the fallback "SW" is used. At most the first two
				// characters are sent.
				if (fiscalName.isEmpty()) fiscalName = "SW";
				root.put("cashierInitials", fiscalName.substring(0, Math.min(fiscalName.length(), 2)));
			}

			return root.toString();
		} catch (Exception e) {
			// On any failure the message is the empty string.
			Log.e("ObdeRaItemReturn", e.toString(), e);
		}
		return "";
	}

	@Override
	public boolean shouldBePrinted() {
		return false;
	}
	
}
