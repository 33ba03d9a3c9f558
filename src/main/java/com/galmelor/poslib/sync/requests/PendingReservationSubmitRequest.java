/*
 * Sends a PUT to api/reservations/{id} that sets a reservation's status. It also copies the
 * cashier, terminal, priority, party size, room, table and time window into parameters. Optional
 * fields are added only when present, so the server receives just the attributes that are set.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.sync.JSONParser;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PendingReservationSubmitRequest extends BistroPutAuthorizedRequest {

	public static OkHttpClient pendingReservationSubmitClient;

	public PendingReservationSubmitRequest(User user, Reservation reservation, CartStatus status, POSlibApp context, String reject_note) {
		super("api/reservations/" + reservation.getId().toString(), Preferences.getPreferences().getAccessToken(), context);
		addParam("status", status.name());

		// A rejection always carries a reject_note: the caller's text if given, otherwise the
		// localized order_rejected_status string. Any other status sends no note, even when one is
		// passed.
		if (CartStatus.rejected.equals(status))
		{
			if (reject_note!=null)
			{
				addParam("reject_note", reject_note);
			}
			else
			{
				addParam("reject_note", context.getString(R.string.order_rejected_status));
			}
		}

		addParam("cashier_id" , user.getId().toString());
		addParam("terminal_short_id" , context.getTerminalShortId());
		addParam("priority" , reservation.getPriority().name());
		// A null people count is sent as "2", so a reservation with no count is submitted for two
		// people.
		addParam("people_count" , reservation.getPeopleCount() != null ? Integer.toString(reservation.getPeopleCount()) :"2");

		// Room and table fields are sent only when a room is set, so a table assigned without a
		// room is not submitted.
		if(reservation.getRoom()!=null)
		{
			if(reservation.getRoomCode() !=null)
			{
				addParam("room_code", reservation.getRoomCode());
			}

			if(reservation.getRoomName() !=null)
			{
				addParam("room_name", reservation.getRoomName());
			}

			// Unlike the optional code and name, room_id is always added once a room exists, so a
			// room whose id is null throws here.
			addParam("room_id", reservation.getRoom().getId().toString());

			if(reservation.getTable()!=null)
			{
				addParam("table_id", reservation.getTable().getId().toString());
			}

			if(reservation.getTableName()!=null)
			{
				addParam("table_name", reservation.getTableName());
			}

			if(reservation.getTableNumber()!=null)
			{
				addParam("table_number", Integer.toString(reservation.getTableNumber()));
			}
		}

		// Start and end times are each optional and are formatted with JSONParser.formatISODate
		// only when present.
		if (reservation.getStartsAt() != null) {
			addParam("starts_at",JSONParser.formatISODate(reservation.getStartsAt()));
		}

		if (reservation.getEndsAt() != null) {
			addParam("ends_at",JSONParser.formatISODate(reservation.getEndsAt()));
		}
	}

	@Override
	public int getTimeout() {
		return 5000;
	}

	@Override
	public int getReadTimeout() {
		return 20000;
	}

	@Override
	public OkHttpClient getClient() {
		if (pendingReservationSubmitClient == null) {
			pendingReservationSubmitClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return pendingReservationSubmitClient;
	}

}
