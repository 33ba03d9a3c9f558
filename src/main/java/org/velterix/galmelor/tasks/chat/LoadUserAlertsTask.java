/*
 * Builds an SQL where clause over the local notification table from the channel, user, role,
 * optional ids and last read time, runs it on a background thread and posts the resulting page to
 * the listener on the main thread. With a channel, channel-specific rules pick the rows and the
 * ids are ignored. Without one, only undisplayed rows addressed to the user are kept, optionally
 * narrowed to the given ids. subscribe stores the listener and starts the thread, so it must be
 * called once. unsubscribe suppresses the result both before and after it is posted.
 */
package org.velterix.galmelor.tasks.chat;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.db.beans.UserNotificationTimestamp;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.chat.OnLoadUserAlertsListener;
import org.welroria.generated.UserNotificationTableWelroRia;
import org.welroria.generated.UserNotificationTimestampTableWelroRia;

/**
 * Provides asynchronous loading of user alerts
 */
public class LoadUserAlertsTask extends Thread implements Subscriber<OnLoadUserAlertsListener>, Constants {
	public static final String LOG_TAG = LoadUserAlertsTask.class.getSimpleName();
	/** Posts results to the main thread */
	public final Handler mainHandler;
	/** Whether a listener is subscribed */
	public final AtomicBoolean subscribed = new AtomicBoolean();
    /** Reference to the main application class */
	public final GalmelorApplication application;
	public OnLoadUserAlertsListener listener;
	/**
	 * Page size and start row passed to the final query, which is ordered newest first.
	 */
	public final int limit;
	public final int offset;
	public final User user;
	public final String channel;
	/**
	 * When true, and both user and channel are set, rows are limited to those updated after the
	 * user's last read time for the channel.
	 */
	public final boolean filterByReadAt;
	/** List of user alerts ids to load */
	public final JSONArray ids;
	public final UserRoles roles;
	
	public LoadUserAlertsTask(GalmelorApplication application, int limit, int offset, User user, UserRoles roles, String channel, boolean filterByReadAt) {
		// Delegates with null ids, so channel-less loads are not narrowed to specific rows.
		this(application, limit, offset, user, roles, channel, filterByReadAt, null);
	}
	
