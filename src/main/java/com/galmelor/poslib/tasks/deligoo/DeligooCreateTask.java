/*
 * Validates an order locally and then asks the delivery service to create it, reporting every
 * outcome to one listener on the main thread. The caller builds the task with the order, package
 * counts and payment type, then calls subscribe, which stores the listener, sets the subscribed
 * flag and starts the thread. run checks the order and its recipient first and returns at the
 * first failed check. Only when all checks pass does it send the request and map the JSON response
 * to a listener callback. Every callback is posted through the main-looper handler, and
 * unsubscribe only stops later posts by clearing the flag.
 */
package com.galmelor.poslib.tasks.deligoo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.enums.DeligooAddressResponseCode;
import com.galmelor.poslib.enums.DeligooResponseCode;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.interfaces.deligoo.OnDeligooCreateRequest;
import com.galmelor.poslib.sync.requests.deligoo.DeligooCreateRequest;
import com.galmelor.poslib.utils.integrations.DeligooUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeligooCreateTask extends Thread implements Subscriber<OnDeligooCreateRequest> {

    /**
     * Set by subscribe and cleared by unsubscribe; run reads it before every post, so no new
     * callbacks are queued once it is false, though a runnable already posted still reaches the
     * listener.
     */
    public final AtomicBoolean subscribed = new AtomicBoolean();
    public final POSlibApp app;
    public final Order order;
    public final Handler handler;
    /**
     * Package counts keyed by package type, passed unchanged to the create request.
     */
    public final Map packages;
    public final PaymentType paymentType;

    public OnDeligooCreateRequest listener;

    public DeligooCreateTask(final POSlibApp app, final Order order, final Map<DeligooUtils.PackagesType, Integer> packages, final PaymentType paymentType) {
        super();
        this.app = app;
        this.order = order;
        // Bound to the main looper so listener methods run on the UI thread rather than on this
        // worker thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.packages = packages;
        this.paymentType = paymentType;
    }

    private void notifyCreated() {
        listener.onDeligooCreated();
    }

    public final void notifyUnknownCode() {
        listener.onDeligooResponseCode(DeligooResponseCode.unknown);
    }

    private void notifyOrderAlreadySent() {
        listener.onDeligooResponseCode(DeligooResponseCode.orderAlreadySent);
    }

    private void notifyCheckPanel() {
        listener.onDeligooResponseCode(DeligooResponseCode.checkPanel);
    }

    public final void notifyTooFar() {
        listener.onDeligooResponseCode(DeligooResponseCode.tooFar);
    }

    /**
     * The server's missing_client_data code without a tooFar hint is reported as unknown, the same
     * code used for unrecognised and absent codes.
     */
    private void notifyMissingClientData() {
        listener.onDeligooResponseCode(DeligooResponseCode.unknown);
    }

    public final void notifyNoResponseCode() {
        listener.onDeligooResponseCode(DeligooResponseCode.unknown);
    }

    public final void notifyCreateError(final Exception e) {
        listener.onDeligooCreateError(e.toString());
    }

    @Override
    public void run() {
        super.run();

        try {

            // Sprawdzamy czy jest zainteresowany słuchacz
            if (subscribed.get()) {
                // Pobieramy odbiorcę zamówienia
                final OrderClient orderRecipient = order.getOrderRecipient();

                // Sprawdzamy czy zamówienie ma aktywne pozycje
                if (!order.hasActiveOrderItems()) {
                    // These validation callbacks are posted to the main looper, like the server
                    // results below.
                    handler.post(() -> listener.onDeligooResponseCode(DeligooResponseCode.noItems));
                    return;
                }

                // Sprawdzamy czy posiadamy odbiorce
                if (orderRecipient == null) {
                    handler.post(() -> listener.onDeligooResponseCode(DeligooResponseCode.recipient));
                    return;
                }

                // Every missing recipient field is collected, so one callback reports them all;
                // for example a recipient without city and phone yields [city, phone], in the
                // order the checks run.
                final List<DeligooAddressResponseCode> addressResponseCodes = new ArrayList<>();

                // Dodajemy komunikat o braku nazwy
                if (!orderRecipient.hasName()) {
                    addressResponseCodes.add(DeligooAddressResponseCode.name);
                }

                // Dodajemy komunikat o braku miasta
                if (!orderRecipient.hasCity()) {
                    addressResponseCodes.add(DeligooAddressResponseCode.city);
                }

                // Dodajemy komunikat o braku kodu pocztowego
                if (!orderRecipient.hasPostalCode()) {
                    addressResponseCodes.add(DeligooAddressResponseCode.postCode);
                }

                // Dodajemy komunikat o braku ulicy
                if (!orderRecipient.hasStreet()) {
                    addressResponseCodes.add(DeligooAddressResponseCode.street);
                }

                // Dodajemy komunikat o braku nr budynku
                if (!orderRecipient.hasBuilding()) {
                    addressResponseCodes.add(DeligooAddressResponseCode.houseNumber);
                }

                // Dodajemy komunikat o braku telefonu
                if (!orderRecipient.hasPhone()) {
                    addressResponseCodes.add(DeligooAddressResponseCode.phone);
                }

                // Sprawdzamy czy posiadamy braki
                if (!addressResponseCodes.isEmpty()) {
                    handler.post(() -> listener.onDeligooAddressResponseCodes(addressResponseCodes));
                    return;
                }

                // Sprawdzamy czy mamy postawione koordynaty
                if (orderRecipient.getLatitude() == null || orderRecipient.getLongitude() == null) {
                    // Coordinates are checked only after the address is complete, so a recipient
                    // missing both a street and coordinates gets only the street code first.
                    handler.post(() -> listener.onDeligooResponseCode(DeligooResponseCode.coordinates));
                    return;
                }
            } else {
                // Reached when nothing is subscribed at thread start: no validation runs and no
                // request is sent.
                return;
            }

            // Wysyłamy request
            final JSONObject responseObject = new DeligooCreateRequest(app, order, packages, paymentType).getResponseObject();

            Log.d(DeligooCreateTask.class.getSimpleName(), responseObject.toString());

            // Sprawdzamy status
            if (responseObject.getBoolean("status")) {
                if (subscribed.get()) {
                    handler.post(
                            this::notifyCreated
                    );
                }
            } else {
                if (subscribed.get()) {
                    if (responseObject.has("code")) {
                        final String code = responseObject.getString("code");
                        if (("missing_client_data").equals(code)) {
                            // A distance refusal is told apart only by the substring tooFar in
                            // extraInfo; for example code missing_client_data with extraInfo
                            // containing tooFar gives tooFar, while the same code without it gives
                            // unknown.
                            if (responseObject.has("extraInfo") && responseObject.getString("extraInfo").contains("tooFar")) {
                                handler.post(
                                        this::notifyTooFar
                                );
                            } else {
                                handler.post(
                                        this::notifyMissingClientData
                                );
                            }
                        } else if (("order_already_sent").equals(code)) {
                            handler.post(
                                    this::notifyOrderAlreadySent
                            );
                        } else if (("order_pending_in_panel").equals(code)) {
                            handler.post(
                                    this::notifyCheckPanel
                            );
                        } else {
                            handler.post(
                                    this::notifyUnknownCode
                            );
                        }
                    } else {
                        // A failure response without a code field is also reported as unknown.
                        handler.post(
                                this::notifyNoResponseCode
                        );
                    }
                }
            }
        } catch (Exception e) {
            Log.e(DeligooCreateTask.class.getName(), e.toString(), e);
            if (subscribed.get()) {
                // The lambda captures the exception, and it is turned into its toString text on
                // the main thread.
                handler.post(
                        () -> notifyCreateError(e)
                );
            }
        }

    }

    @Override
    public void unsubscribe() {
        subscribed.set(false);
    }

    @Override
    public void subscribe(OnDeligooCreateRequest listener) {
        this.listener = listener;
        subscribed.set(true);
        // The thread starts only after the listener and flag are set, so run sees both.
        this.start();
    }
}
