/*
 * The outcome of loading user alert authorizations: a list of UserNotification on success, and a
 * parameterless error otherwise.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.UserNotification;

import java.util.List;

public interface OnLoadUserAlertAuthorizationsListener {
	void onLoadAuthorizations(List<UserNotification> userNotifications);
	void onErrorLoadAuthorizations();
}
