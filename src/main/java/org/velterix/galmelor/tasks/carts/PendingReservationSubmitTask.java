/*
 * Accepts or rejects a pending reservation on a worker thread and tells a listener whether it
 * succeeded. subscribe requires the listener to be a BistroFragment and takes the application and
 * handler from it before starting the thread. run clears placeholder room and table values,
 * forwards the decision to UpMenu for UpMenu reservations, then sends it to the server. An
 * accepted reply with data has its reservation and client parsed with the UTC formatter and
 * persisted locally. The outcome is posted to the handler, and the active flag lets unsubscribe
 * silence it.
 */
package org.velterix.galmelor.tasks.carts;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.UpMenuSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.PendingReservationSubmitRequest;
import com.galmelor.poslib.sync.requests.UpMenuCartAcceptRequest;
import com.galmelor.poslib.sync.requests.UpMenuCartRejectRequest;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnPendingReservationListener;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.ReservationTableWelroRia;

public class PendingReservationSubmitTask extends Thread implements Subscriber<OnPendingReservationListener> {
    /**
     * SimpleDateFormat is not thread-safe; an instance field, not static, so each task thread
     * parses with its own formatter, as GetPendingReservationTask.
     */
    public final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);

    {
        // Runs for each instance after the field is set, so timestamps in the reply are read as
        // UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public AtomicBoolean active = new AtomicBoolean();
    public User user;
    public Reservation reservation;
    public CartStatus status;
    public GalmelorApplication app;
    /**
     * May be null; only the UpMenu reject call substitutes a default text.
     */
    public String rejectionReason;
    public OnPendingReservationListener listener;
    public Handler handler;

    public PendingReservationSubmitTask(final User user, final Reservation reservation, final CartStatus status, String rejectionReason) {
        this.user = user;
        this.reservation = reservation;
        this.status = status;
        this.rejectionReason = rejectionReason;
    }

    private void notifyReservationSucceeded() {
        if (this.active.get()) {
            this.listener.onReservationSuccess();
        }
    }

    private void notifyReservationFailed() {
        if (this.active.get()) {
            this.listener.onReservationFailed();
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            // A "no room" placeholder is sent as no room at all; likewise, a "no table"
            // placeholder clears the table reference, number and name together.
            if (this.reservation.getRoom() != null && this.reservation.getRoom().isNoRoom()) {
                this.reservation.setRoom(null);
            }
            if (this.reservation.getTable() != null && this.reservation.getTable().isNoTable()) {
                this.reservation.setTable(null);
                this.reservation.setTableNumber(null);
                this.reservation.setTableName(null);
            }

            if (reservation.getSource() == PushableAbstractBean.Source.upmenu) {
                UpMenuSettings upMenuSettings = PBLDbUtils.getUpMenuSettings();
                if (upMenuSettings != null) {
                    // Only accepted and rejected reach UpMenu; any other status goes straight to
                    // the server request. A failed reply throws IOException, which skips the
                    // server request and reports failure.
                    if (this.status == CartStatus.accepted) {
                        Response response = new UpMenuCartAcceptRequest(this.reservation.getId(),
                                upMenuSettings.getApiKey(), null, this.app).execute();
                        if (!response.isSuccessful()) {
                            String error = String.format(Locale.getDefault(), "invalid response code: %d (%s)",
                                    response.code(), response.message());
                            response.close();
                            throw new IOException(error);
                        }
                        response.close();
                    } else if (this.status == CartStatus.rejected) {
                        // The default text applies only to this UpMenu call; the server request
                        // below still gets the field as given, which may be null.
                        String rejectionReason = this.rejectionReason != null ?
                                this.rejectionReason : this.app.getString(R.string.order_rejected_status);
                        Response response = new UpMenuCartRejectRequest(this.reservation.getId(),
                                upMenuSettings.getApiKey(), rejectionReason, this.app).execute();
                        if (!response.isSuccessful()) {
                            String error = String.format(Locale.getDefault(), "invalid response code: %d (%s)",
                                    response.code(), response.message());
                            response.close();
                            throw new IOException(error);
                        }
                        response.close();
                    }
                }
            }

            final PendingReservationSubmitRequest request = new PendingReservationSubmitRequest(this.user,
                    this.reservation, this.status, this.app, this.rejectionReason);
            final JSONObject response = request.getResponseObject();

            // Rejected reservations and replies without data persist nothing; data may carry
            // either object, both or neither.
            if (response.getBoolean("status") && this.status == CartStatus.accepted && response.has("data")) {
                JSONObject data = response.getJSONObject("data");
                if (data.has("order_reservation")) {
                    ReservationTableWelroRia.parseBean(data.getJSONObject("order_reservation"), DATE_FORMAT).persist();
                }
                if (data.has("client")) {
                    ClientTableWelroRia.parseBean(data.getJSONObject("client"), DATE_FORMAT).persist();
                }

            }

            // A false status from the server is reported to the listener as a failure.
            if (response.getBoolean("status")) {
                this.handler.post(this::notifyReservationSucceeded);
            } else {
                this.handler.post(this::notifyReservationFailed);
            }
        } catch (Exception e) {
            Log.e(PendingReservationSubmitTask.class.getSimpleName(), e.toString(), e);
            // Network, JSON and UpMenu errors all end here, so the listener is told of failure for
            // them too.
            this.handler.post(this::notifyReservationFailed);
        }
    }

    @Override
    public void subscribe(final OnPendingReservationListener publisher) {
        this.listener = publisher;
        // A listener that is not a BistroFragment makes this cast throw ClassCastException in the
        // caller's thread, before the task starts.
        final BistroFragment fragment = ((BistroFragment) this.listener);
        this.app = fragment.getApp();
        this.handler = fragment.getBistroActivity().getHandler();
        this.active.set(true);
        start();
    }

    @Override
    public void unsubscribe() {
        // Only the callbacks are silenced; the requests and local writes still run.
        this.active.set(false);
    }
}
