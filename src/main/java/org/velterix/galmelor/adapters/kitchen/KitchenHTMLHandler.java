/*
 * Turns a collection of orders into the HTML page of a kitchen display, marking each item by how
 * its progress status relates to the service type of the configured kitchen. makeHTML runs first:
 * it copies the display flags and serviceType from the config into fields that every status
 * predicate and item renderer reads, then wraps appendOrders between config.startHTML and
 * config.endHTML. For each order, getView writes a column: header, table name, notes, items
 * grouped by serving order with optional notified-at labels, and a footer. appendOrderItem sends
 * each item to the pizza, set or regular renderer. Each renderer opens an <li> whose classes come
 * from the status predicates, and the shared body writers close it.
 */
package org.velterix.galmelor.adapters.kitchen;

import android.text.TextUtils;

import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBOpenOrdersUtils;
import org.velterix.galmelor.views.TimeTicker;

/**
 * Manager of html displaying on kitchen fragments
 */
public class KitchenHTMLHandler extends AbstractHTMLHandler<Order> {
	/**
	 * Set in makeHTML from the kitchen type. When true, removed rows are skipped, delivered and
	 * disabled rows get the delivered-item-hidden class, and isSupportStatus stops returning true
	 * unconditionally.
	 */
	public boolean showCompleted = false;
	/**
	 * Set in makeHTML from the config. When true, active rows of other kitchens are marked hidden
	 * and their delivered rows are skipped.
	 */
	public boolean showOnlySupported = false;
	/**
	 * Recomputed at the start of every getView call from the application's kitchen type, not from
	 * the config. It gates the notified-at labels.
	 */
	public boolean showNotification = false;
	/**
	 * Prints up to three decimals and drops trailing zeros, so a quantity of 2.0 prints as "2",
	 * 1.25 as "1.25" and 0.3333 as "0.333".
	 */
	public final DecimalFormat formatter = new DecimalFormat("0.###");
	/**
	 * Copied from the kitchen type in makeHTML, and read by every status predicate below. While it
	 * is null, all of those predicates return false.
	 */
	public KitchenType.KitchenServiceType serviceType;

	/**
	 * Constructor of KitchenHTMLHandler class
	 *
	 * @param application a {@link GalmelorApplication} object.
	 * @param config      a {@link KitchenConfigInterface} object.
	 */
	public KitchenHTMLHandler(GalmelorApplication application, KitchenConfigInterface<Order> config) {
		// The base class keeps the application and config, which later methods use as app and
		// config for string resources and kitchen settings.
		super(application, config);
	}

	/**
	 * Keeps null as null. Note that StringBuilder.append of a null String writes the four
	 * characters "null" into the page.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Does not depend on serviceType. Only the other-kitchen branches use it, to tell a live item
	 * from one that has not entered the queue yet.
	 */
	public final boolean isActiveStatus(ProgressStatus status) {
		return status != null && (status == ProgressStatus.enqueued || status == ProgressStatus.in_progress || status == ProgressStatus.completed || status == ProgressStatus.on_the_way);
	}

	/**
	 * Marks statuses outside this service's own step. In the item renderers this check runs after
	 * isDeliveredStatus, so the overlap is taken by the delivered branch. For example, under an
	 * in_progress service an enqueued item reaches this branch, while a completed item is already
	 * caught as delivered.
	 */
	public final boolean isDisabledStatus(ProgressStatus status) {
		if (status == null) {
			return false;
		}
		if (serviceType == KitchenType.KitchenServiceType.preparing || serviceType == KitchenType.KitchenServiceType.put_off) {
			return status == ProgressStatus.completed || status == ProgressStatus.on_the_way;
		}
		else if (serviceType == KitchenType.KitchenServiceType.enqueued) {
			return status == ProgressStatus.in_progress || status == ProgressStatus.completed || status == ProgressStatus.on_the_way;
		}
		else if (serviceType == KitchenType.KitchenServiceType.in_progress) {
			return status == ProgressStatus.enqueued || status == ProgressStatus.completed || status == ProgressStatus.on_the_way;
		}
		else if (serviceType == KitchenType.KitchenServiceType.completing) {
			return status == ProgressStatus.enqueued || status == ProgressStatus.in_progress;
		}
		return false;
	}

	/**
	 * Method returning to whether the position is in progress
	 *
	 * @param status status of position
	 * @return true or false
	 */
	public final boolean isInProgressStatus(ProgressStatus status) {
		// A missing status never counts as the next step.
		if (status == null) {
			return false;
		}
		// Returns the status one step after the one this service works on. Preparing, put_off and
		// enqueued services look for in_progress, completing looks for on_the_way, and in_progress
		// looks for completed. The renderers give these rows the order-inprogress class.
		if (serviceType == KitchenType.KitchenServiceType.preparing || serviceType == KitchenType.KitchenServiceType.put_off || serviceType == KitchenType.KitchenServiceType.enqueued) {
			return status == ProgressStatus.in_progress;
		}
		else if (serviceType == KitchenType.KitchenServiceType.completing) {
			return status == ProgressStatus.on_the_way;
		}
		else if (serviceType == KitchenType.KitchenServiceType.in_progress) {
			return status == ProgressStatus.completed;
		}
		else if (serviceType == KitchenType.KitchenServiceType.taken) {
			return status == ProgressStatus.taken;
		}
		return false;
	}

	/**
	 * Method returning to whether the status is handled by the current kitchen service type
	 *
	 * @param status status of position
	 * @return true or false
	 */
	public final boolean isEditableStatus(ProgressStatus status) {
		// Lists the statuses this service may act on, which isSupportStatus uses to decide about
		// notification labels. A taken service accepts every non-null status.
		if (status == null) {
			return false;
		}

		if (serviceType == KitchenType.KitchenServiceType.preparing || serviceType == KitchenType.KitchenServiceType.put_off) {
			return status == ProgressStatus.enqueued || status == ProgressStatus.in_progress;
		}
		else if (serviceType == KitchenType.KitchenServiceType.completing) {
			return status == ProgressStatus.completed || status == ProgressStatus.on_the_way;
		}
		else if (serviceType == KitchenType.KitchenServiceType.enqueued) {
			return status == ProgressStatus.enqueued;
		}
		else if (serviceType == KitchenType.KitchenServiceType.in_progress) {
			return status == ProgressStatus.in_progress;
		}
		else if (serviceType == KitchenType.KitchenServiceType.taken) {
			return true;
		}

		return false;
	}

