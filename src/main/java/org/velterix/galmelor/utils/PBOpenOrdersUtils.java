/*
 * Fills the widgets of one open-order tile from either a cart or an order, and supplies the
 * lookups both fill methods share. createCartSingleView and createOpenOrderSingleView set text,
 * visibility, colors and drawables on views the caller passes in. The class holds no state beyond
 * the three shared date formats. Most views are set in both branches, shown or hidden, so no value
 * from an earlier fill is left behind. The status, target, source and ticker helpers map enum
 * values to resource ids, colors, strings or modes, and most of them give a default for null or
 * unlisted values.
 */
package org.velterix.galmelor.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.OrderState;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnOpenOrderViewListener;
import org.velterix.galmelor.views.TimeTicker;

public class PBOpenOrdersUtils {

	/**
	 * Shared formatters, built once with the device locale when the class loads. DATE_FORMAT_TIME
	 * is used for entries from today, DATE_FORMAT_DATE for older ones, and
	 * DATE_FORMAT_PREDICTED_AT for an order's predicted time.
	 */
	public final static SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	public final static SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
	public final static SimpleDateFormat DATE_FORMAT_PREDICTED_AT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

	/**
	 * Fills the tile for a cart. Pager number, collective flag, client info and kitchen note are
	 * always hidden for carts, and the transaction id is made INVISIBLE so it still takes its
	 * space. actionView may be null; then the status text alone shows whether the cart awaits
	 * acceptance, and actionHeaderView is not touched.
	 */
	public static void createCartSingleView(GalmelorApplication app, OnOpenOrderViewListener provider, Cart order, TextView noteView,
	        TextView recipientView, TextView invoiceClientView, TextView predictedMinutes, TextView clientInfoView, TextView collectiveView,
	        TextView pagerNoView, View actionView, View actionHeaderView, TextView directUser, TextView totalPriceValue, TextView transactionId,
	        TextView secondaryNo, TextView higlightsView, TextView dateTextView, TextView statusTextView, TextView targetIcon,
	        TextView targetLabelView, TextView visibleTableNo, TextView visibleTableNoValue, LinearLayout visibleTableNoLayout,
	        View visibleFooter, TextView sourceTextView, LinearLayout kitchenNoteLayout, TextView kitchenNoteValue, RelativeLayout predictedMinutesLayout,
	        View freshLine) {
		sourceTextView.setText(getSourceName(order.getSource(), app));
		sourceTextView.setTextColor(getSourceColor(app, order.getSource()));
		// Two decimals in the device locale, so 12.5 becomes "12.50", or "12,50" where the decimal
		// separator is a comma.
		totalPriceValue.setText(String.format(Locale.getDefault(), "%.2f", order.getGrossPriceTotalWithDiscount()));
		String note = order.getNote();
		if (note != null && !note.isEmpty()) {
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(note);
		} else {
			noteView.setVisibility(View.GONE);
		}

		pagerNoView.setVisibility(View.GONE);
		collectiveView.setVisibility(View.GONE);

		higlightsView.setText(order.getHiglights());

		transactionId.setVisibility(View.INVISIBLE);
		// For example, 12345 shows as 345 and 12005 as 5, because the remainder is printed without
		// padding.
		if (order.getCartNo() != null) {
			secondaryNo.setVisibility(View.VISIBLE);
			// only the last three digits of the cart number are shown
			secondaryNo.setText(String.valueOf(order.getCartNo() % 1000));
		} else {
			secondaryNo.setVisibility(View.GONE);
		}
		// The time shown is the checkout time, else the last update, else creation; createdAt must
		// be set when neither of the others is.
		long timeMs;
		if (order.getCheckoutedAt() != null) {
			timeMs = order.getCheckoutedAt().getTime();
		} else {
			Date updatedAt = order.getUpdatedAt() != null ? order.getUpdatedAt() : order.getCreatedAt();
			timeMs = updatedAt.getTime();
		}
		boolean isToday = DateUtils.isToday(timeMs);
		// Today's entries show only the time, such as 14:05:09, at size 25; older ones also show
		// day and month, at size 16.
		String time = (isToday ? DATE_FORMAT_TIME : DATE_FORMAT_DATE).format(timeMs);
		dateTextView.setText(time);
		dateTextView.setTextSize(isToday ? 25 : 16);

		// Carts always get the same stripe that setBackground uses for DIRECT orders.
		freshLine.setBackgroundResource(R.drawable.gridview_recent_order_background_emenu);

		// A cart with no print target is treated as without_table, and a missing table becomes
		// number 0; for carts the icon is always drawn in its small enabled form.
		Target target = order.getTargetToPrint() != null ? order.getTargetToPrint() : Target.without_table;
		int tableNo = order.getTable() != null ? order.getTable().getNumber() : 0;
		String roomCode = order.getRoom() != null ? order.getRoom().getCode() : null;
		getTargetIcon(target, tableNo, roomCode, visibleTableNo, visibleTableNoValue, visibleTableNoLayout, targetIcon, true);

		// The recipient line is hidden when there is no delivery address or its street-and-phone
		// text is null or empty.
		if (order.getDeliveryAddress() != null) {
			CartClient orderClient = order.getDeliveryAddress();
			String recipientStreetaAndPhone = orderClient.getStreetAndPhone();
			if (recipientStreetaAndPhone != null && !recipientStreetaAndPhone.isEmpty()) {
				recipientView.setText(recipientStreetaAndPhone);
				recipientView.setVisibility(View.VISIBLE);
			} else {
				recipientView.setVisibility(View.GONE);
			}
		} else {
			recipientView.setVisibility(View.GONE);
		}

		if (order.getInvoiceClient() != null) {
			CartClient orderInvoice = order.getInvoiceClient();
			String invoiceName = orderInvoice.getName();
			if (invoiceName != null && !invoiceName.isEmpty()) {
				invoiceClientView.setText(invoiceName);
				invoiceClientView.setVisibility(View.VISIBLE);
			} else {
				invoiceClientView.setVisibility(View.GONE);
			}
		} else {
			invoiceClientView.setVisibility(View.GONE);
		}

		// Visibility depends on having a requested or a checkout time, but the text itself comes
		// from getCartRequestedAtText.
		Date predictedAt = order.getRequestedAt();
		if (predictedAt == null) {
			predictedAt = order.getCheckoutedAt();
		}
		if (predictedAt != null) {
			predictedMinutes.setText(PBExtensionsUtils.getCartRequestedAtText(order, app));
			predictedMinutes.setVisibility(View.VISIBLE);
		} else {
			predictedMinutes.setVisibility(View.GONE);
		}

		clientInfoView.setVisibility(View.GONE);

		// INVISIBLE rather than GONE keeps the avatar's space in the layout.
		if (order.getDirectUser() == null) {
			directUser.setVisibility(View.INVISIBLE);
		} else {
			directUser.setVisibility(View.VISIBLE);
			User user = order.getDirectUser();
			directUser.setText(PBLUtils.getUserFullName(user));
			// The view's tag records whose avatar it already shows, so the image is loaded again
			// only when the user id changes.
			if (!user.getId().equals(directUser.getTag())) {
				PBDisplayUtils.displayRoundedDrawable(user.getImageMediumPath(), directUser, app);
				directUser.setTag(user.getId());
			}
		}

		kitchenNoteLayout.setVisibility(View.GONE);

		// Only layouts with an action view get the white label with the checked icon.
		if (actionView != null) {
			statusTextView.setTextColor(ContextCompat.getColor(app, R.color.white));
			statusTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(app, R.drawable.open_orders_source_checked), null, null, null);
		}
		// A pending cart offers acceptance: with an action view, its accept background is shown;
		// otherwise the label itself is shown in blue without an icon. Any other cart blanks the
		// label and hides the action views, clearing their background with resource 0.
		if (order.getStatus() == CartStatus.pending) {
			statusTextView.setText(R.string.cart_accept);
			if (actionView != null) {
				actionView.setBackgroundResource(R.drawable.gridview_recent_cart_accept_background);
				actionView.setVisibility(View.VISIBLE);
			} else {
				statusTextView.setVisibility(View.VISIBLE);
				statusTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				statusTextView.setTextColor(ContextCompat.getColor(app, R.color.bistro_main_blue));
			}
		} else {
			statusTextView.setText("");
			if (actionView != null) {
				actionHeaderView.setVisibility(View.GONE);
				actionView.setVisibility(View.GONE);
				actionView.setBackgroundResource(0);
			} else {
				statusTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the tile for an order. Unlike the cart path, it asks the provider for the my-orders
	 * filter, the current order and the alert setting, and it shows the pager number, collective
	 * flag, client info, transaction id and kitchen note when they are present. A non-null
	 * actionView selects small status icons, an enlarged date and a status background on the
	 * action view. A null actionView selects an upper-cased, colored status text instead.
	 */
	public static void createOpenOrderSingleView(GalmelorApplication app, final OnOpenOrderViewListener provider, Order order, TextView noteView,
	        TextView recipientView, TextView invoiceView, TextView predictedMinutes, TextView clientInfoView, TextView collectiveView, TextView pagerNoView,
	        View actionView, View actionHeaderView, TextView directUser, TextView totalPriceValue, TextView transactionIdView, TextView secondaryOrderNoView,
	        TextView higlightsView, TextView dateTextView, TextView statusTextView, TextView targetIcon, TextView targetLabelView, TextView visibleTableNo,
	        TextView visibleTableNoValue, LinearLayout visibleTableNoLayout, View visibleFooter, TextView sourceTextView, LinearLayout kitchenNoteLayout,
	        TextView kitchenNoteValue, RelativeLayout predictedMinutesLayout, View freshLine) {
		// The author avatar is hidden in the "my orders" view for the current user's own order,
		// and when the order has no author. In every other case it stays visible.
		if (!provider.areAllOrdersShown() && provider.isMyOrder(order)) {
			directUser.setVisibility(View.INVISIBLE);
		} else {
			directUser.setVisibility(order.getUser() != null ? View.VISIBLE : View.INVISIBLE);
			if (order.getUser() != null) {
				directUser.setText(PBLUtils.getUserFullName(order.getUser()));
				if (!order.getUser().getId().equals(directUser.getTag())) {
					PBDisplayUtils.displayRoundedDrawable(order.getUser().getImageMediumPath(), directUser, app);
					directUser.setTag(order.getUser().getId());
				}
			}
		}
		transactionIdView.setVisibility(View.VISIBLE);
		// Formatted with the default locale, so 7 becomes "7.00" or "7,00" depending on the
		// device.
		totalPriceValue.setText(String.format("%.2f", order.getGrossPriceTotal()));

		Note orderNote = order.getOrderNote();
		if (orderNote != null) {
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(orderNote.getText());
		} else {
			noteView.setVisibility(View.GONE);
		}

		collectiveView.setVisibility(order.isCollective() ? View.VISIBLE : View.GONE);

		// Client info is shown only when getClientInfo yields text; a null result also clears any
		// earlier text.
		if (order.getOrderClient() != null) {
			clientInfoView.setVisibility(View.VISIBLE);
			String clientNameAndPhone = PBLUtils.getClientInfo(order.getOrderClient(), app);
			if (clientNameAndPhone != null) {
				clientInfoView.setText(clientNameAndPhone);
			} else {
				clientInfoView.setText("");
				clientInfoView.setVisibility(View.GONE);
			}
		} else {
			clientInfoView.setVisibility(View.GONE);
		}

		if (order.getOrderRecipient() != null) {
			OrderClient orderClient = order.getOrderRecipient();
			String recipientStreetAndCity = orderClient.getStreetAndCity();
			if (recipientStreetAndCity != null && !recipientStreetAndCity.isEmpty()) {
				recipientView.setText(recipientStreetAndCity);
				recipientView.setVisibility(View.VISIBLE);
			} else {
				recipientView.setVisibility(View.GONE);
			}
		} else {
			recipientView.setVisibility(View.GONE);
		}

		if (order.getOrderInvoice() != null) {
			OrderClient orderInvoice = order.getOrderInvoice();
			String invoiceName = orderInvoice.getName();
			if (invoiceName != null && !invoiceName.isEmpty()) {
				invoiceView.setText(invoiceName);
				invoiceView.setVisibility(View.VISIBLE);
			} else {
				invoiceView.setVisibility(View.GONE);
			}
		} else {
			invoiceView.setVisibility(View.GONE);
		}

		if (order.hasPagerNo()) {
			pagerNoView.setVisibility(View.VISIBLE);
			pagerNoView.setText(String.valueOf(order.getPagerNo()));
		} else {
			pagerNoView.setVisibility(View.GONE);
		}

		// Both a predicted time and a prediction type are needed; the time is then shown as a full
		// date with hours and minutes.
		Date predictedAt = order.getPredictedAt();
		if (predictedAt != null && order.getPredictionType() != null) {
			predictedMinutes.setText(DATE_FORMAT_PREDICTED_AT.format(predictedAt));
			predictedMinutes.setVisibility(View.VISIBLE);
		} else {
			predictedMinutes.setVisibility(View.GONE);
		}

		// Highlights get fewer lines when the note and client rows are shown, and one line more on
		// the user's own orders. For example, another user's order with a note but no client gets
		// 3 lines, and the same order placed by the current user gets 4.
		int higlightsMaxLines;
		if (!provider.isMyOrder(order)) {
			if (orderNote != null && order.getOrderClient() != null)
				higlightsMaxLines = 1;
			else if (orderNote == null && order.getOrderClient() == null)
				higlightsMaxLines = 5;
			else
				higlightsMaxLines = 3;
		} else {
			if (orderNote != null && order.getOrderClient() != null)
				higlightsMaxLines = 2;
			else if (orderNote == null && order.getOrderClient() == null)
				higlightsMaxLines = 6;
			else
				higlightsMaxLines = 4;
		}

		// createdAt must be set, since it drives both the today check and the date text.
		boolean isToday = DateUtils.isToday(order.getCreatedAt().getTime());

		transactionIdView.setText(order.getTransactionId(app));
		// Values of -1 or below mean there is no secondary number; 0 is still shown.
		int soNumber = order.getSecondaryOrderNo();
		if (soNumber > -1) {
			secondaryOrderNoView.setVisibility(View.VISIBLE);
			secondaryOrderNoView.setText(String.valueOf(soNumber));
		} else {
			secondaryOrderNoView.setVisibility(View.GONE);
		}
		dateTextView.setText((isToday ? DATE_FORMAT_TIME : DATE_FORMAT_DATE).format(order.getCreatedAt()));
		// Only the action-view layout resizes the date; the other layout keeps the size it already
		// has.
		if (actionView != null) {
			dateTextView.setTextSize(isToday ? 25 : 16);
		}

		higlightsView.setMaxLines(higlightsMaxLines);
		higlightsView.setText(order.getHiglights());

		// The stripe is recolored only when the provider has a current order; otherwise it keeps
		// the background it already had.
		if (freshLine != null) {
			if (provider.getCurrentOrder() != null) {
				OrderState orderState = order.getOrderState(provider.getCurrentOrder());
				setBackground(orderState, freshLine);
			}
		}

		// Label text is white for hold and completed and dimmed for every other status, null
		// included.
		if (order.getProgressStatus() != ProgressStatus.hold && order.getProgressStatus() != ProgressStatus.completed) {
			statusTextView.setTextColor(ContextCompat.getColor(app, R.color.category_text_off));
		} else {
			statusTextView.setTextColor(ContextCompat.getColor(app, R.color.white));
		}
		statusTextView.setCompoundDrawablesWithIntrinsicBounds(
		        ContextCompat.getDrawable(app, actionView != null ? getProgressStatusIconSmall(order.getProgressStatus()) : getProgressStatusIconForTM(order.getProgressStatus())),
		        null, null, null);

		// The small enabled target icon is used only when there is an action view.
		getTargetIcon(order.getTarget(), order.getTableNo(), order.getRoomCode(), visibleTableNo, visibleTableNoValue, visibleTableNoLayout, targetIcon, actionView != null);

		sourceTextView.setText(getSourceName(order.getSource(), app));
		sourceTextView.setTextColor(getSourceColor(app, order.getSource()));

		// The action-view layout sets the status by string id and recolors the action view. The
		// other layout upper-cases the text in the default locale and colors it through
		// getStatusTextColor.
		if (actionView != null) {
			statusTextView.setText(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()));

			actionView.setBackgroundResource(getStatusBackground(order.getProgressStatus(), false));
		} else {
			statusTextView.setVisibility(View.VISIBLE);
			statusTextView.setText(app.getString(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus())).toUpperCase());
			statusTextView.setTextColor(ContextCompat.getColor(app, getStatusTextColor(order.getProgressStatus())));
		}
		// The kitchen note needs three things: a note to show, the kitchen module enabled at the
		// current location, and either an open order or a progress other than taken. A note tied
		// to an order item gets the green alert background. A note without one stays visible only
		// when the provider wants red alerts, and then keeps its existing background.
		if ((order.getProgressStatus() != ProgressStatus.taken || order.getStatus() == Status.open) && order.isNoteToShow() &&
		        PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, provider.getApp().getCurrentLocation())) {
			kitchenNoteLayout.setVisibility(View.VISIBLE);
			kitchenNoteValue.setText(order.getKitchenUnnotifiedNote().getPreparedString());
			kitchenNoteLayout.setTag(order);
			if (order.getKitchenUnnotifiedNote().getOrderItem() != null) {
				kitchenNoteLayout.setBackgroundResource(R.drawable.shape_alert_green_bg);
			} else if (!provider.shouldShowAlertsRed()) {
				kitchenNoteLayout.setVisibility(View.GONE);
			}
		} else {
			kitchenNoteLayout.setVisibility(View.GONE);
		}

