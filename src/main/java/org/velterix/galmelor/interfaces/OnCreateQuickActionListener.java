/*
 * Receives the CreateQuickActionTask response once a quick action has been created.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.tasks.CreateQuickActionTask;

public interface OnCreateQuickActionListener {
	void onQuickActionCreated(CreateQuickActionTask.CreateQuickActionTaskResponse response);
}
