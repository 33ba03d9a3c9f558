/*
 * Reports the Room chosen from a reservations list.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Room;

public interface OnReservationsListListener {
    void onRoomSelected(Room room);
}