		// createCartSingleView hides these views for non-pending carts, so they are shown again
		// here when the same views are passed in.
		if (actionView != null) {
			if (actionView.getVisibility() == View.GONE) {
				actionView.setVisibility(View.VISIBLE);
			}
			actionHeaderView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null and every status except hold and completed map to the plain bottom background.
	 */
	public static int getStatusBackground(ProgressStatus status, boolean isMeshScreen) {
		if (status == null)
			return R.drawable.gridview_recent_order_background_temp_bottom;
		switch (status) {
		case hold:
			return R.drawable.gridview_recent_order_background_status_hold;
		case completed:
			return R.drawable.gridview_recent_order_background_status_completed;
		default:
			return R.drawable.gridview_recent_order_background_temp_bottom;
		}
	}

	/**
	 * Null maps to white, unlike the other unlisted statuses, which map to blue.
	 */
	public static int getStatusTextColor(ProgressStatus status) {
		if (status == null)
			return R.color.white;
		switch (status) {
		case hold:
			return R.color.order_status_color_hold;
		case completed:
			return R.color.order_status_color_completed;
		default:
			return R.color.bistro_main_blue;
		}
	}

	/**
	 * A table target shows the number and the lowercase room code and hides the icon; for example,
	 * table 12 with room code "A" shows 12 and "a", and a table number of 0 still prints "0". Any
	 * other target hides the number block and places its icon on the right of targetIcon. The icon
	 * is enabled-small or disabled, depending on isSmallGridOrder.
	 */
	public static void getTargetIcon(Target target, int tableNo, String roomCode,
	        TextView visibleTableNo, TextView visibleTableNoValue, LinearLayout visibleTableNoLayout,
	        TextView targetIcon, boolean isSmallGridOrder) {
		if (target == Target.table) {

			visibleTableNoLayout.setVisibility(View.VISIBLE);
			targetIcon.setVisibility(View.GONE);
			if (roomCode != null) {
				visibleTableNoValue.setText(roomCode.toLowerCase());
			} else {
				visibleTableNoValue.setText("");
			}
			visibleTableNo.setText(Integer.toString(tableNo));

		} else {
			visibleTableNoLayout.setVisibility(View.GONE);
			targetIcon.setVisibility(View.VISIBLE);
			targetIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0,
			        isSmallGridOrder ? PBExtensionsUtils.getTargetIconEnabledSmall(target) : PBExtensionsUtils.getTargetIconDisabled(target), 0);
		}
	}

