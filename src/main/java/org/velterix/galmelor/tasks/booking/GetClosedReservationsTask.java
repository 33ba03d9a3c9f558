/*
 * Loads one page of closed, active reservations, optionally limited to a room and ordered by
 * latest update first. It groups them by start date and hands the groups, with paging flags, to a
 * listener on the main thread. subscribe stores the listener, sets active, clears finished and
 * starts the thread, so an instance runs once. run builds the filter, fetches up to 31 rows from
 * the offset, keeps at most 30 and records whether more exist. deliverReservations marks the task
 * finished, and isFinished reports that or an unsubscribed task.
 */
package org.velterix.galmelor.tasks.booking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.welroria.generated.ReservationTableWelroRia;

public class GetClosedReservationsTask extends Thread implements Subscriber<GetClosedReservationsTask.OnGetOpenReservationsListener>, Constants {

    public final static String LOG_TAG = GetClosedReservationsTask.class.getSimpleName();
    public final AtomicBoolean active = new AtomicBoolean();
    public final AtomicBoolean finished = new AtomicBoolean();
    public final Room room;
    public final Handler handler;
    public final LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate;
    /**
     * Passed through unchanged to the listener; the task itself never reads it.
     */
    public final boolean allLoaded;
    /**
     * Written on the worker thread before the post, and read in deliverReservations on the main
     * thread.
     */
    public boolean hasMore;

    public OnGetOpenReservationsListener listener;
    public final long offset;

    public GetClosedReservationsTask(Room room, long offset, boolean allLoaded) {
        this.room = room;
        this.allLoaded = allLoaded;
        this.offset = offset;
        this.reservationsByDate = new LinkedHashMap<>();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void deliverReservations(LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate) {
        if(active.get()) {
            finished.set(true);
            listener.onReservationsLoaded(reservationsByDate, allLoaded, hasMore);
        }
    }

    public final void postReservations(final LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate) {
        if(active.get()) {
            handler.post(() -> deliverReservations(reservationsByDate));
        }
    }

    public boolean isFinished() {
        // Also true before subscribe, since both flags start false.
        return finished.get() || !active.get();
    }


    @Override
    public void run() {
        long start = System.nanoTime();
        PBLUtils.setThreadName(this);
        StringBuilder builder = new StringBuilder();
        builder.append("active").append("=1").append(" AND ");
        builder.append("status").append( "='" ).append(ReservationStatus.closed).append("'");

        // A null room or the no-room marker leaves the query across all rooms.
        if (room != null && !room.isNoRoom()) {
            builder.append(" AND ").append("room_id").append("='").append(room.getId()).append("'");
        }

        List<Reservation> reservations = new ArrayList<>(ReservationTableWelroRia.get(builder.toString(), "updated_at" + " " + "DESC", 31, (int) offset));

        // One row more than the page size is requested to detect a further page. With 31 rows
        // back, the 31st is dropped, 30 are shown and hasMore is true. With 30 or fewer, hasMore
        // stays false.
        if (reservations.size() == 31) {
            hasMore = true;
            reservations.remove(30);
        }

        ArrayList<Reservation> reservationGroup;
        for(Reservation reservation : reservations) {
            if(reservation.getClient() != null) {
                // Each reservation's client is refreshed here, on the worker thread, before
                // delivery.
                reservation.getClient().refresh();
            }
            String dateString = PBLStringUtils.getDateString(reservation.getStartsAt());
            reservationGroup = reservationsByDate.get(dateString);

            // The map keeps insertion order, so date groups follow the first appearance of each
            // date in updated_at order, and reservations within a group keep that order too.
            if(reservationGroup == null) {
                reservationGroup = new ArrayList<>();
                reservationGroup.add(reservation);
                reservationsByDate.put(dateString, reservationGroup);
            } else {
                reservationGroup.add(reservation);
            }
        }
        postReservations(reservationsByDate);
        Log.i(LOG_TAG, "" + (System.nanoTime() - start) );
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnGetOpenReservationsListener listener) {
        this.listener = listener;
        active.set(true);
        finished.set(false);
        start();
    }

    public interface OnGetOpenReservationsListener {
        void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> reservations, boolean allLoaded, boolean hasMore);
    }
}
