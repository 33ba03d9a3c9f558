/*
 * Holds one row of the user_notifications table: a notification with a sender, receiver, channel,
 * type and a JSON payload kept as text. Most methods reparse that payload on each call and build
 * short HTML fragments from it, pulling localized labels through context.getString and
 * HTML-encoding most payload values. rewriteFromPayload copies ids from the payload into
 * receiverUserId and contentId according to type, and deleteNotification writes deletion marks
 * into the payload before saving. Loading, saving and serialization are passed to the generated
 * UserNotificationTableWelroRia helper, with SQL errors logged rather than thrown.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.enums.CallWaiterType;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UserNotificationTableWelroRia;

/**
 * Maps the bean to the user_notifications table; persist, refresh, update and the JSON methods
 * below all delegate to the generated UserNotificationTableWelroRia class.
 */
@WelroRiaTable(tableName = "user_notifications", superClass = "PushableAbstractBean")
public class UserNotification extends PushableAbstractBean implements WelroRiaInterface {
	/**
	 * Day-first date and time pattern in the device's default zone, used for full timestamps in
	 * the public API and reservation messages.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
	public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
	public static final DateFormat UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
	static {
		// The trailing 'Z' is quoted as a literal, so without this zone the parser would read
		// reservation times as local; with it, parsed instants are correct, and DATE_FORMAT then
		// shows them in local time.
		UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * When set, generateAuthorizationMessage appends this text as-is in place of the encoded
	 * action and subject.
	 */
	public String message;
	public User senderUser;
	public String channel;
	/**
	 * JSON text that every generate method parses again on each call; a null payload makes them
	 * return an empty string.
	 */
	public String payload;
	/**
	 * Chooses which payload keys rewriteFromPayload copies into fields; it must be non-null there.
	 */
	public UserAlertType type;
	public boolean displayed;
	/**
	 * Filled by rewriteFromPayload from accepted_by_user_id for waiter notifications or cashier_id
	 * for public_api and authorization ones.
	 */
	public UUID receiverUserId;
	/**
	 * For waiter notifications rewriteFromPayload sets this to the payload's room_id.
	 */
	public UUID contentId;

	/**
	 * Gives a new notification a random id at construction, so it has a key before its first
	 * persist.
	 */
	public UserNotification() {
		super();
		id = UUID.randomUUID();
	}

	/**
	 * Keeps the caller's id instead of generating one.
	 */
	public UserNotification(UUID id) {
		this.id = id;
	}

	/**
	 * The three listed sources all return the same emenu label; any other source reads user_name
	 * from the payload and throws JSONException when that key is missing, which the public API
	 * generators catch.
	 */
	public final String getSenderName(Context context, Source source, JSONObject payloadObj) throws JSONException {
		switch (source) {
		case emenu:
			return context.getString(R.string.emenu);
		case poskiosk:
			return context.getString(R.string.emenu);
		case postable:
			return context.getString(R.string.emenu);
		default:
			return payloadObj.getString("user_name");
		}
	}

	/**
	 * Soft delete: existing payload keys are kept and the deletion marks are added or overwritten.
	 * Returns false only when the stored payload is not valid JSON, and then nothing has been
	 * changed or saved.
	 */
	public boolean deleteNotification(User proxyTaken, Date now) {
		JSONObject payloadObj;
		try {
			// fetch the old JSON payload -- create the empty object if needed and record the deletion
			if (payload != null)
				payloadObj = new JSONObject(payload);
			else
				payloadObj = new JSONObject();

			payloadObj.put("deleted_by_user_id", proxyTaken.getId().toString());
			// Written with AbstractBean.getDateFormat, the same format generatePublicApiMessage
			// uses to parse requested_at.
			payloadObj.put("deleted_at", AbstractBean.getDateFormat().format(now));

			// The payload and the active flag are both set before saving so the single write
			// carries both.
			setPayload(payloadObj.toString());
			active = false;

			// persist logs SQL errors itself, so true is returned even if the write failed.
			persistWithTime(now);
			return true;
		} catch (JSONException e) {
			Log.e(UserNotification.class.getSimpleName(), e.toString(), e);
		}
		return false;
	}