	/**
	 * Null and any type other than countdown and fixed fall back to COUNT_UP.
	 */
	public static TimeTicker.Mode getTickerMode(PredictionType setting) {
		if (setting == null) {
			return TimeTicker.Mode.COUNT_UP;
		}
		switch (setting) {
		case countdown:
			return TimeTicker.Mode.COUNT_DOWN_NEGATIVE;
		case fixed:
			return TimeTicker.Mode.COUNT_DOWN;
		default:
			return TimeTicker.Mode.COUNT_UP;
		}
	}

	/**
	 * orderState must not be null, since switching on a null enum throws NullPointerException.
	 * CLOSED uses the closed drawable on a LinearLayout and plain white on any other view.
	 */
	public static void setBackground(OrderState orderState, View freshLine) {
		int backgroundId = -1;
		switch (orderState) {
		case OPEN:
			backgroundId = R.drawable.gridview_recent_order_background_open;
			break;
		case CURRENT:
			backgroundId = R.drawable.gridview_recent_order_background_current;
			break;
		case CLOSED:
			backgroundId = (freshLine instanceof LinearLayout) ? R.drawable.gridview_recent_order_background_closed : R.color.white;
			break;
		case DIRECT:
			backgroundId = R.drawable.gridview_recent_order_background_emenu;
			break;
		}
		freshLine.setBackgroundResource(backgroundId);
	}

