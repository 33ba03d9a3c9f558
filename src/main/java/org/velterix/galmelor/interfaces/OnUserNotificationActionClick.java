/*
 * Reports an action click on a user notification, or its removal.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.UserNotification;

public interface OnUserNotificationActionClick {
	void onUserNotificationActionClick(UserNotification userNotification);
	void onUserNotificationRemove(UserNotification userNotification);
}