	/**
	 * senderUser must be non-null; it is refreshed first so the name shown comes from the stored
	 * user. The result always begins with the bold, encoded sender name.
	 */
	public String generateAuthorizationMessage(Context context, boolean addBreaksLines) {
		senderUser.refresh();
		StringBuilder sb = new StringBuilder(context.getString(R.string.authorizing_by)).append(" ").append("<b>")
				.append(TextUtils.htmlEncode(senderUser.getFullNameOrEmail())).append("</b>");

		try {
			JSONObject payloadObj;
			// The separator is added whenever a payload exists, even if action or subject is
			// missing and nothing follows it.
			if (payload != null) {
				if (addBreaksLines) {
					sb.append("<br>");
				} else {
					sb.append(", ");
				}
				payloadObj = new JSONObject(payload);

				// Both keys are required; with either missing, nothing is added after the
				// separator.
				if (payloadObj.has("action") && payloadObj.has("subject")) {
					String action = (String) payloadObj.get("action");
					String subject = (String) payloadObj.get("subject");
					if (payloadObj.has("cashier_name")) {
						sb.append(context.getString(R.string.report_cash_general_cashier_label)).append(" ");
						sb.append("<b>").append(TextUtils.htmlEncode((String) payloadObj.get("cashier_name"))).append("</b>");
						if (addBreaksLines)
							sb.append("<br>");
						else
							sb.append(" - ");
					}
					// A stored message takes priority; otherwise the text is built as encoded
					// action, " - ", then encoded subject.
					if (this.message != null)
						sb.append(this.message);
					else {
						sb.append(TextUtils.htmlEncode(action)).append(" - ").append(TextUtils.htmlEncode(subject));
					}
				}
			}
		} catch (JSONException e) {
			Log.e(UserNotification.class.getSimpleName(), e.toString(), e);
			// On a JSON error the text built so far is returned, so the sender part always
			// appears.
			return sb.toString();
		}
		return sb.toString();
	}

	/**
	 * The opening label depends only on whether table_number is present. For
	 * {"room_name":"Terrace","table_number":1} the result is the table label followed by
	 * "<b>Terrace #1</b>"; with terminal_short_id instead, the device number is appended in a
	 * second bold block.
	 */
	public String generateCallWaiterMessageForChat(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);

			if (payloadObj.has("table_number"))
				sb.append(context.getString(R.string.booking_new_table));
			else
				sb.append(context.getString(R.string.emenu_assign_table_room));

