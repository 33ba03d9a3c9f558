/*
 * Reports a user, by id, starting or stopping work of a given type, and whether the change is
 * local.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.WorkTime;

public interface OnUsersWorkingListener {
    void onUserStartsWork(int userID, WorkTime.WorkType workType, boolean isLocal);

    void onUserStopsWork(int userID, WorkTime.WorkType workType, boolean isLocal);
}
