/*
 * Holds one reservation request stored in the public_reservations table: requested time, note,
 * reject note, guest count, status and the requesting user. Database writes, reloads, updates and
 * JSON rows are handed to DirectReservationTableWelroRia, and SQL errors from persist and update
 * are logged, not thrown. getJSONObject adds the id and a reduced copy of the user. getReservation
 * turns the request into an unsaved Reservation with placeholder table and room, and with the
 * client linked to the requesting user.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.Priority;
import com.galmelor.poslib.enums.ReservationStatus;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.DirectReservationTableWelroRia;

/**
 * Table of reservation logic
 * 
 */

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "public_reservations")
public class DirectReservation extends PushableAbstractBean {

	public Date requestedAt;
	public String note;
	public String rejectNote;
	public Integer guestsCount;
	public CartStatus status;
	/**
	 * May be null; getReservation uses it as creator, as direct user and as the key for the client
	 * lookup, and refresh reloads it too.
	 */
	public User directUser;
	

	public String url;

	public DirectReservation() {
	}

	/**
	 * @return the user
	 */
	public User getDirectUser() {
		return directUser;
	}
	
	/**
	 * @return the guestsCount
	 */
	public Integer getGuestsCount() {
		return guestsCount;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface useUTC) throws JSONException {
		JSONObject jsonObject = DirectReservationTableWelroRia.getJSONObject(this, useUTC);
		// The id must be set, since a null id fails here, outside the try below.
		jsonObject.put("id", getId().toString());
		try {
			// The four removed keys are left out of the embedded user; if building the user JSON
			// throws, the error is logged and the object is returned with no "user" key.
			if (directUser != null) {
				JSONObject sub = directUser.toJSONObject();
				sub.remove("unlock_type");
				sub.remove("unlock_pattern");
				sub.remove("avatar_big_path");
				sub.remove("avatar_medium_path");
				jsonObject.put("user", sub);
			}
		} catch (Exception e) {
			Log.e(DirectReservation.class.getName(), e.toString(), e);
		}

		return jsonObject;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Null here means this bean declares no related rows to push.
		return null;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface useUTC) throws JSONException {
		return DirectReservationTableWelroRia.getPushableRow(this, useUTC);
	}

	/**
	 * @return the rejectNote
	 */
	public String getRejectNote() {
		return rejectNote;
	}

	/**
	 * @return the requestedAt
	 */
	public Date getRequestedAt() {
		return requestedAt;
	}

	/**
	 * Builds a new Reservation with this id without saving it; priority is always low and closedAt
	 * takes this row's createdAt.
	 */
	public Reservation getReservation(Context context) {
		Reservation r = new Reservation(getId());
		r.setSource(getSource());
		r.setComment(getNote());
		r.setStartsAt(getRequestedAt());
		r.setPeopleCount(getGuestsCount());
		r.setPriority(Priority.low);
		r.setClosedAt(getCreatedAt());
		r.setCreatedBy(directUser);

		// Only pending and rejected are mapped; any other CartStatus leaves the reservation status
		// untouched by this method.
		if (CartStatus.pending == getStatus()) {
			r.setStatus(ReservationStatus.pending);
		} else if (CartStatus.rejected == getStatus()) {
			r.setStatus(ReservationStatus.rejected);
		}
		// Table and room are the placeholder instances for the given context, and the room's code
		// and name are copied alongside it.
		r.setTable(Table.noTableInstance(context));
		Room room = Room.noRoomInstance(context);
		r.setRoom(room);
		r.setRoomCode(room.getCode());
		r.setRoomName(room.getName());
		if (directUser != null) {
			// Takes the first client whose user_id matches the user's id; with no match the client
			// is null and the client name stays unset.
			Client client = ClientTableWelroRia.getFirst("user_id='" + directUser.getId().toString() + "'", null);
			r.setClient(client);
			if (client != null) {
				r.setClientName(client.getName());
			}
		}
		r.setDirectUser(directUser);
		return r;
	}

	/**
	 * @return the status
	 */
	public CartStatus getStatus() {
		return status;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public void persist() {
		try {
			// A failed write is only logged, so callers cannot tell it from success.
			DirectReservationTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(Cart.class.getName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date serverTime) {
		// The server time is applied before the write so the saved row carries it.
		this.setDataForPersist(serverTime);
		persist();
	}

	@Override
	public void refresh() {
		DirectReservationTableWelroRia.refresh(this);
		if (directUser != null) {
			directUser.refresh();
		}
	}

	public void setDirectUser(User directUser) {
		this.directUser = directUser;
	}

	/**
	 * @param guestsCount
	 *            the guestsCount to set
	 */
	public void setGuestsCount(Integer guestsCount) {
		this.guestsCount = guestsCount;
	}

	/**
	 * The guest count as an online reservation gives it, in text; none for null or empty.
	 */
	public void setGuestsCount(String guestsCount) {
		// Text is trimmed first, so " 4 " gives 4 and "  " gives null; non-numeric text such as
		// "four" throws NumberFormatException.
		setGuestsCount(guestsCount == null || guestsCount.trim().isEmpty() ? null : Integer.valueOf(guestsCount.trim()));
	}

	/**
	 * @param id
	 *            the id to set
	 */
	@Override
	public void setId(UUID id) {
		this.id = id;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @param rejectNote
	 *            the rejectNote to set
	 */
	public void setRejectNote(String rejectNote) {
		this.rejectNote = rejectNote;
	}

	/**
	 * @param requestedAt
	 *            the requestedAt to set
	 */
	public void setRequestedAt(Date requestedAt) {
		this.requestedAt = requestedAt;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(CartStatus status) {
		this.status = status;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			DirectReservationTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(DirectReservation.class.getSimpleName(), e.toString(), e);
		}
	}

	public DirectReservation(UUID id) {
		this.id = id;
	}

	@Override
	public UUID getId() {
		return id;
	}
}