			// A missing room_name throws here; the exception is caught and only the opening label
			// is returned.
			sb.append(" ").append("<b>").append(TextUtils.htmlEncode(payloadObj.getString("room_name")));
			if (payloadObj.has("table_number"))
				sb.append(" #").append(payloadObj.getInt("table_number")).append("</b>");
			else if (payloadObj.has("terminal_short_id"))
				sb.append("</b>").append(", ").append(context.getString(R.string.general_info_device_number)).append(" ").append(" <b>")
						.append(TextUtils.htmlEncode(String.valueOf(payloadObj.get("terminal_short_id")))).append("</b>");

		} catch (JSONException e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	/**
	 * Same room, table and terminal tail as the chat version, but it always opens with the
	 * call-waiter label.
	 */
	public String generateCallWaiterMessageForSnackbar(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);

			sb.append(context.getString(R.string.chat_user_alert_call_waiter_upper)).append(" ").append("<b>").append(TextUtils.htmlEncode(payloadObj.getString("room_name")));
			if (payloadObj.has("table_number"))
				sb.append(" #").append(payloadObj.getInt("table_number")).append("</b>");
			else if (payloadObj.has("terminal_short_id"))
				sb.append("</b>").append(", ").append(context.getString(R.string.general_info_device_number)).append(" ").append(" <b>")
						.append(TextUtils.htmlEncode(String.valueOf(payloadObj.get("terminal_short_id")))).append("</b>");

		} catch (JSONException e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	// {"transaction_id":6,"item_id":77,"item_name":"Beer","room_id":"6E98A87F-DE31-4F75-B82D-8CD979EEE9F9","room_name":"Terrace","table_number":1}
	public String generateKitchenMessage(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);

			// getString converts numeric values to text, so the example payload gives "#6:
			// <b>Beer</b>, " followed by the table label and "<b>Terrace #1</b>".
			sb.append("#").append(TextUtils.htmlEncode(payloadObj.getString("transaction_id"))).append(": <b>")
					.append(TextUtils.htmlEncode(payloadObj.getString("item_name"))).append("</b>");
			// The table part is added only when room_name and table_number are both present.
			if (payloadObj.has("room_name") && payloadObj.has("table_number")) {
				sb.append(", ").append(context.getString(R.string.booking_new_table)).append(" <b>");
				sb.append(TextUtils.htmlEncode(payloadObj.getString("room_name"))).append(" #").append(payloadObj.getInt("table_number")).append("</b>");
			}
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	public String generatePublicApiMessage(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);

			// add the first part of the message.
			Date requestedAt = AbstractBean.getDateFormat().parse(payloadObj.getString("requested_at"));
			// Requests from today show only the time through TIME_FORMAT; older ones show the full
			// date through DATE_FORMAT.
			if (DateUtils.isToday(requestedAt.getTime()))
				sb.append(context.getString(R.string.chat_target_on_time_hour)).append(" <b>").append(TIME_FORMAT.format(requestedAt)).append("</b>");
			else
				sb.append(context.getString(R.string.chat_target_on_time_day)).append(" <b>").append(DATE_FORMAT.format(requestedAt)).append("</b>");

			sb.append(", ").append(context.getString(R.string.customizable_button_client)).append(": <b>");
			// getSource is inherited; for the emenu, poskiosk and postable sources the client
			// shown is the fixed emenu label, not a payload name.
			sb.append(TextUtils.htmlEncode(getSenderName(context, getSource(), payloadObj))).append("</b>");

			// get returns the raw value, so only a string equal to the upmenu name adds the
			// colored warning.
			if (payloadObj.has("event") && CallWaiterType.upmenu.name().equals(payloadObj.get("event"))) {
				sb.append(", ").append("<font color=\"#c79202\">").append(context.getString(R.string.upmenu_error_map)).append("</font>");
			}
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	/**
	 * Output form: "#<order_no>: <client label>: <b>name</b> <table label> <b>room #n</b>".
	 * order_no, room_name and table_number are all required; the first one missing stops the text
	 * where it is.
	 */
	public String generatePublicApiMessageWithOrder(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);
			// add the first part of the message.
			sb.append("#").append(TextUtils.htmlEncode(payloadObj.getString("order_no"))).append(": ").append(context.getString(R.string.customizable_button_client)).append(": <b>");
			sb.append(TextUtils.htmlEncode(getSenderName(context, getSource(), payloadObj))).append("</b>");

			sb.append(" ").append(context.getString(R.string.booking_new_table)).append(" <b>").append(TextUtils.htmlEncode(payloadObj.getString("room_name")))
					.append(" #").append(payloadObj.getInt("table_number")).append("</b>");

		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	/**
	 * Same as the order variant without the order number prefix; room_name and table_number are
	 * required.
	 */
	public String generatePublicApiMessageForInRestaurant(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);
			// add the first part of the message.
			sb.append(context.getString(R.string.customizable_button_client)).append(": <b>").append(TextUtils.htmlEncode(getSenderName(context, getSource(), payloadObj)))
					.append("</b>");

			sb.append(" ").append(context.getString(R.string.booking_new_table)).append(" <b>").append(TextUtils.htmlEncode(payloadObj.getString("room_name")))
					.append(" #").append(payloadObj.getInt("table_number"))
					.append("</b>");

		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	/**
	 * Produces "<public label>, <target>:". An unknown target name makes Target.valueOf throw
	 * IllegalArgumentException, which is caught and leaves only "<public label>, ".
	 */
	public String generatePublicApiTypeText(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);
			sb.append(context.getString(R.string.chat_type_public)).append(", ");
			Target target = Target.valueOf(payloadObj.getString("target"));
			sb.append(PBLStringUtils.getOrderTargetString(context, target, 0).toLowerCase()).append(":");
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	/**
	 * Differs from generatePublicApiTypeText only in its opening label.
	 */
	public String generatePublicApiTypeTextNew(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);
			sb.append(context.getString(R.string.chat_type_public_new)).append(", ");
			Target target = Target.valueOf(payloadObj.getString("target"));
			sb.append(PBLStringUtils.getOrderTargetString(context, target, 0).toLowerCase()).append(":");
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	/**
	 * Like generatePublicApiTypeText, but with the update label placed before the public label.
	 */
	public String generatePublicApiTypeTextWithOrder(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);
			sb.append(context.getString(R.string.chat_type_update)).append(" ").append(context.getString(R.string.chat_type_public)).append(", ");
			Target target = Target.valueOf(payloadObj.getString("target"));
			sb.append(PBLStringUtils.getOrderTargetString(context, target, 0).toLowerCase()).append(":");
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	/**
	 * Builds a single line whose parts are joined by " - ". starts_at, client_name and
	 * guests_count are required; any exception stops the text at the point reached.
	 */
	public String generateReservationMessage(Context context) {
		if (payload == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject payloadObj = new JSONObject(payload);
			int guestsCount = payloadObj.getInt("guests_count");
			String caption;
			// Plural form: 1 picks the one caption, anything below 5 (including 0) picks the few
			// caption, and 5 or more picks the more caption; 3 guests gives "3 <few caption>".
			if (guestsCount == 1)
				caption = context.getString(R.string.order_history_people_one);
			else if (guestsCount < 5)
				caption = context.getString(R.string.order_history_people_few);
			else
				caption = context.getString(R.string.order_history_people_more);

			// starts_at must match UTC_FORMAT; the instant is shown in local time.
			sb.append(context.getString(R.string.target_reservation)).append(" ").append(DATE_FORMAT.format(UTC_FORMAT.parse(payloadObj.getString("starts_at"))));
			String endsAt;
			// isNull is also true for a missing key, so ends_at is optional.
			if (!payloadObj.isNull("ends_at") && (endsAt = payloadObj.getString("ends_at")) != null){
				sb.append(" - ").append(DATE_FORMAT.format(UTC_FORMAT.parse(endsAt)));
			}
			sb.append(" - ").append(payloadObj.getString("client_name"));
			sb.append(" - ").append(guestsCount).append(" ").append(caption);
			sb.append(" - ");

			// A non-empty room_code is preferred over room_name. Within either branch table_name
			// beats table_number, and a number is shown only when above 0.
			if (!payloadObj.isNull("room_code") && !TextUtils.isEmpty(payloadObj.getString("room_code"))) {
				sb.append(context.getString(R.string.booking_room_header)).append(": ").append(payloadObj.getString("room_code"));
				if (!payloadObj.isNull("table_name"))
					sb.append(" ").append(context.getString(R.string.booking_new_table)).append(" ").append(payloadObj.getString("table_name"));
				else if (!payloadObj.isNull("table_number")) {
					int tableNumber = payloadObj.getInt("table_number");
					if (tableNumber > 0)
						sb.append(" ").append(context.getString(R.string.booking_new_table)).append(" ").append(tableNumber);
				}
			} else if (!payloadObj.isNull("room_name")) {
				String roomName = payloadObj.getString("room_name");
				if (!roomName.isEmpty()) {
					sb.append(context.getString(R.string.booking_room_header)).append(": ").append(roomName);
					if (!payloadObj.isNull("table_name"))
						sb.append(" ").append(context.getString(R.string.booking_new_table)).append(" ").append(payloadObj.getString("table_name"));
					else if (!payloadObj.isNull("table_number")) {
						int tableNumber = payloadObj.getInt("table_number");
						if (tableNumber > 0)
							sb.append(" ").append(context.getString(R.string.booking_new_table)).append(" ").append(tableNumber);
					}
				}else{
					sb.append(context.getString(R.string.dialog_fragment_no_room));
				}
			}else{
				// Reached when room_code is empty or absent and room_name is absent or null.
				sb.append(context.getString(R.string.dialog_fragment_no_room));
			}
			if (!payloadObj.isNull("status"))
				sb.append(" - ").append(context.getString(R.string.booking_new_status)).append(" ").append(ReservationStatus.valueOf(payloadObj.getString("status")).getLocalizedName(context));
			if (!payloadObj.isNull("comment")) {
				String comment = payloadObj.getString("comment");
				if (!TextUtils.isEmpty(comment))
					sb.append(" - ").append(context.getString(R.string.booking_reservation_comments)).append(" ").append(comment);
			}
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return sb.toString();
	}

	public String getChannel() {
		return channel;
	}

	public UUID getContentId() {
		return contentId;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
		return UserNotificationTableWelroRia.getJSONObject(this, welroRiaDateInferface);
	}

	public String getMessage() {
		return message;
	}

	public String getPayload() {
		return payload;
	}

	/**
	 * Returns null for a null payload, invalid JSON, a missing target key or a name that is not a
	 * Target constant.
	 */
	public Target getPublicApiTarget() {
		if (payload == null)
			return null;

		try {
			JSONObject payloadObj = new JSONObject(payload);
			return Target.valueOf(payloadObj.getString("target"));
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return null;
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		return null;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
		// Row serialization for pushing comes entirely from the generated helper.
		return UserNotificationTableWelroRia.getPushableRow(this, welroRiaDateInferface);
	}

	public UUID getReceiverUserId() {
		return receiverUserId;
	}

	public User getSenderUser() {
		return senderUser;
	}

	public UserAlertType getType() {
		return type;
	}

	/**
	 * Returns null when the payload is null, not valid JSON or has no type key.
	 */
	public String getTypeFromPayload() {
		if (payload == null)
			return null;

		try {
			JSONObject payloadObj = new JSONObject(payload);
			if (payloadObj.has("type")) {
				return payloadObj.getString("type");
			}
		} catch (JSONException e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return null;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	/**
	 * True only when the payload's event value is a string equal to the payment name; any failure
	 * yields false.
	 */
	public boolean isWaiterPayment() {
		if (payload == null)
			return false;

		try {
			JSONObject payloadObj = new JSONObject(payload);
			return payloadObj.has("event") && CallWaiterType.payment.name().equals(payloadObj.get("event"));
		} catch (Exception e) {
			Log.e(UserNotification.class.getName(), e.toString(), e);
		}
		return false;
	}

	@Override
	public void persist() {
		try {
			UserNotificationTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(UserNotification.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date persistTime) {
		// persistTime is applied through setDataForPersist before the write so that the saved row
		// carries it.
		setDataForPersist(persistTime);
		persist();
	}

	@Override
	public void refresh() {
		UserNotificationTableWelroRia.refresh(this);
	}

	/**
	 * Call after the payload or type changes to keep receiverUserId and contentId in step. Only
	 * JSONException is caught, so a malformed UUID string throws to the caller.
	 */
	public void rewriteFromPayload() {
		// rewriting of the payload to given fields coming directly from the payload
		JSONObject payloadObj;
		try {
			// Switching on a null type throws NullPointerException.
			switch (type) {
			case kitchen:
				break;
			case printer:
				break;
			case waiter:
				if (payload != null) {
					payloadObj = new JSONObject(payload);
					// Each id is copied only if its key is present; otherwise the existing field
					// value is kept.
					if (payloadObj.has("accepted_by_user_id"))
						receiverUserId = UUID.fromString((String) payloadObj.get("accepted_by_user_id"));

					if (payloadObj.has("room_id"))
						contentId = UUID.fromString((String) payloadObj.get("room_id"));
				}
				break;
			// public_api falls through to authorization, so both read cashier_id into
			// receiverUserId.
			case public_api:
			case authorization:
				if (payload != null) {
					payloadObj = new JSONObject(payload);
					if (payloadObj.has("cashier_id"))
						receiverUserId = UUID.fromString((String) payloadObj.get("cashier_id"));
				}
				break;
			case chat:
				break;
			case reservation:
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			Log.e(UserNotification.class.getSimpleName(), e.toString(), e);
		}
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setContentId(UUID contentId) {
		this.contentId = contentId;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setReceiverUserId(UUID receiverUserId) {
		this.receiverUserId = receiverUserId;
	}

	public void setSenderUser(User senderUser) {
		this.senderUser = senderUser;
	}

	public void setType(UserAlertType type) {
		this.type = type;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			// Applies updateBuilder through the generated helper; SQL errors are logged, not
			// thrown.
			UserNotificationTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(UserNotification.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Each value selects a branch in rewriteFromPayload; only waiter, public_api and authorization
	 * copy any payload fields.
	 */
	public enum UserAlertType {
		waiter,
		chat,
		// for kitchen module
		kitchen,
		// for printing
		printer,

		public_api,
		/** Notification about a reservation */
		reservation,
		/** Notification about an authorization by an elevated user */
		authorization;

		public static UserAlertType[] getAllTypes() {
			// Builds a new array in declaration order on every call, so a caller may change it
			// without affecting other callers.
			return new UserAlertType[] { waiter, chat, kitchen, printer, public_api, reservation, authorization };
		}
	}
}
