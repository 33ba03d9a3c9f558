/*
 * Loads every active reservation whose status is not closed, optionally limited to one room and
 * ordered by start time. It groups them by start date and delivers the groups to a listener on the
 * main thread. subscribe stores the listener, sets the active flag and starts the thread, so each
 * instance runs once, and unsubscribe prevents delivery but not the query. There is no paging: the
 * whole result is loaded at once.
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

public class GetOpenReservationsTask extends Thread implements Subscriber<GetOpenReservationsTask.OnGetOpenReservationsListener>, Constants {

    public final static String LOG_TAG = GetOpenReservationsTask.class.getSimpleName();
    public final AtomicBoolean active = new AtomicBoolean();
    public final Room room;
    public final Handler handler;
    /**
     * Filled only by run and handed to the listener as is; the same map object reaches the main
     * thread.
     */
    public final LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate;

    public OnGetOpenReservationsListener listener;

    public GetOpenReservationsTask(Room room) {
        this.room = room;
        this.reservationsByDate = new LinkedHashMap<>();
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void deliverReservations(LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate) {
        // Checked on the main thread as well, because unsubscribe may run after the post but
        // before this executes.
        if(active.get()) {
            listener.onReservationsLoaded(reservationsByDate);
        }
    }

    private void postReservations(final LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate) {
        if(active.get()) {
            handler.post(() -> deliverReservations(reservationsByDate));
        }
    }


    @Override
    public void run() {
        long start = System.nanoTime();
        PBLUtils.setThreadName(this);
        StringBuilder builder = new StringBuilder();
        builder.append("active").append("=1").append(" AND ");
        builder.append("status").append( "!='" ).append(ReservationStatus.closed).append("'");
        // A null room or the no-room marker means reservations from every room are returned.
        if(room != null && !room.isNoRoom()) {
            builder.append(" AND ").append("room_id").append("='").append(room.getId()).append("'");
        }
        List<Reservation> reservations = new ArrayList<>(ReservationTableWelroRia.get(builder.toString(), "starts_at" + " " + "ASC"));
        ArrayList<Reservation> reservationGroup;
        for(Reservation reservation : reservations) {
            if(reservation.getClient() != null) {
                // Each client is refreshed on the worker thread before delivery.
                reservation.getClient().refresh();
            }
            String dateString = PBLStringUtils.getDateString(reservation.getStartsAt());
            reservationGroup = reservationsByDate.get(dateString);
            // The first reservation for a date creates its group. Since results come in ascending
            // start time, the map's insertion order follows each date's earliest reservation, and
            // members stay in start order.
            if(reservationGroup == null) {
                reservationGroup = new ArrayList<>();
                reservationsByDate.put(dateString, reservationGroup);
                reservationGroup.add(reservation);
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
        start();
    }

    public interface OnGetOpenReservationsListener {
        void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> reservations);
    }
}