	/**
	 * The mixed-pizza check runs before the set check, so an item that answers true to both is
	 * rendered by appendPizzaItem.
	 */
	public final void appendOrderItem(StringBuilder builder, OrderItem orderItem, Order order) {
		if (orderItem.isMixedPizza()) {
			appendPizzaItem(builder, orderItem, order);
		}
		else if (orderItem.isSet()) {
			// Members are written into a separate builder so that the set header and all member
			// rows can be dropped together when no member counts as shown.
			StringBuilder setBuilder = new StringBuilder();
			appendSetHeader(setBuilder, orderItem);
			boolean hasMember = false;
			for (OrderItem setMember : orderItem.getSetMembersToIterate()) {
				// Members with no place, or whose progress status is not possible, are skipped and
				// get no row at all.
				if (setMember.getPlace() != PlaceType.none && setMember.isPossibleProgressStatus()) {
					// Linking the member to its set lets getItemColorStyle prefer the set's colour
					// over the member's own colour.
					setMember.setOrderItemParent(orderItem);
					// Hidden rows, such as delivered ones while showCompleted is on, are still
					// written into setBuilder but return false. If every member is hidden, the
					// header and those rows are all discarded.
					if (appendKitchenItem(setBuilder, setMember, order)) {
						hasMember = true;
					}
				}
			}

			if (hasMember) {
				builder.append(setBuilder);
			}
		}
		else {
			appendRegularItem(builder, orderItem, order);
		}
	}

	/**
	 * Writes the body of a row whose <li ...> the caller has already opened: name line, item note,
	 * options, and then the closing tags for both the wrapper div and the li.
	 */
	public final void appendItem(StringBuilder builder, OrderItem item, Order order, boolean isMember) {
		// The size name must be non-null. When it equals the literal, ignoring case, only the name
		// is shown. Otherwise the size comes first, so quantity 2, size "Large" and name "Soup"
		// give "2x Large Soup".
		if (item.getItemSizeName().equalsIgnoreCase("Normalny")) {
			builder.append("<div class=\"order-items-wrapper\"");
			// The returned style string ends with ">", which closes the wrapper's opening tag
			// above.
			builder.append(getItemColorStyle(item));
			builder.append("<div class=\"item-name\">");
			builder.append(formatter.format(item.getQuantity()));
			builder.append("x ");
			builder.append(escapeHtml(item.getItemName()));
			builder.append("</div>");
		}
		else {
			builder.append("<div class=\"order-items-wrapper\"");
			builder.append(getItemColorStyle(item));
			builder.append("<div class=\"item-name\">");
			builder.append(formatter.format(item.getQuantity()));
			builder.append("x ");
			builder.append(escapeHtml(item.getItemSizeName()));
			builder.append(" ");
			builder.append(escapeHtml(item.getItemName()));
			builder.append("</div>");
		}
		// note for order item
		Note itemNote = order.getOrderItemNote(item);
		// The note is looked up per item on the order and written inside the wrapper, under the
		// name.
		if (itemNote != null) {
			appendComment(builder, itemNote.getText());
		}
		appendItemOptions(builder, item);
		// Closes the wrapper opened above and the li opened by the caller.
		builder.append(" </div>");
		builder.append("</li>");
	}

	public final void appendSetHeader(StringBuilder builder, OrderItem orderItem) {
		// The name is upper-cased with the default locale before escaping. The quantity uses the
		// shared formatter, so 1.0 shows as "1x".
		String name = "<span class=\"kit-name\">" + formatter.format(orderItem.getQuantity()) + "x " + escapeHtml(orderItem.getItemName().toUpperCase()) + "</span>";
		// Unlike the item rows, the header is a complete <li> of its own and needs no closing from
		// a caller.
		builder.append("<li><div class=\"order-items-wrapper\"");
		builder.append(getItemColorStyle(orderItem));
		builder.append("<div class=\"item-name\">");
		builder.append(name);
		builder.append("</div>");
		builder.append("</div>");
		builder.append("</li>");
	}

	/**
	 * Method - append options to given content
	 *
	 * @param builder given content
	 * @param item    order item
	 */
	public final void appendItemOptions(StringBuilder builder, OrderItem item) {
		// The test counts all ingredients, but the loop writes only active ones, and
		// appendIngredient writes nothing for included ones. So the list can be present but empty.
		if (item.getOrderItemIngredients().size() > 0) {
			builder.append("<ul class=\"order-options\">");
			for (OrderItemIngredient orderItemIngredient : item.getActiveOrderItemIngredients()) {
				appendIngredient(builder, orderItemIngredient);
			}
			builder.append(" </ul>");
		}
		// A single plate is the default and is not shown.
		boolean hasPlates = item.getPlatesCount() > 1;
		// For items that are not pizzas, portions show when the slice count is above 1. For
		// pizzas, they show when it is positive and not 8. For example, a soup with 4 shows, a
		// pizza with 8 is hidden, a pizza with 6 shows and a pizza with 0 is hidden.
		boolean hasPortions = (item.getPizzaSlices() > 1 && !item.isPizza() && !item.isMixedPizza()) ||
				(item.getPizzaSlices() != 8 && item.getPizzaSlices() > 0 && (item.isMixedPizza() || item.isPizza()));
		if (hasPlates || hasPortions) {
			// The no-plus class sets this list apart from the ingredient list above.
			builder.append("<ul class=\"order-options no-plus\">");
			if (hasPlates) {
				appendPlates(builder, item.getPlatesCount());
			}
			if (hasPortions) {
				appendPortions(builder, item.getPizzaSlices());
			}
			builder.append(" </ul>");
		}
	}

	/**
	 * Method returns color style attribute for 'li' tag depended on item original item, item set, or item category kitchen color
	 *
	 * @param item order item
	 * @return string with style tag
	 */
	public final String getItemColorStyle(OrderItem item) {
		// The first colour above zero wins, in this order: the parent set, the parent item, the
		// item, its set, then its category. Each string ends with ">" to close the caller's open
		// tag, and the plain ">" at the end only closes it.
		if (item.getOrderItemParent() != null && item.getOrderItemParent().getItemSet() != null && item.getOrderItemParent().getItemSet().getKitchenColor() > 0) {
			return " style=\"background:" + PBDisplayUtils.getHexColor(item.getOrderItemParent().getItemSet().getKitchenColor()) + "\">";
		}
		else if (item.getOrderItemParent() != null && item.getOrderItemParent().getItem() != null && item.getOrderItemParent().getItem().getKitchenColor() > 0) {
			return " style=\"background:" + PBDisplayUtils.getHexColor(item.getOrderItemParent().getItem().getKitchenColor()) + "\"> ";
		}
		else if (item.getItem() != null && item.getItem().getKitchenColor() > 0) {
			return " style=\"background:" + PBDisplayUtils.getHexColor(item.getItem().getKitchenColor()) + "\"> ";
		}
		else if (item.getItemSet() != null && item.getItemSet().getKitchenColor() > 0) {
			return " style=\"background:" + PBDisplayUtils.getHexColor(item.getItemSet().getKitchenColor()) + "\"> ";
		}
		else if (item.getCategory() != null && item.getCategory().getKitchenColor() > 0) {
			return " style=\"background:" + PBDisplayUtils.getHexColor(item.getCategory().getKitchenColor()) + "\"> ";
		}
		return ">";
	}

