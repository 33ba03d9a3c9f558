package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.utils.PBLDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UserNotificationTimestampTableWelroRia;

@WelroRiaTable(tableName = "user_notification_timestamps", superClass = "PushableAbstractBean")
public class UserNotificationTimestamp extends PushableAbstractBean implements WelroRiaInterface {

	public User user;
	public String channel;
	public Date readAt;

	public UserNotificationTimestamp() {
		super();
		id = UUID.randomUUID();
	}

	/**
	 * Create or update the UserNotificationTimestamp for specific user and channel. Nothing is changed if the stored timestamp for the same channel
	 * was read after the given time.
	 *
	 * @param userNotification
	 *            the {@link UserNotificationTimestamp} object to overwrite - can be null and then the last used object for given user and channel will be found
	 * @param user
	 *            the {@link User} object
	 * @param readAt
	 *            the {@link Date} in which this notification has been read
	 * @param channel
	 *            the {@link String} representing the channel
	 * @return the created or updated {@link UserNotificationTimestamp} object, or null if the user is null or nothing was updated
	 */
	public static UserNotificationTimestamp createOrUpdateUserNotification(UserNotificationTimestamp userNotification, User user, Date readAt, String channel) {
		// Without a user nothing is created and null is returned.
		if (user == null)
			return null;

		// The passed object is reused only for the same channel. Otherwise the user's latest row
		// for that channel is looked up; the channel is quoted with doubled quotes so a quote
		// inside it stays part of the literal. channel must not be null when an object is passed
		// in.
		if (userNotification == null || !userNotification.getChannel().equals(channel))
			userNotification = UserNotificationTimestampTableWelroRia.getFirst("channel=\"" + String.valueOf(channel).replace("\"", "\"\"")
					+ "\" AND user_id=\"" + user.getId().toString() + "\"", "read_at DESC");
		if (userNotification != null) {
			// Never moves the read marker backwards: an older readAt is ignored. An equal time
			// still updates and persists. The stored readAt must not be null.
			if (userNotification.getReadAt().after(readAt))
				return null;
		} else {
			userNotification = new UserNotificationTimestamp();
			userNotification.setUser(user);
			userNotification.setChannel(channel);
		}
		userNotification.setReadAt(readAt);
		// The modification time is the current time, not readAt.
		userNotification.persistWithTime(PBLDateUtils.getDate());
		return userNotification;
	}

	public String getChannel() {
		return channel;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
		return UserNotificationTimestampTableWelroRia.getJSONObject(this, welroRiaDateInferface);
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		return null;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
		return UserNotificationTimestampTableWelroRia.getPushableRow(this, welroRiaDateInferface);
	}

	public Date getReadAt() {
		return readAt;
	}

	public User getUser() {
		return user;
	}

	@Override
	public void persist() {
		try {
			UserNotificationTimestampTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(Business.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date persistTime) {
		setDataForPersist(persistTime);
		persist();
	}

	@Override
	public void refresh() {
		UserNotificationTimestampTableWelroRia.refresh(this);
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setReadAt(Date readAt) {
		this.readAt = readAt;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			UserNotificationTimestampTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(UserNotificationTimestamp.class.getSimpleName(), e.toString(), e);
		}
	}
}
