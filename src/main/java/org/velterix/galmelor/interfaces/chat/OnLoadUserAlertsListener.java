package org.velterix.galmelor.interfaces.chat;

import com.galmelor.poslib.db.beans.UserNotification;

import java.util.List;

/**
 * Callback for a finished user-alert load; message and messageStr carry an optional note to show
 * alongside the list.
 */
public interface OnLoadUserAlertsListener {

    void onLoadUserAlerts(List<UserNotification> userAlerts, boolean message, String messageStr);
}