	/**
	 * @param ids list of alerts ids
	 */
	public LoadUserAlertsTask(GalmelorApplication application, int limit, int offset, User user, UserRoles roles, String channel, boolean filterByReadAt, JSONArray ids) {
		this.application = application;
		this.limit = limit;
		this.user = user;
		this.offset = offset;
		this.channel = channel;
		this.filterByReadAt = filterByReadAt;
		this.ids = ids;
		this.roles = roles;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Delivers result of task
	 * @param alerts list of loaded alerts
	 */
	private void deliverAlerts(final List<UserNotification> alerts) {
		if(subscribed.get()) {
			listener.onLoadUserAlerts(alerts, filterByReadAt, channel);
		}
	}
	
	/**
	 * The flag is checked here before posting and again in deliverAlerts on the main thread, so
	 * unsubscribing at either point drops the result.
	 */
	private void dispatchAlerts(final List<UserNotification> alerts) {
		if(subscribed.get()) {
			mainHandler.post(() -> deliverAlerts(alerts));
		}
	}

	@Override
	public void run() {
		final long startRun = System.nanoTime();
		PBLUtils.setThreadName(this);
		final StringBuilder where = new StringBuilder();
		where.append("active").append("=1");
		// A non-null channel selects the channel branch; the ids array is only consulted in the
		// else branch.
		if (this.channel != null) {
			where.append(" AND ").append("channel").append("=").append(DatabaseUtils.sqlEscapeString(this.channel));
			// The "notifications" channel keeps only kitchen alerts that this user sent.
			if ("notifications".equals(this.channel)) {
				where.append("AND ((").append("notification_type").append("='").append(UserNotification.UserAlertType.kitchen).append("' AND ").append("sender_user_id").append("='").append(this.user.getId().toString()).append("'))");
			} else if("online_notifications".equals(this.channel)) {
				where.append(" AND ((").append("notification_type").append("='").append(UserNotification.UserAlertType.waiter).append("'");
				// rooms not selected on this terminal
				final List<Room> roomsToCheck = new ArrayList<>(application.getRooms());
				// With no rooms selected, the list is emptied and no room restriction is added;
				// otherwise it keeps the unselected rooms. Example: rooms A, B, C with B selected
				// leaves A and C, so a waiter alert passes if it is for this user or its
				// content_id is neither A nor C.
				if(application.getSelectedRooms().isEmpty()) {
					roomsToCheck.clear();
				} else {
					roomsToCheck.removeAll(application.getSelectedRooms());
				}
				if (!roomsToCheck.isEmpty()) {
					where.append("AND (").append("receiver_user_id").append("='").append(this.user.getId().toString()).append("'");
					where.append(" OR (");
					// Room conditions are joined with AND, so the alert must point to none of the
					// unselected rooms.
					for (int i = 0; i < roomsToCheck.size(); i++) {
						where.append("content_id").append(" !='").append(roomsToCheck.get(i).getId().toString()).append("'");
						if (i < roomsToCheck.size() - 1) {
							where.append(" AND ");
						}
					}
					where.append("))");
				}
				where.append(" ) OR (").append("notification_type").append("='").append(UserNotification.UserAlertType.public_api).append("' AND (").append("receiver_user_id").append("='").append(this.user.getId().toString()).append("' OR ");
				where.append("receiver_user_id").append(" IS NULL)))");
			} else if ("reservations".equals(this.channel)) {
				where.append("AND (").append("notification_type").append("='").append(UserNotification.UserAlertType.reservation).append("')");
			} else if ("authorizations".equals(this.channel)) {
				// Users whose role is not owner, admin or manager see only authorizations they
				// sent or received; those three roles see every active row in the channel. roles
				// must be non-null when this channel is used.
				if (!TerminalPermission.RoleName.owner.name().equals(this.roles.getRoleName())
						&& !TerminalPermission.RoleName.admin.name().equals(this.roles.getRoleName())
						&& !TerminalPermission.RoleName.manager.name().equals(this.roles.getRoleName())
				) {
					where.append(" AND (").append("sender_user_id").append("='").append(this.user.getId().toString()).append("' OR ").append("receiver_user_id").append("='").append(this.user.getId().toString()).append("')");
				}
			}
		} else {
			// The given ids are joined with OR, so a row matching any of them is kept.
			if (this.ids != null) {
				// Each id is SQL-escaped; an entry that cannot be read as a string is logged and
				// skipped. If no entry is usable, no id restriction is added at all, so an array
				// of only bad entries behaves like null ids.
				final StringBuilder idsClause = new StringBuilder();
				for (int i = 0; i < this.ids.length(); i++) {
					try {
						final String escapedId = DatabaseUtils.sqlEscapeString(this.ids.getString(i));
						// The separator goes only before the second and later ids, e.g. ["a","b"]
						// gives id='a' OR id='b'.
						if (idsClause.length() > 0) {
							idsClause.append(" OR ");
						}
						idsClause.append("id").append("=").append(escapedId);
					} catch (JSONException e) {
						Log.e(LoadUserAlertsTask.class.getSimpleName(), e.toString(), e);
					}
				}
				if (idsClause.length() > 0) {
					where.append(" AND (").append(idsClause).append(")");
				}
			}
			where.append(" AND ").append("displayed").append("=0").append(" AND (").append("channel").append(" LIKE '%").append(this.user.getId().toString()).append("%'").append(" OR (").append("channel").append("=\"").append("online_notifications").append("\"").append(" AND ((").append("notification_type").append("='").append(UserNotification.UserAlertType.waiter).append("' OR ").append("notification_type").append("='").append(UserNotification.UserAlertType.public_api).append("') AND ").append("receiver_user_id").append("='").append(this.user.getId().toString()).append("')) OR (").append("channel").append("=\"")
					.append("notifications").append("\" AND ").append("notification_type").append("='").append(UserNotification.UserAlertType.kitchen).append("' AND ").append("sender_user_id").append("='").append(this.user.getId().toString()).append("'))");
		}
		// filter by timestamp
		if (this.filterByReadAt && user != null && channel != null) {
			// Fetches the newest read timestamp for this channel and user; only rows updated after
			// it are kept.
			final UserNotificationTimestamp readAtTimestamp = UserNotificationTimestampTableWelroRia.getFirst("channel=" + DatabaseUtils.sqlEscapeString(channel) + " AND user_id=\"" + user.getId().toString() + "\"", "read_at DESC");

			// Without a stored timestamp no time filter is applied, so every matching row is
			// returned.
			if (readAtTimestamp != null) {
				where.append(" AND ").append("updated_at").append(" >").append(readAtTimestamp.getReadAt().getTime());
			}
		}
		// Logs the time spent building the clause, before the query runs.
		Log.i(LOG_TAG, "" + (System.nanoTime() - startRun));
		// The query and the dispatch both run on this background thread; only the listener call is
		// moved to the main thread.
		final List<UserNotification> result = UserNotificationTableWelroRia.get(where.toString(), "created_at DESC", this.offset, this.limit);
		this.dispatchAlerts(result);
	}

	@Override
	public void unsubscribe() {
		this.subscribed.set(false);
	}

	@Override
	public void subscribe(OnLoadUserAlertsListener type) {
		this.listener = type;
		this.subscribed.set(true);
		start();
	}
	
}