	/**
	 * Method returns color style attribute for 'li' tag depended on the ingredient color
	 *
	 * @param orderItemIngredient order item ingredient
	 * @return string with style tag
	 */
	public final String getIngredientColorStyle(OrderItemIngredient orderItemIngredient) {
		// Unlike getItemColorStyle, this does not close the tag, because appendIngredient still
		// adds a class or ">" after it.
		if (orderItemIngredient != null && orderItemIngredient.getIngredient() != null && orderItemIngredient.getIngredient().getColor() > 0) {
			return " style=\"background:" + PBDisplayUtils.getHexColor(orderItemIngredient.getIngredient().getColor()) + "\"";
		}
		else {
			return "";
		}
	}

	/**
	 * Method - append footer to given content
	 *
	 * @param builder given content
	 */
	public final void appendFooter(StringBuilder builder) {
		// Adds a spacer row and the buttons row, then closes the column list opened in
		// appendOrderHeader. The status text is a fixed literal.
		builder.append("<li class=\"space\"></li>");
		builder.append("<li class=\"buttons-wrapper\">");
		builder.append("<div class=\"buttons\">");
		builder.append("<div class=\"button prev-status\"></div>");
		builder.append("<div class=\"button status-info next-status\">w kolejce: 1</div>");
		builder.append("<div class=\"button next-status\"></div>");
		builder.append("</div>");
		builder.append("</li>");
		builder.append("</ul>");
	}

	/**
	 * Method - append header to given content
	 *
	 * @param builder specific content
	 * @param order   user order
	 */
	public final void appendOrderHeader(StringBuilder builder, Order order) {
		int secondaryOrderNo = order.getSecondaryOrderNo();
		String secondaryOrderNoString = "";
		// Negative numbers mean there is none. Zero counts as a real number and shows as " 0".
		if (secondaryOrderNo > -1) {
			secondaryOrderNoString = "<span align=\"center\" class=\"secondary_no\"> " + secondaryOrderNo + "</span>";
		}
		// Opens the column list that appendFooter closes. The inherited isSummary flag adds the
		// summary class.
		builder.append("<ul class=\"column");
		builder.append(isSummary ? " summary\"" : "\"");
		builder.append(" data-id=\"");
		// The id must be non-null; appendOrders only passes orders whose id is set.
		builder.append(order.getId().toString());
		builder.append("\" data-progress_status=\"");
		builder.append(order.getProgressStatus());
		builder.append("\"> ");
		builder.append("<li class=\"header\"><div class=\"order-info ");
		// The target's enum name becomes a CSS class, and alert orders also get blink.
		builder.append(order.getTarget().name());
		builder.append(order.isAlert() ? " blink\">" : "\">");
		// The number span is always written empty.
		builder.append("<span class=\"number\">");
		builder.append("</span>");
		builder.append(secondaryOrderNoString);
		builder.append("<span class=\"info\">");
		builder.append(getTargetIcon(order));
		// The timer span carries its start data from getTimerAttributes, and its first text from
		// getElapsedTime.
		builder.append("<span class=\"timer\" ");
		builder.append(getTimerAttributes(order));
		builder.append(">");

		builder.append(getElapsedTime(order));
		builder.append("</span></span></div>");

		// Shows the transaction id and the escaped full name of the user. The person icon appears
		// only outside summary mode.
		builder.append("<div class=\"order-details\"><span class=\"order-number\">#");
		builder.append(order.getTransactionId());
		builder.append("</span><span class=\"order-owner\"><i class=\"icon");
		builder.append(isSummary ? "\"></i>" : " icon-person\"></i>");
		builder.append(escapeHtml(PBLUtils.getUserFullName(order.getUser())));
		builder.append("</span></div>");
		// This is an empty string unless the order is a delivery or catering order with a full
		// street.
		builder.append(getAddressDetails(order));
		builder.append("</li>");
	}

	public final void appendIngredient(StringBuilder builder, OrderItemIngredient orderItemIngredient) {
		// Returned ingredients are checked first and shown struck through with the erased class.
		if (orderItemIngredient.isReturned()) {
			builder.append(" <li");
			builder.append(getIngredientColorStyle(orderItemIngredient));
			builder.append(" class=\"erased\">");
			builder.append(escapeHtml(orderItemIngredient.getIngredientName()));
			builder.append("</li>");
		}
		else if (!orderItemIngredient.isIncluded()) {
			if (orderItemIngredient.getIngredientQuantity() > 1) {
				builder.append(" <li");
				builder.append(getIngredientColorStyle(orderItemIngredient));
				builder.append(">");
				builder.append(formatter.format(orderItemIngredient.getIngredientQuantity()));
				builder.append("x ");
				builder.append(escapeHtml(orderItemIngredient.getIngredientName()));
				builder.append("</li>");
			}
			else {
				builder.append(" <li");
				builder.append(getIngredientColorStyle(orderItemIngredient));
				builder.append(">");
				builder.append(escapeHtml(orderItemIngredient.getIngredientName()));
				builder.append("</li>");
			}
		}
	}

	public final void appendComment(StringBuilder builder, String notes) {
		// This is a div, not an li, because appendItem and appendPizzaItem place it inside the
		// item wrapper.
		builder.append(" <div class=\"order-comment\">");
		builder.append(escapeHtml(notes));
		builder.append("</div>");
	}

	public final void appendNotifiedAt(StringBuilder builder, Date createdAt) {
		// Only the time of day is printed, through the shared hour format. getView calls this only
		// with a non-null notified time.
		builder.append(" <li class=\"item-notified-at\"><span>");
		builder.append(app.getString(R.string.kitchen_added_label));
		builder.append(": ");
		builder.append(JSONParser.getHourFormat().format(createdAt));
		builder.append("</span></li>");
	}

