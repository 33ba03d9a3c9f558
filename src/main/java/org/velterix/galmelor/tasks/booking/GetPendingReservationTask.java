/*
 * Fetches pending reservations matching a filter through a server request, converts them to
 * reservations and groups them by start date for a listener on the main thread. subscribe takes
 * the application object from the listener, so the listener must be a BookingActivity or a
 * BistroFragment, then sets active and starts the thread. run calls fetchReservations and always
 * posts delivery, and the active flag is checked on the main thread. If the response status is
 * false or any step throws, the listener still receives the map, either empty or holding only the
 * groups built before the failure.
 */
package org.velterix.galmelor.tasks.booking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.db.beans.DirectReservation;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.PendingReservationGetRequest;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.welroria.generated.DirectReservationTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

public class GetPendingReservationTask extends Thread implements Subscriber<GetPendingReservationTask.OnGetOpenReservationsListener> {

    /**
     * An instance field, so each task has its own formatter; the constructor sets it to UTC before
     * the thread starts.
     */
    public final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
    public final String filter;
    public final LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate = new LinkedHashMap<>();
    public final AtomicBoolean active = new AtomicBoolean();
    public final Handler handler;
    public GalmelorApplication app;

    public OnGetOpenReservationsListener listener;

    public GetPendingReservationTask(String filter) {
        this.filter = filter;
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void deliverReservations() {
        if(active.get()) {
            listener.onReservationsLoaded(reservationsByDate);
        }
    }

    public final void fetchReservations(){
        try {
            PendingReservationGetRequest request = new PendingReservationGetRequest(app, filter);

            JSONObject response = request.getResponseObject();

            if (response.getBoolean("status")) {
                List<DirectReservation> reservations = new ArrayList<>();

                JSONArray jsonObjects = response.getJSONArray("data");

                for (int i = 0; i < jsonObjects.length(); i++) {

                    JSONObject jsonObject = jsonObjects.getJSONObject(i);
                    // Each array element is parsed with the UTC formatter, and a non-null
                    // direct_user object is parsed as a user and attached to it.
                    DirectReservation reservation = DirectReservationTableWelroRia.parseBean(jsonObject, DATE_FORMAT);
                    if(!jsonObject.isNull("direct_user")) {
                        reservation.setDirectUser(UserTableWelroRia.parseBean(jsonObject.getJSONObject("direct_user"), DATE_FORMAT));
                    }

                    reservations.add(reservation);
                }

                // Parsing finishes for all elements before any grouping, so a parse error leaves
                // the map empty.
                for (DirectReservation reservation : reservations) {
                    // Each direct reservation is converted with the application object, which
                    // subscribe sets before the thread starts.
                    Reservation directReservation = reservation.getReservation(app);

                    String dateString = PBLStringUtils.getDateString(directReservation.getStartsAt());
                    ArrayList<Reservation> reservationGroup = reservationsByDate.get(dateString);

                    // Groups are keyed by start date in the order each date first appears in the
                    // response.
                    if (reservationGroup == null) {
                        reservationGroup = new ArrayList<>();
                        reservationsByDate.put(dateString, reservationGroup);
                        reservationGroup.add(directReservation);
                    } else {
                        reservationGroup.add(directReservation);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(GetPendingReservationTask.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void run() {
        super.run();
        fetchReservations();
        // Posted without checking active; deliverReservations performs that check when it runs on
        // the main thread.
        handler.post(this::deliverReservations);
    }

    @Override
    public void unsubscribe() {
        active.set(false);
    }

    @Override
    public void subscribe(OnGetOpenReservationsListener listener) {
        this.listener = listener;
        // A BookingActivity is read through its BistroActivity type. Any other listener is cast to
        // BistroFragment, which throws if it is neither.
        if (listener instanceof BookingActivity) {
            app = ((BistroActivity) listener).getApp();
        } else {
            app = ((BistroFragment) listener).getApp();
        }
        active.set(true);
        start();
    }

    public interface OnGetOpenReservationsListener {
        void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> reservations);
    }
}