	/**
	 * Null and any unlisted status share the disabled created icon. Hold and completed are the
	 * only enabled variants, and on_the_way uses a dark gray one.
	 */
	public static int getProgressStatusIconSmall(ProgressStatus status) {
		if (status == null) {
			return R.drawable.progress_status_created_disabled_small;
		}
		switch (status) {
		case hold:
			return R.drawable.progress_status_hold_enabled_small;
		case taken:
			return R.drawable.progress_status_taken_disabled_small;
		case completed:
			return R.drawable.progress_status_completed_enabled_small;
		case enqueued:
			return R.drawable.progress_status_enqueued_disabled_small;
		case in_progress:
			return R.drawable.progress_status_inprogress_disabled_small;
		case paid:
			return R.drawable.progress_status_paid_disabled_small;
		case on_the_way:
			return R.drawable.progress_status_on_the_way_dark_gray_small;
		case rejected:
			return R.drawable.rejected_disabled_small;
		default:
			return R.drawable.progress_status_created_disabled_small;
		}
	}

	/**
	 * paid has no case here and falls back to the created icon, as null does.
	 */
	public static int getProgressStatusIconForTM(ProgressStatus status) {
		if (status == null) {
			return R.drawable.progress_status_tm_created;
		}
		switch (status) {
		case hold:
			return R.drawable.progress_status_tm_hold;
		case taken:
			return R.drawable.progress_status_tm_taken;
		case completed:
			return R.drawable.progress_status_tm_completed;
		case enqueued:
			return R.drawable.progress_status_tm_enqueued;
		case in_progress:
			return R.drawable.progress_status_tm_in_progress;
		case on_the_way:
			return R.drawable.progress_status_tm_on_the_way;
		case rejected:
			return R.drawable.progress_status_tm_rejected;
		default:
			return R.drawable.progress_status_tm_created;
		}
	}