	/**
	 * Method to check whether the order supports the kitchen
	 *
	 * @param orderItem given order item
	 * @return true or false
	 */
	public boolean isSupportStatus(OrderItem orderItem) {
		// While completed items are shown normally, every item passes, so notification labels are
		// then filtered only by supportPlaceForLabel.
		if (!showCompleted) {
			return true;
		}
		// One set member that is editable, active and placed in a supported kitchen is enough,
		// even if the parent itself is not.
		for (OrderItem setMember : orderItem.getSetMembers()) {
			if (isEditableStatus(setMember.getProgressStatus())
					&& setMember.isActive()
					&& config.getKitchenType().supportsMode(Mode.fromPlaceType(setMember.getPlaceType()))) {
				return true;
			}
		}
		return isEditableStatus(orderItem.getProgressStatus())
				&& orderItem.isActive()
				&& config.getKitchenType().supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()));
	}

	public final void appendPizzaItem(StringBuilder builder, OrderItem orderItem, Order order) {
		// Transformed items produce nothing, so the serving group stays open for the next item.
		if (orderItem.isTransformed()) {
			return;
		}

		// Supported means this kitchen's type supports the mode mapped from the item's place type.
		// Otherwise the else branch handles it as another kitchen's item.
		if (config.getKitchenType().supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) { // supported kitchen
			// A removed item is shown only while completed items are shown normally; otherwise it
			// is dropped.
			if (!orderItem.isActive()) { // unactive - removed
				if (!showCompleted) {
					builder.append("<li class=\"pizza-item removed\">");
				}
				else {
					return;
				}
			}
			else if (isDeliveredStatus(orderItem.getProgressStatus())) { // delivered
				// A delivered item always gets a row. With showCompleted, the row also carries
				// delivered-item-hidden.
				if (!showCompleted) {
					builder.append("<li class=\" pizza-item active disabled order-delivered other-kitchen");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					builder.append("<li class=\" pizza-item active disabled order-delivered other-kitchen");
					builder.append(" delivered-item-hidden");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
			else if (isCurrentStatus(orderItem.getProgressStatus())) { // current status
				// Marks the row this kitchen acts on now, and adds blink for an alerted item.
				builder.append("<li class=\"active pizza-item");
				if (orderItem.isAlert()) {
					builder.append(" blink ");
				}
				// Weight is filled in later only for items that are weighed late and belong to an
				// unpaid order. The item is refreshed before its quantity type is read into the
				// data attributes.
				if (orderItem.isLateWeighted() && Status.paid != order.getStatus()) {
					orderItem.getItem().refresh();
					builder.append(" weighable\" data-quantity=\"");
					builder.append(formatter.format(orderItem.getQuantity()));
					builder.append("\" data-quantity_type=\"");
					builder.append(orderItem.getItem().getQuantityType());
					builder.append("\"");
				}
				else {
					// This lone quote closes the class attribute when the weighable branch has not
					// closed it.
					builder.append("\"");
				}
				builder.append(" data-id=\"");
				builder.append(orderItem.getId().toString());
				builder.append("\" data-progress_status=\"");
				builder.append(orderItem.getProgressStatus());
				builder.append("\">");
			}
			else if (isInProgressStatus(orderItem.getProgressStatus())) { // donating mode
				// Same as the current-status row, plus the order-inprogress class.
				builder.append("<li class=\"active pizza-item order-inprogress");
				if (orderItem.isAlert()) {
					builder.append(" blink ");
				}
				if (orderItem.isLateWeighted() && Status.paid != order.getStatus()) {
					orderItem.getItem().refresh();
					builder.append(" weighable\" data-quantity=\"");
					builder.append(formatter.format(orderItem.getQuantity()));
					builder.append("\" data-quantity_type=\"");
					builder.append(orderItem.getItem().getQuantityType());
					builder.append("\"");
				}
				else {
					builder.append("\"");
				}
				builder.append(" data-id=\"");
				builder.append(orderItem.getId().toString());
				builder.append("\" data-progress_status=\"");
				builder.append(orderItem.getProgressStatus());
				builder.append("\">");
			}
			else if (isDisabledStatus(orderItem.getProgressStatus())) { // donated mode
				// The visible and hidden variants differ only in the delivered-item-hidden class.
				if (!showCompleted) {
					builder.append("<li class=\" pizza-item disabled order-delivered other-kitchen");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					builder.append("<li class=\" pizza-item disabled order-delivered other-kitchen");
					builder.append(" delivered-item-hidden");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
		}
		else { // position of another kitchen
			// Removed items of other kitchens are never shown.
			if (!orderItem.isActive()) { // skipped not active
				return;
			}
			else if (isDeliveredStatus(orderItem.getProgressStatus())) { // delivered
				// Delivered items of other kitchens show only when both filters are off, with the
				// place class.
				if (!showCompleted && !showOnlySupported) {
					builder.append("<li class=\"pizza-item disabled order-delivered other-kitchen ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					return;
				}
			}
			else if (isActiveStatus(orderItem.getProgressStatus())) { //if is other kitchen active status
				// Live items of other kitchens are shown, or written as hidden when only supported
				// positions are wanted. They carry no data-id.
				if (!showOnlySupported) {
					builder.append("<li class=\"pizza-item  other-kitchen ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					builder.append("<li class=\"pizza-item  disabled order-delivered other-kitchen ");
					builder.append("delivered-item-hidden ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
			else {
				// Statuses that are neither delivered nor active get a plain other-kitchen row
				// with no status attribute.
				builder.append("<li class=\"pizza-item  other-kitchen ");
				builder.append(getPlaceCssClass(orderItem.getPlaceType()));
				builder.append("\">");
			}
		}
		// The same size literal as in appendItem decides whether the size prefixes the label.
		if (orderItem.getItemSizeName().equalsIgnoreCase("Normalny")) {
			builder.append("<div class=\"order-items-wrapper\"");
			builder.append(getItemColorStyle(orderItem));

			builder.append("<div class=\"item-name\">");
			builder.append(formatter.format(orderItem.getQuantity()));
			builder.append("x ");
			// A mixed pizza shows a fixed label resource instead of its own name; its parts are
			// listed below under their own names.
			builder.append(app.getString(R.string.pizza_split_label));
			builder.append("</div>");
			// order note
			Note itemNote = order.getOrderItemNote(orderItem);
			if (itemNote != null) {
				appendComment(builder, itemNote.getText());
			}
		}
		else {
			builder.append("<div class=\"order-items-wrapper\"");
			builder.append(getItemColorStyle(orderItem));

			builder.append("<div class=\"item-name\">");
			builder.append(formatter.format(orderItem.getQuantity()));
			builder.append("x ");
			builder.append(escapeHtml(orderItem.getItemSizeName()));
			builder.append(" ");
			builder.append(app.getString(R.string.pizza_split_label));
			builder.append("</div>");
			// order note
			Note itemNote = order.getOrderItemNote(orderItem);
			if (itemNote != null) {
				appendComment(builder, itemNote.getText());
			}
		}
		// Options of the whole pizza come before the list of its parts.
		appendItemOptions(builder, orderItem);

		// Each active part whose progress status is possible gets its name and ingredients. The
		// rules match appendIngredient, but these rows carry no colour style.
		for (OrderItem orderItemChild : orderItem.getActiveSetMembers()) {
			if (orderItemChild.isPossibleProgressStatus()) {
				builder.append("<div class=\"pizza-name\">");
				builder.append(escapeHtml(orderItemChild.getItemName()));
				builder.append("</div>");
				if (orderItemChild.getActiveOrderItemIngredients().size() > 0) {
					builder.append("<ul class=\"order-options\">");
					for (OrderItemIngredient orderItemIngredient : orderItemChild.getActiveOrderItemIngredients()) {
						if (orderItemIngredient.isReturned()) {
							builder.append("<li class=\"erased\">");
							builder.append(escapeHtml(orderItemIngredient.getIngredientName()));
							builder.append("</li>");
						}
						else if (!orderItemIngredient.isIncluded()) {
							if (orderItemIngredient.getIngredientQuantity() > 1) {
								builder.append(" <li>");
								builder.append(formatter.format(orderItemIngredient.getIngredientQuantity()));
								builder.append("x ");
								builder.append(escapeHtml(orderItemIngredient.getIngredientName()));
								builder.append("</li>");
							}
							else {
								builder.append(" <li>");
								builder.append(escapeHtml(orderItemIngredient.getIngredientName()));
								builder.append("</li>");
							}
						}
					}
					builder.append("</ul>");
				}
			}
		}

		// Closes the wrapper and the li opened by the status branch above.
		builder.append(" </div>");
		builder.append("</li>");

	}

	public final void appendPlates(StringBuilder builder, int plates) {
		// Called only when the count is above one, and it prints the number as given.
		builder.append(" <li>");
		builder.append(app.getString(R.string.customize_order_item_number_of_plates));
		builder.append(": ");
		builder.append(plates);
		builder.append("</li>");
	}

	public final void appendPortions(StringBuilder builder, int pizzaSlices) {
		// Called only when appendItemOptions decided that portions should show.
		builder.append(" <li>");
		builder.append(app.getString(R.string.customize_order_item_numer_of_portion));
		builder.append(": ");
		builder.append(pizzaSlices);
		builder.append("</li>");
	}

	/**
	 * Method - pars order item for kitchen
	 *
	 * @param builder   requested content
	 * @param orderItem specific order item
	 * @param order     user order
	 * @return whether the set containing the item should be shown
	 */
	public final boolean appendKitchenItem(StringBuilder builder, OrderItem orderItem, Order order) {
		// Returns whether this set member counts as shown, which decides whether appendOrderItem
		// keeps the whole set. Transformed items return false without writing anything.
		if (orderItem.isTransformed()) {
			return false;
		}

		boolean hasActive = false;

		if (config.getKitchenType().supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) { // supported kitchen position
			// A removed member is shown, and counts, only while completed items are shown
			// normally.
			if (!orderItem.isActive()) {
				if (!showCompleted) {
					builder.append("<li class=\"kit removed\">");
					hasActive = true;
				}
				else {
					return false;
				}
			}
			else if (isDeliveredStatus(orderItem.getProgressStatus())) { // if order item is delivered
				// When showCompleted is off, the delivered row counts as shown. When it is on, the
				// row is written hidden and does not count.
				if (!showCompleted) {
					builder.append("<li class=\"kit  active disabled order-delivered other-kitchen");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
					hasActive = true;
				}
				else {
					builder.append("<li class=\"kit active disabled order-delivered other-kitchen");
					builder.append(" delivered-item-hidden ");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
			else if (isCurrentStatus(orderItem.getProgressStatus())) { // if order item is in current status
				// Rows of the current status and the next status always count as shown.
				builder.append("<li class=\"kit active");
				if (orderItem.isAlert()) {
					builder.append(" blink ");
				}
				if (orderItem.isLateWeighted() && Status.paid != order.getStatus()) {
					orderItem.getItem().refresh();
					builder.append(" weighable\" data-quantity=\"");
					builder.append(formatter.format(orderItem.getQuantity()));
					builder.append("\" data-quantity_type=\"");
					builder.append(orderItem.getItem().getQuantityType());
					builder.append("\"");
				}
				else {
					builder.append("\"");
				}
				builder.append(" data-id=\"");
				builder.append(orderItem.getId().toString());
				builder.append("\" data-progress_status=\"");
				builder.append(orderItem.getProgressStatus());
				builder.append("\">");
				hasActive = true;
			}
			else if (isInProgressStatus(orderItem.getProgressStatus())) { // donating mode
				builder.append("<li class=\"kit active order-inprogress");
				if (orderItem.isAlert()) {
					builder.append(" blink ");
				}
				if (orderItem.isLateWeighted() && Status.paid != order.getStatus()) {
					orderItem.getItem().refresh();
					builder.append(" weighable\" data-quantity=\"");
					builder.append(formatter.format(orderItem.getQuantity()));
					builder.append("\" data-quantity_type=\"");
					builder.append(orderItem.getItem().getQuantityType());
					builder.append("\"");
				}
				else {
					builder.append("\"");
				}
				builder.append(" data-id=\"");
				builder.append(orderItem.getId().toString());
				builder.append("\" data-progress_status=\"");
				builder.append(orderItem.getProgressStatus());
				builder.append("\">");
				hasActive = true;
			}
			else if (isDisabledStatus(orderItem.getProgressStatus())) { // donated items
				// As with delivered rows, only the visible variant counts toward showing the set.
				if (!showCompleted) {
					builder.append("<li class=\"kit  disabled order-delivered other-kitchen");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
					hasActive = true;
				}
				else {
					builder.append("<li class=\"kit  disabled order-delivered other-kitchen");
					builder.append(" delivered-item-hidden ");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
			else {
				// A supported, active member whose status matches none of the checks above writes
				// no opening tag here, but still counts as shown.
				hasActive = true;

			}
		}
		else { // position of another kitchen
			// Removed members of other kitchens are dropped and do not count.
			if (!orderItem.isActive()) {
				return false; // skipped not active
			}
			else if (isDeliveredStatus(orderItem.getProgressStatus())) { // delivered
				if (!showCompleted && !showOnlySupported) {
					builder.append("<li class=\"kit disabled order-delivered other-kitchen ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
					hasActive = true;
				}
				else {
					return false;
				}
			}
			else if (isActiveStatus(orderItem.getProgressStatus())) { //if is other kitchen active status
				// A live member of another kitchen counts only when it is not hidden by
				// showOnlySupported.
				if (!showOnlySupported) {
					builder.append("<li class=\"kit other-kitchen ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
					hasActive = true;
				}
				else {
					builder.append("<li class=\"kit disabled order-delivered other-kitchen ");
					builder.append("delivered-item-hidden ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
			else {
				// Other statuses of other kitchens get a visible row that counts.
				builder.append("<li class=\"kit other-kitchen ");
				builder.append(getPlaceCssClass(orderItem.getPlaceType()));
				builder.append("\">");
				hasActive = true;
			}
		}
		// The body is written even for hidden rows, so the markup stays complete either way.
		appendItem(builder, orderItem, order, true);
		return hasActive;
	}

	/**
	 * Method load settings and parse collection of orders to html
	 *
	 * @param objects collection of orders
	 * @return specific html
	 */
	@Override
	public String makeHTML(Collection<Order> objects) {
		// The flags are re-read on every render. Completing and taken services force both off, so
		// those displays show everything.
		showCompleted = config.getKitchenType().isShowCompleted();
		showOnlySupported = config.isShowOnlySupportedPosition();
		if (config.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.completing
				|| config.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.taken) {
			showCompleted = false;
			showOnlySupported = false;
		}
		// This must be set before appendOrders, because every status predicate reads it.
		serviceType = config.getKitchenType().getServiceType();
		StringBuilder builder = new StringBuilder();
		// The config supplies the document's opening and closing markup around the order columns.
		config.startHTML(builder);
		appendOrders(builder, objects);
		config.endHTML(builder);
		return builder.toString();
	}

	public final void appendRegularItem(StringBuilder builder, OrderItem orderItem, Order order) {
		// Follows the same decision table as appendPizzaItem, without the pizza classes, and
		// returns nothing, so it has no effect on any set.
		if (orderItem.isTransformed()) {
			return;
		}
		if (config.getKitchenType().supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) { // supported kitchen
			if (!orderItem.isActive()) { // unactive - removed
				// The removed row has no data-id, so it carries no status data for the page.
				if (!showCompleted) {
					builder.append("<li class=\"order-delivered removed\">");
				}
				else {
					return;
				}
			}
			else if (isDeliveredStatus(orderItem.getProgressStatus())) { // delivered
				if (!showCompleted) {
					// The visible and hidden delivered variants differ only in
					// delivered-item-hidden.
					builder.append("<li class=\"other-kitchen active disabled order-delivered ");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					builder.append("<li class=\"other-kitchen active disabled order-delivered ");
					builder.append(" delivered-item-hidden ");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
			else if (isCurrentStatus(orderItem.getProgressStatus())) { // current status
				// The class attribute is closed by either the weighable branch or the lone quote
				// below.
				builder.append("<li class=\"active");

				if (orderItem.isAlert()) {
					builder.append(" blink ");
				}
				if (orderItem.isLateWeighted() && Status.paid != order.getStatus()) {
					orderItem.getItem().refresh();
					builder.append(" weighable\" data-quantity=\"");
					builder.append(formatter.format(orderItem.getQuantity()));
					builder.append("\" data-quantity_type=\"");
					builder.append(orderItem.getItem().getQuantityType());
					builder.append("\"");
				}
				else {
					builder.append("\"");
				}
				builder.append(" data-id=\"");
				builder.append(orderItem.getId().toString());
				builder.append("\" data-progress_status=\"");
				builder.append(orderItem.getProgressStatus());
				builder.append("\">");
			}
			else if (isInProgressStatus(orderItem.getProgressStatus())) { // donating mode
				// The next-status row adds order-inprogress to the active class.
				builder.append("<li class=\"active order-inprogress");
				if (orderItem.isAlert()) {
					builder.append(" blink ");
				}
				if (orderItem.isLateWeighted() && Status.paid != order.getStatus()) {
					orderItem.getItem().refresh();
					builder.append(" weighable\" data-quantity=\"");
					builder.append(formatter.format(orderItem.getQuantity()));
					builder.append("\" data-quantity_type=\"");
					builder.append(orderItem.getItem().getQuantityType());
					builder.append("\"");
				}
				else {
					builder.append("\"");
				}
				builder.append(" data-id=\"");
				builder.append(orderItem.getId().toString());
				builder.append("\" data-progress_status=\"");
				builder.append(orderItem.getProgressStatus());
				builder.append("\">");
			}
			else if (isDisabledStatus(orderItem.getProgressStatus())) { // donated mode
				if (!showCompleted) {
					builder.append("<li class=\"other-kitchen disabled order-delivered ");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					builder.append("<li class=\"other-kitchen disabled order-delivered ");
					builder.append(" delivered-item-hidden ");
					builder.append("\" data-id=\"");
					builder.append(orderItem.getId().toString());
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
		}
		else { // position of another kitchen
			if (!orderItem.isActive()) { // skipped not active
				return;
			}
			else if (isDeliveredStatus(orderItem.getProgressStatus())) { // delivered
				// Delivered rows of other kitchens appear only with both filters off.
				if (!showCompleted && !showOnlySupported) {
					builder.append("<li class=\"disabled order-delivered other-kitchen ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					return;
				}
			}
			else if (isActiveStatus(orderItem.getProgressStatus())) { //if is other kitchen active status
				// With showOnlySupported on, the row is still written but carries
				// delivered-item-hidden.
				if (!showOnlySupported) {
					builder.append("<li class=\" other-kitchen ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
				else {
					builder.append("<li class=\" delivered-item-hidden order-delivered other-kitchen ");
					builder.append(getPlaceCssClass(orderItem.getPlaceType()));
					builder.append("\" data-progress_status=\"");
					builder.append(orderItem.getProgressStatus());
					builder.append("\">");
				}
			}
			else {
				builder.append("<li class=\" other-kitchen ");
				builder.append(getPlaceCssClass(orderItem.getPlaceType()));
				builder.append("\">");
			}
		}
		// The false flag marks the item as not being a set member.
		appendItem(builder, orderItem, order, false);
	}

	public final void appendOrderNotes(StringBuilder builder, Order order) {
		// The order-wide note is skipped when it is null or its text is empty. The pager row
		// depends only on hasPagerNo.
		Note note = order.getOrderNote();
		if (note != null && !TextUtils.isEmpty(note.getText())) {
			builder.append(" <li class=\"order-comment\">");
			builder.append(escapeHtml(note.getText()));
			builder.append(" </li>");
		}
		if (order.hasPagerNo()) {
			builder.append(" <li class=\"order-pager\">");
			builder.append(order.getPagerNo());
			builder.append(" </li>");
		}
	}

	public final void appendServingGroup(StringBuilder builder, boolean isFirst, int servingOrder, boolean notified) {
		// Closes the previous group unless this is the first one, so each call leaves exactly one
		// group open.
		if (!isFirst) {
			builder.append(" </ul>");
			builder.append("</li>");
		}
		builder.append("<li class=\"serv-order");

		// The with-time class marks a group that starts with a notified-at label.
		if (notified) {
			builder.append(" with-time");
		}
		// data-count holds the serving order number of the group.
		builder.append("\" data-count=\"");
		builder.append(servingOrder);
		builder.append("\">");
		builder.append("<ul class=\"order-items\">");
	}

	public final void closeServingGroup(StringBuilder builder) {
		// Closes the last open group; getView calls it only when at least one group was opened.
		builder.append(" </ul>");
		builder.append("</li>");
	}

	public final void appendTableName(StringBuilder builder, Order order) {
		// Only table orders get a row. A room code is preferred over a room name, and a table name
		// over the table number. For example, room code "A", no table name and table 5 give "A -
		// 5". With neither a room code nor a room name, nothing is written.
		if (order.getTarget() == Target.table) {
			if (!TextUtils.isEmpty(order.getRoomCode()) && !TextUtils.isEmpty(order.getTableName())) {
				builder.append(" <li class=\"table-name\">");
				builder.append(escapeHtml(String.format(Locale.getDefault(), "%s - %s", order.getRoomCode(), order.getTableName())));
				builder.append(" </li>");
			}
			else if (!TextUtils.isEmpty(order.getRoomCode())) {
				builder.append(" <li class=\"table-name\">");
				builder.append(escapeHtml(String.format(Locale.getDefault(), "%s - %d", order.getRoomCode(), order.getTableNo())));
				builder.append(" </li>");
			}
			else if (!TextUtils.isEmpty(order.getRoomName()) && !TextUtils.isEmpty(order.getTableName())) {
				builder.append(" <li class=\"table-name\">");
				builder.append(escapeHtml(String.format(Locale.getDefault(), "%s - %s", order.getRoomName(), order.getTableName())));
				builder.append(" </li>");
			}
			else if (!TextUtils.isEmpty(order.getRoomName())) {
				builder.append(" <li class=\"table-name\">");
				builder.append(escapeHtml(String.format(Locale.getDefault(), "%s - %d", order.getRoomName(), order.getTableNo())));
				builder.append(" </li>");
			}
		}
	}

	public final void appendOrders(StringBuilder builder, Collection objects) {
		// Every element must be an Order, or the cast throws. Null, inactive, id-less and
		// item-less orders are skipped.
		for (Object object : objects) {
			Order order = (Order) object;

			if (order != null && order.isActive() && !order.getOrderItems(true).isEmpty() && order.getId() != null) {
				builder.append(getView(order));
			}
		}
	}

	public boolean supportPlaceForLabel(OrderItem orderItem) {
		// Like isSupportStatus, but it asks for a possible progress status rather than an editable
		// one, and showCompleted does not bypass it.
		for (OrderItem setMember : orderItem.getSetMembers()) {
			if (setMember.isPossibleProgressStatus() && setMember.isActive() && config.getKitchenType().supportsMode(Mode.fromPlaceType(setMember.getPlaceType()))) {
				return true;
			}
		}
		return orderItem.isPossibleProgressStatus() && orderItem.isActive() && config.getKitchenType().supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()));
	}

	/**
	 * placeType must be non-null. Types not listed here, such as none, give an empty class.
	 */
	public final String getPlaceCssClass(PlaceType placeType) {
		if (placeType.equals(PlaceType.bar)) {
			return "bar";
		}
		else if (placeType.equals(PlaceType.cold_kitchen)) {
			return "cold";
		}
		else if (placeType.equals(PlaceType.hot_kitchen)) {
			return "hot";
		}
		else if (placeType.equals(PlaceType.confectionery)) {
			return "patisserie";
		}
		else if (placeType.equals(PlaceType.ice_cream_stand)) {
			return "icecream";
		}
		else if (placeType.equals(PlaceType.bar2)) {
			return "bar2";
		}
		else if (placeType.equals(PlaceType.hot_kitchen2)) {
			return "hot2";
		}
		else if (placeType.equals(PlaceType.pizza)) {
			return "pizza";
		}
		else if (placeType.equals(PlaceType.stock)) {
			return "stock";
		}
		else {
			return "";
		}
	}

	public final String getTargetIcon(Order order) {
		Target target = order.getTarget();
		// Summary columns get a bare icon. Table orders add the table number after the icon, and
		// any target not listed falls back to the no-table icon.
		if (isSummary) {
			return "<i class=\"icon\"></i>";
		} else {
			if (target.equals(Target.table)) {
				return "<i class=\"icon icon-table\"></i>" + order.getTableNo();
			} else if (target.equals(Target.delivery)) {
				return "<i class=\"icon icon-delivery\"></i>";
			} else if (target.equals(Target.takeout)) {
				return "<i class=\"icon icon-takeaway\"></i>";
			} else if (target.equals(Target.reservation)) {
				return "<i class=\"icon icon-reservation\"></i>";
			} else if (target.equals(Target.long_term)) {
				return "<i class=\"icon icon-long-term\"></i>";
			} else if (target.equals(Target.catering)) {
				return "<i class=\"icon icon-catering\"></i>";
			} else if (target.equals(Target.preorder)) {
				return "<i class=\"icon icon-preorder\"></i>";
			} else {
				return "<i class=\"icon icon-no-table\"></i>";
			}}
	}

	public final String getAddressDetails(Order order) {
		StringBuilder builder = new StringBuilder();
		// Only a delivery recipient or a catering record with a full street adds a line; otherwise
		// the result is empty.
		if (order.getTarget() == Target.delivery && order.getOrderRecipient() != null && order.getOrderRecipient().hasFullStreet()) {
			builder.append("<div class=\"order-details\"><span class=\"order-target\"><i class=\"icon icon-target\"></i>");
			builder.append(escapeHtml(order.getOrderRecipient().getStreetAndCity()));
			builder.append("</span></div>");
		}
		else if (order.getTarget() == Target.catering && order.getOrderCatering() != null && order.getOrderCatering().hasFullStreet()) {
			builder.append("<div class=\"order-details\"><span class=\"order-target\"><i class=\"icon icon-target\"></i>");
			builder.append(escapeHtml(order.getOrderCatering().getStreetAndCity()));
			builder.append("</span></div>");
		}
		return builder.toString();
	}

	public final String getTimerAttributes(Order order) {
		// data-start is the predicted time if set, otherwise the creation time, in epoch
		// milliseconds. The preference changes only data-created. For predicted 1000 and created
		// 500, sorting by creation gives start 1000 and created 500; otherwise it gives start 1000
		// and created 1000.
		if (PBLPreferencesUtils.isKitchenSortByCreatedAt()) {
			if (order.getPredictedAt() != null) {
				TimeTicker.Mode mode = PBOpenOrdersUtils.getTickerMode(order.getPredictionType());
				// This branch also reads the creation time, so createdAt must be non-null whenever
				// a prediction exists.
				return " data-start=\"" + order.getPredictedAt().getTime() + "\" data-mode=\"" + mode.toString() + "\" data-created=\"" + order.getCreatedAt().getTime() + "\" ";
			}
			else if (order.getCreatedAt() != null) {
				return " data-start=\"" + order.getCreatedAt().getTime() + "\" data-mode=\"" + PBOpenOrdersUtils.getTickerMode(order.getPredictionType()).toString() + "\" data-created=\"" + order.getCreatedAt()
						.getTime() + "\" ";
			}
			else {
				// With neither time, only a space is returned, so the span carries no timer data.
				return " ";
			}
		}
		else {
			if (order.getPredictedAt() != null) {
				TimeTicker.Mode mode = PBOpenOrdersUtils.getTickerMode(order.getPredictionType());
				return " data-start=\"" + order.getPredictedAt().getTime() + "\" data-mode=\"" + mode.toString() + "\" data-created=\"" + order.getPredictedAt().getTime() + "\" ";
			}
			else if (order.getCreatedAt() != null) {
				return " data-start=\"" + order.getCreatedAt().getTime() + "\" data-mode=\"" + PBOpenOrdersUtils.getTickerMode(order.getPredictionType()).toString() + "\" data-created=\"" + order
						.getCreatedAt().getTime() + "\" ";
			}
			return " ";
		}
	}

	public final String getElapsedTime(Order order) {
		// Only taken orders with a positive kitchen duration show a measured time; every other
		// order starts from the fixed zero text.
		if (ProgressStatus.taken == order.getProgressStatus() && order.getDurationKitchen() > 0) {
			return TimeTicker.formatElapsedTime(order.getDurationKitchen(), app);
		}
		else {
			return "00:00:00";
		}
	}

	public final boolean isCurrentStatus(ProgressStatus status) {
		// A null status is never treated as current.
		if (status == null) {
			return false;
		}
		// Gives the status this service works on now. A taken service treats every non-null status
		// as current, so its rows never reach the later branches.
		if (serviceType == KitchenType.KitchenServiceType.preparing || serviceType == KitchenType.KitchenServiceType.put_off) {

			return status == ProgressStatus.enqueued;

		}
		else if (serviceType == KitchenType.KitchenServiceType.completing) {
			return status == ProgressStatus.completed;
		}
		else if (serviceType == KitchenType.KitchenServiceType.enqueued) {
			return status == ProgressStatus.enqueued;
		}
		else if (serviceType == KitchenType.KitchenServiceType.in_progress) {
			return status == ProgressStatus.in_progress;
		}
		else if (serviceType == KitchenType.KitchenServiceType.taken) {
			return true;
		}
		return false;
	}

	public final boolean isDeliveredStatus(ProgressStatus status) {
		// A null status never counts as delivered.
		if (status == null) {
			return false;
		}

		// Covers statuses already past this service's step. A taken service has none, so it
		// returns false there.
		if (serviceType == KitchenType.KitchenServiceType.preparing || serviceType == KitchenType.KitchenServiceType.put_off || serviceType == KitchenType.KitchenServiceType.in_progress) {

			return (status == ProgressStatus.completed || status == ProgressStatus.on_the_way || status == ProgressStatus.taken);

		}
		else if (serviceType == KitchenType.KitchenServiceType.completing) {
			return status == ProgressStatus.taken;
		}
		else if (serviceType == KitchenType.KitchenServiceType.enqueued) {
			return (status == ProgressStatus.in_progress || status == ProgressStatus.completed || status == ProgressStatus.on_the_way || status == ProgressStatus.taken);

		}

		return false;
	}

	/**
	 * Method - parse user order to html
	 *
	 * @param order user order
	 * @return html
	 */
	@Override
	public StringBuilder getView(Order order) {
		// Read from the application's kitchen type on every call, so every order column uses the
		// current setting.
		showNotification = app.getKitchenType() != null && app.getKitchenType().isShowNotification();
		StringBuilder builder = new StringBuilder();
		appendOrderHeader(builder, order);
		appendTableName(builder, order);
		appendOrderNotes(builder, order);
		// Tracks the serving order and notified time seen last, and whether a group or a notified
		// time has appeared yet in this order.
		int lastServingOrder = 0;
		long lastNotifiedAt = 0;
		boolean firstOrderItem = true;
		boolean firstNotified = true;
		for (OrderItem orderItem : order.getOrderItems()) {
			// Only sets, mixed pizzas and placed items with a possible progress status get rows.
			if ((orderItem.isSet() || orderItem.isMixedPizza() || orderItem.getPlace() != PlaceType.none) && orderItem.isPossibleProgressStatus()) {
				// A label is considered only outside summary mode, for preparing, enqueued and
				// in_progress services. The item's notified time must be set and differ from the
				// last labelled one, and both support checks must pass.
				boolean notify = showNotification && !isSummary
						&& (config.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.preparing
						|| config.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.enqueued
						|| config.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.in_progress)
						&& orderItem.getKitchenNotifiedAt() != null
						&& lastNotifiedAt != orderItem.getKitchenNotifiedAt().getTime()
						&& supportPlaceForLabel(orderItem)
						&& isSupportStatus(orderItem);
				// A new group starts whenever the serving order changes. Interleaved serving
				// orders such as 1, 1, 2, 1 therefore make three groups.
				if (lastServingOrder != orderItem.getServingOrder() || firstOrderItem) {
					// with-time is requested only when a label will really be printed, meaning
					// notify is true and this is not the first notified time.
					appendServingGroup(builder, firstOrderItem, orderItem.getServingOrder(), notify && !firstNotified);
					lastServingOrder = orderItem.getServingOrder();
					firstOrderItem = false;
				}
				if (notify) {
					lastNotifiedAt = orderItem.getKitchenNotifiedAt().getTime();
					// The first notified time is recorded but not printed. For times 10:00, 10:00
					// and 10:05, the second is skipped as equal and only 10:05 gets a label.
					if (!firstNotified) {
						appendNotifiedAt(builder, orderItem.getKitchenNotifiedAt());
					}
					else {
						firstNotified = false;
					}
				}
				// The label, if any, goes before the item it belongs to, inside the current group.
				appendOrderItem(builder, orderItem, order);
			}
		}
		// Closes the last group only if the loop opened one.
		if (!firstOrderItem) {
			closeServingGroup(builder);
		}
		// The footer also closes the column opened in appendOrderHeader.
		appendFooter(builder);
		return builder;
	}
}