	/**
	 * Two groups of sources get the direct or the emenu color. Null and any other source return 0,
	 * which as a color int is fully transparent.
	 */
	public static int getSourceColor(Context c, PushableAbstractBean.Source source) {
		if (PushableAbstractBean.Source.direct == source || PushableAbstractBean.Source.delivery == source
		        || PushableAbstractBean.Source.restaumatic == source || PushableAbstractBean.Source.ubereats == source
		        || PushableAbstractBean.Source.deployed == source || PushableAbstractBean.Source.direct_web == source
		        || PushableAbstractBean.Source.upmenu == source || PushableAbstractBean.Source.glovo == source
		        || PushableAbstractBean.Source.takeaway == source || PushableAbstractBean.Source.wolt == source
		        || PushableAbstractBean.Source.bolt == source || PushableAbstractBean.Source.restimo == source
		        || PushableAbstractBean.Source.test == source) {
			return ContextCompat.getColor(c, R.color.open_order_source_direct);
		} else if (PushableAbstractBean.Source.emenu == source || PushableAbstractBean.Source.postable == source
		        || PushableAbstractBean.Source.poskiosk == source || PushableAbstractBean.Source.kekemeke == source) {
			return ContextCompat.getColor(c, R.color.open_order_source_emenu);
		}
		return 0;
	}

	/**
	 * Returns the localized label for each listed source, or an empty string for null or an
	 * unlisted source.
	 */
	public static String getSourceName(PushableAbstractBean.Source source, Context context) {
		if (PushableAbstractBean.Source.direct == source) {
			return context.getString(R.string.chat_source_direct);
		} else if (PushableAbstractBean.Source.emenu == source) {
			return context.getString(R.string.chat_source_emenu);
		} else if (PushableAbstractBean.Source.upmenu == source) {
			return context.getString(R.string.chat_source_upmenu);
		} else if (PushableAbstractBean.Source.restaumatic == source) {
			return context.getString(R.string.chat_source_restaumatic);
		} else if (PushableAbstractBean.Source.delivery == source) {
			return context.getString(R.string.chat_source_delivery);
		} else if (PushableAbstractBean.Source.ubereats == source) {
			return context.getString(R.string.chat_source_ubereats);
		} else if (PushableAbstractBean.Source.deployed == source) {
			return context.getString(R.string.chat_source_deployed);
		} else if (PushableAbstractBean.Source.direct_web == source) {
			return context.getString(R.string.chat_source_direct_web);
		} else if (PushableAbstractBean.Source.glovo == source) {
			return context.getString(R.string.chat_source_glovo);
		} else if (PushableAbstractBean.Source.takeaway == source) {
			return context.getString(R.string.chat_source_takeaway);
		} else if (PushableAbstractBean.Source.poskiosk == source) {
			return context.getString(R.string.chat_source_poskiosk);
		} else if (PushableAbstractBean.Source.postable == source) {
			return context.getString(R.string.chat_source_postable);
		} else if (PushableAbstractBean.Source.bolt == source) {
			return context.getString(R.string.chat_source_bolt);
		} else if (PushableAbstractBean.Source.wolt == source) {
			return context.getString(R.string.chat_source_wolt);
		} else if (PushableAbstractBean.Source.kekemeke == source) {
			return context.getString(R.string.chat_source_kekemeke);
		} else if (PushableAbstractBean.Source.restimo == source) {
			return context.getString(R.string.chat_source_restimo);
		} else if (PushableAbstractBean.Source.test == source) {
			return context.getString(R.string.chat_source_test);
		}
		return "";
	}
}
