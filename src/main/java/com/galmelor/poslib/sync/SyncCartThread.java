/*
 * Runs a background loop that brings in carts and reservations from an external feed, pushes
 * unsynced local carts and reservations to the server, and then polls the server for cart changes
 * so it can notify, print or auto-accept. Each pass that is due runs four steps in this order:
 * syncUpMenu, pushCarts, syncReservations, then a status poll keyed on the last-cart-updated value
 * kept in preferences. After a pass the thread parks in wait() on its own monitor until checkCart,
 * checkCartFromEvent or stopThread wakes it. Feed carts pass through saveUpMenuCarts, which calls
 * createCart, buildCartItems (with meal-size, ingredient, tax, discount and package lookups),
 * delivery and extra-charge items, and a balancing discount before the cart is persisted. The
 * static instance, running flag, pushLock and dateFormat are shared by every caller.
 */
package com.galmelor.poslib.sync;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.db.beans.CartDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.DirectReservation;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.UpMenuSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.LogLevel;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.external.UpMenuCart;
import com.galmelor.poslib.helpers.external.UpMenuCartItem;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.sync.requests.CartConfirmRequest;
import com.galmelor.poslib.sync.requests.CartCreateRequest;
import com.galmelor.poslib.sync.requests.CartSubmitRequest;
import com.galmelor.poslib.sync.requests.ReservationCreateRequest;
import com.galmelor.poslib.sync.requests.UpMenuCartRequest;
import com.galmelor.poslib.tasks.CartGetTask;
import com.galmelor.poslib.tasks.LogsTask;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.CartTableWelroRia;
import org.welroria.generated.DirectReservationTableWelroRia;
import org.welroria.generated.IngredientGroupsIngredientTableWelroRia;
import org.welroria.generated.IngredientGroupsItemTableWelroRia;
import org.welroria.generated.IngredientTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.ItemsToIngredientsTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.TableTableWelroRia;
import org.welroria.generated.UpMenuCartItemTableWelroRia;
import org.welroria.generated.UpMenuCartTableWelroRia;
import org.welroria.generated.UpMenuInvoiceAddressTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

/**
 * The constructor overwrites the static instance, so checkCart, checkCartFromEvent and stopThread
 * reach the most recently built thread.
 */
public class SyncCartThread extends Thread {

    public static final String TAG = SyncCartThread.class.getName();
    /**
     * Controls the run() loop. run sets it to true when it starts, and stopThread and
     * setRunning(false) clear it. The loop tests it only after wait() returns, so clearing it
     * takes effect once the thread is notified.
     */
    public static volatile boolean running = false;

    public final POSlibApp app;
    /**
     * Wall-clock millis of the last completed status poll. It starts at 0, so the first pass
     * always passes the interval test. It is not updated on a pass that only seeds the
     * last-cart-updated baseline, so the next wake-up runs a full pass again.
     */
    public long lastSyncAt = 0;
    /**
     * Not volatile. It is written by the constructor and by stopThread and read by the static
     * wake-up methods.
     */
    public static SyncCartThread instance;
    /**
     * True while the thread is parked, or has not yet started a pass. The wake-up methods notify
     * only when it is true, so a request that arrives during a pass is dropped unless forceSync is
     * left set for the next wake-up.
     */
    public volatile boolean waiting = true;
    /**
     * One-shot override of the interval test in run. It is cleared at the start of the pass that
     * uses it.
     */
    public volatile boolean forceSync = false;

    /**
     * Registers this object as the shared instance before the thread starts, so wake-ups can find
     * it early. While waiting is still true, a notify before run() reaches wait() has no effect.
     */
    public SyncCartThread(POSlibApp app) {
        this.app = app;
        SyncCartThread.instance = this;
        setName(SyncCartThread.class.getName());
    }

    /**
     * Wywoływana aby ponownie pobrać koszyki
     */
    public static void checkCart() {
        // A plain wake-up. After wait() returns, run still applies the interval test, so this
        // triggers work only when enough time has passed since lastSyncAt.
        if (instance != null && instance.waiting) {
            synchronized (instance) {
                instance.notify();
            }
        }
    }

    /**
     * Wywoływana aby ponownie pobrać koszyki
     */
    public static void checkCartFromEvent() {
        if (instance != null && instance.waiting) {
            // forceSync is set before notify, so the woken thread skips the interval test. If the
            // thread is mid-pass, waiting is false and only the flag is set; it takes effect on
            // the next wake-up.
            instance.setEvent(true);
            synchronized (instance) {
                instance.notify();
            }
        }
    }

    /**
     * @return true, jezeli thread został już poprawnie wystartowany
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * @param running boolean
     */
    public static void setRunning(boolean running) {
        // Writes the flag only. It does not start, stop or wake the thread.
        SyncCartThread.running = running;
    }

    /**
     * Clears running and the static instance, then wakes the thread so wait() returns and the loop
     * sees running false and exits.
     */
    public static void stopThread() {
        running = false;
        SyncCartThread thread = instance;
        instance = null;
        // Resets the cart-change baseline so that a newly started thread begins with the 15-minute
        // look-back seeding branch in run.
        PBLPreferencesUtils.putLastCartUpdatedAt(0);
        // A local copy is used because instance is already null at this point.
        if (thread != null) {
            synchronized (thread) {
                thread.notify();
            }
        }
    }

    @Override
    public void run() {
        // Set here rather than in the constructor, so isRunning reports true only once the thread
        // is actually executing.
        running = true;

        while (running) {
            try {
                // Marks the thread busy so that wake-ups during the pass do not call notify.
                waiting = false;
                // A pass runs when it is forced or when more than LONG_SYNC_INTERVAL/2 − 5000 ms
                // have passed since lastSyncAt. Math.abs makes a wall clock that moved backwards
                // also count as elapsed.
                if (forceSync || Math.abs(System.currentTimeMillis() - lastSyncAt) > (POSlibApp.LONG_SYNC_INTERVAL / 2) - 5000L) {
                    // Cleared before the work, so an event arriving during this pass sets it again
                    // and forces the next wake-up.
                    forceSync = false;
                    // Feed carts are saved first, so they are already in the database when
                    // pushCarts runs its query in the same pass.
                    syncUpMenu();
                    pushCarts(app);
                    syncReservations(app);
                    // A value of 0 means there is no baseline, as after stopThread. The pass then
                    // stores now minus 15 minutes and skips the status poll this time.
                    long lastUpdate = PBLPreferencesUtils.getLastCartUpdatedAt(0);
                    if (lastUpdate == 0) {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTime(PBLDateUtils.getDate());
                        cal.add(Calendar.MINUTE, -15);
                        PBLPreferencesUtils.putLastCartUpdatedAt(cal.getTime().getTime());
                    } else {
                        boolean isEMenu = false;
                        // This local format has no zone offset and is pinned to UTC. It is the
                        // format handed to CartGetTask, unlike the static dateFormat used for the
                        // external feed.
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Preferences prefs = Preferences.getPreferences();
                        // The device counts as eMenu only when the preferences module index equals
                        // the emenu module's index. Missing preferences count as not eMenu.
                        if (prefs != null && prefs.getModule() == com.galmelor.poslib.enums.Module.emenu.getIndex()) {
                            isEMenu = true;
                        }
                        boolean autoDeliveryPrinter = isAutoDeliveryPrinter();
                        // eMenu devices only watch accepted and rejected changes. Other devices
                        // poll pending carts only when at least one of the five notify, print or
                        // auto-accept features is switched on.
                        if (isEMenu) {
                            notifyCartStatusChanges(lastUpdate, dateFormat);
                        } else if (autoDeliveryPrinter || PBLPreferencesUtils.isShowCartInfo() || PBLPreferencesUtils.isShowCartInfoEMenu() ||
                                PBLPreferencesUtils.isAutoAcceptCarts() || PBLPreferencesUtils.isAutoAcceptEmenuCarts()) {
                            this.processPendingCarts(lastUpdate, dateFormat, autoDeliveryPrinter);
                        }
                        lastSyncAt = System.currentTimeMillis();
                    }
                }
                // The thread is marked as waiting before it takes the monitor. The wake-up methods
                // synchronize on the same object, because instance is this.
                waiting = true;
                synchronized (SyncCartThread.this) {
                    SyncCartThread.this.wait();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    public void setEvent(boolean forceSync) {
        this.forceSync = forceSync;
    }

    /**
     * The answer comes entirely from PBLPrinterUtils for this app.
     */
    public final boolean isAutoDeliveryPrinter() {
        return PBLPrinterUtils.isPrinterForAutoDelivery(app);
    }

    /**
     * Sprawdzenie czy pojawiły się nowe koszyki od czasu ostatniego sprawdzenia. Jeśli tak, a powiadomienia są włączone, to wysyłamy powiadomienie.
     */

    public final void processPendingCarts(long lastUpdate, final DateFormat dateFormat, boolean isAutoDeliveryPrinter) {
        // Set when any cart was printed, broadcast or accepted, so that at most one notification
        // sound plays per poll.
        boolean notificated = false;
        // Pending carts are fetched through CartGetTask with lastUpdate as the reference date and
        // the UTC format from run. A null result skips all handling and leaves the baseline
        // unchanged.
        List<Cart> carts = CartGetTask.parse(10, 0, CartStatus.pending.name(), app, new Date(lastUpdate), dateFormat);
        if (carts != null) {
            notificated = false;
            for (Cart c : carts) {
                // Every pending cart in the batch is sent to the auto-delivery printer when one is
                // configured, before any other handling.
                if (isAutoDeliveryPrinter) {
                    PBLPrinterUtils.sendAutoDeliveryIntents(app, c);
                    notificated = true;
                }
                // Carts from emenu, postable and poskiosk follow the eMenu notification
                // preference, and all other sources follow the general one. The two conditions
                // exclude each other, so each cart produces at most one broadcast.
                if ((c.getSource() == PushableAbstractBean.Source.emenu || c.getSource() == PushableAbstractBean.Source.postable || c.getSource() == PushableAbstractBean.Source.poskiosk) && PBLPreferencesUtils.isShowCartInfoEMenu()) {
                    Intent intent = new Intent("action_new_cart");
                    app.sendBroadcast(intent);
                    notificated = true;
                } else if (PBLPreferencesUtils.isShowCartInfo() && c.getSource() != PushableAbstractBean.Source.emenu && c.getSource() != PushableAbstractBean.Source.postable && c.getSource() != PushableAbstractBean.Source.poskiosk) {
                    Intent intent = new Intent("action_new_cart");
                    app.sendBroadcast(intent);
                    notificated = true;
                }
                // Auto-accept of external carts covers the direct, direct_web, delivery, restimo,
                // restaumatic, deployed and test sources. It also requires isCartReadyToPay, so
                // carts that are not ready stay pending.
                if ((c.getSource() == PushableAbstractBean.Source.direct || c.getSource() == PushableAbstractBean.Source.direct_web || c.getSource() == PushableAbstractBean.Source.delivery || c.getSource() == PushableAbstractBean.Source.restimo || c.getSource() == PushableAbstractBean.Source.restaumatic || c.getSource() == PushableAbstractBean.Source.deployed || c.getSource() == PushableAbstractBean.Source.test) && PBLPreferencesUtils.isAutoAcceptCarts() && c.isCartReadyToPay()) {
                    // Acceptance needs a live order activity and a local user whose email matches
                    // the one in preferences. Without either, the cart is skipped silently.
                    BaseOrderActivityInterface activity = app.getBaseOrderActivity();
                    if (activity != null) {
                        User orderUser = UserTableWelroRia.getFirst("email='" + Preferences.getPreferences().getEmail() + "'", null);
                        if (orderUser != null) {
                            try {
                                // The cart is submitted as accepted and then confirmed.
                                // handleCartSubmitResponse runs only when both responses report
                                // status true. notificated is set even when a status is false, as
                                // long as neither request throws.
                                CartSubmitRequest req = new CartSubmitRequest(orderUser, c, CartStatus.accepted, app, true);
                                JSONObject response = req.getResponseObject();
                                if (response.getBoolean("status")) {
                                    CartConfirmRequest confirmRequest = new CartConfirmRequest(c, app);
                                    if (confirmRequest.getResponseObject().getBoolean("status")) {
                                        app.handleCartSubmitResponse(response, c, activity, orderUser, 5);
                                    }
                                }
                                notificated = true;
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                            }
                        }
                    }
                } else if ((c.getSource() == PushableAbstractBean.Source.emenu || c.getSource() == PushableAbstractBean.Source.poskiosk || c.getSource() == PushableAbstractBean.Source.postable) && PBLPreferencesUtils.isAutoAcceptEmenuCarts()) {
                    BaseOrderActivityInterface activity = app.getBaseOrderActivity();
                    if (activity != null) {
                        User orderUser = UserTableWelroRia.getFirst("email='" + Preferences.getPreferences().getEmail() + "'", null);
                        if (orderUser != null) {
                            try {
                                CartSubmitRequest req = new CartSubmitRequest(orderUser, c, CartStatus.accepted, app, true);
                                JSONObject response = req.getResponseObject();
                                if (response.getBoolean("status")) {
                                    CartConfirmRequest confirmRequest = new CartConfirmRequest(c, app);
                                    if (confirmRequest.getResponseObject().getBoolean("status")) {
                                        // The order returned from the submit response is completed
                                        // below before it is sent. Its attributions are filled
                                        // from orderUser.
                                        Order order = app.handleCartSubmitResponse(response, c, activity, orderUser, 5);

                                        // The creator is filled only when missing, while user and
                                        // cashier are overwritten with orderUser on every accepted
                                        // eMenu cart.
                                        if (order.getCreatorUser() == null)
                                            order.setCreatorUser(orderUser);

                                        order.setUser(orderUser);
                                        order.setCashier(orderUser);

                                        // Discounts that no one authorized are credited to
                                        // orderUser, both as a user reference and as a display
                                        // name.
                                        final List<AppliedDiscount> allActiveAppliedDiscountsForOrderAndOrderItems = order.getActiveAppliedDiscountsForOrderAndOrderItems();
                                        for (AppliedDiscount appliedDiscount : allActiveAppliedDiscountsForOrderAndOrderItems) {
                                            if (appliedDiscount.getAuthorizedByUser() == null) {
                                                appliedDiscount.setAuthorizedByUser(orderUser);
                                                appliedDiscount.setAuthorizedBy(orderUser.getFullNameOrEmail());
                                            }
                                        }

                                        // Items and the members of their sets get orderUser as
                                        // creator only where none is recorded.
                                        for (OrderItem orderItem : order.getOrderItems()) {
                                            if (orderItem.getCreatedByUser() == null)
                                                orderItem.setCreatedByUser(orderUser);

                                            for (OrderItem orderItemIgnoreSet : orderItem.getSetMembersToIterate())
                                                if (orderItemIgnoreSet.getCreatedByUser() == null)
                                                    orderItemIgnoreSet.setCreatedByUser(orderUser);
                                        }

                                        // A kitchen-notification runnable is queued to run before
                                        // the send. Its third argument is true unless printing of
                                        // the delivery ticket is deferred until payment.
                                        RunnableHolder rh = new RunnableHolder();
                                        rh.addPreRunnables(PBLUtils.getNotifyKitchenRunnable(order, false, !PBLPreferencesUtils.isPrintDeliveryAfterPay(), PBLPrinterUtils.printShortNoAfterHold(order), activity.getApp()));
                                        // HELD is used when getOrderItems(true) returns any items,
                                        // and REMOVE when it returns none.
                                        SendOrderType sendOrderType = order.getOrderItems(true).size() > 0 ? SendOrderType.HELD : SendOrderType.REMOVE;
                                        activity.sendOrderThread(order, sendOrderType, PBLDateUtils.getDate(), rh, true);
                                        notificated = true;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                            }
                        }
                    }
                }
            }
            // The baseline advances to the newest updatedAt in this batch, whether or not each
            // cart was accepted.
            updateLastCartUpdatedAt(carts);
        }

        // One sound per poll, however many carts triggered it.
        if (notificated) {
            app.getSoundManager().playNotificationsSound();
        }
    }

    /**
     * Metoda do powiadamiania o zmianach statusów (accepted/rejected)
     */
    public final void notifyCartStatusChanges(long lastUpdate, final DateFormat dateFormat) {
        // Accepted and rejected carts are gathered into one list so that a single baseline update
        // covers both queries.
        List<Cart> carts = new ArrayList<>();
        List<Cart> temp = CartGetTask.parse(10, 0, CartStatus.accepted.name(), app, new Date(lastUpdate), dateFormat);
        if (temp != null) {
            carts.addAll(temp);
            for (Cart cart : temp) {
                // An accepted cart is broadcast only when it already has an order. The broadcast
                // carries the order id, the cart id and every cart item id. Accepted carts without
                // an order still move the baseline forward.
                if (cart.getOrder() != null) {
                    Intent intent = new Intent("action_card_updated");
                    intent.putExtra("bundle_order_id", cart.getOrder().getId().toString());
                    intent.putExtra("bundle_cart_id", cart.getId().toString());
                    ArrayList<String> stringArrayListExtra = new ArrayList<String>();
                    for (CartItem cartItem : cart.getCartItems()) {
                        stringArrayListExtra.add(cartItem.getId().toString());
                    }
                    intent.putStringArrayListExtra("bundle_cart_item_id", stringArrayListExtra);
                    app.sendBroadcast(intent);
                }
            }
        }
        // Rejected carts are broadcast with only their cart id.
        temp = CartGetTask.parse(10, 0, CartStatus.rejected.name(), app, new Date(lastUpdate), dateFormat);
        if (temp != null) {
            carts.addAll(temp);
            for (Cart cart : temp) {
                Intent intent = new Intent("action_card_rejected");
                intent.putExtra("bundle_cart_id", cart.getId().toString());
                app.sendBroadcast(intent);
            }
        }
        updateLastCartUpdatedAt(carts);
    }

    /**
     * Finds the latest updatedAt among the carts and stores it as the new baseline. For carts
     * updated at 10:00 and 10:05, 10:05 is stored in millis. An empty list stores nothing.
     */
    public final void updateLastCartUpdatedAt(List<Cart> carts) {
        Date maxDate = null;
        for (Cart c : carts) {
            if (maxDate == null || maxDate.before(c.getUpdatedAt())) {
                maxDate = c.getUpdatedAt();
            }
        }
        if (maxDate != null) {
            PBLPreferencesUtils.putLastCartUpdatedAt(maxDate.getTime());
        }
    }

    /**
     * The external feed is read only when its settings row exists and the preference enabling it
     * is on.
     */
    public final void syncUpMenu() {
        UpMenuSettings settings = PBLDbUtils.getUpMenuSettings();
        if (settings != null && PBLPreferencesUtils.isUpMenu()) {
            fetchUpMenuCarts(settings);
        }
    }

    /**
     * Turns a feed array into carts. Only entries whose status is exactly NEW are kept. Every
     * entry, kept or not, is written to the error log.
     */
    public final List<UpMenuCart> parseNewUpMenuCarts(JSONArray ja) throws Exception {
        List<UpMenuCart> newCarts = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            // The parse uses the static dateFormat, which includes a zone offset, not the UTC
            // format from run.
            UpMenuCart upMenuCart = UpMenuCartTableWelroRia.parseBean(jo, dateFormat);
            if ("NEW".equals(upMenuCart.getStatus())) {
                //fetch invoice
                if (jo.has("invoiceAddressObject")) {
                    // The invoice address object is optional. Without it, applyInvoiceAddress
                    // falls back to the free-text invoice address.
                    upMenuCart.setUpMenuInvoiceAddress(UpMenuInvoiceAddressTableWelroRia.parseBean(jo.getJSONObject("invoiceAddressObject"), dateFormat));
                }

                List<UpMenuCartItem> upMenuCartItems = new ArrayList<>();

                if (jo.has("items")) {
                    JSONArray jai = jo.getJSONArray("items");
                    for (int j = 0; j < jai.length(); j++) {
                        JSONObject joi = jai.getJSONObject(j);
                        UpMenuCartItem upMenuCartItem = UpMenuCartItemTableWelroRia.parseBean(joi, dateFormat);
                        // The addons list is created for every item, even when the JSON has no
                        // addons key, so later loops can iterate over it without a null check.
                        upMenuCartItem.setAddons(new ArrayList<UpMenuCartItem>());
                        if (joi.has("addons")) {
                            JSONArray jaa = joi.getJSONArray("addons");
                            for (int k = 0; k < jaa.length(); k++) {
                                // Addons are parsed as cart items of the same type and are later
                                // turned into ingredients by buildCartItems.
                                upMenuCartItem.getAddons().add(UpMenuCartItemTableWelroRia.parseBean(jaa.getJSONObject(k), dateFormat));
                            }
                        }
                        upMenuCartItems.add(upMenuCartItem);
                    }
                }
                upMenuCart.setItems(upMenuCartItems);
                newCarts.add(upMenuCart);
            }
            Log.e(TAG, jo.toString());
        }
        return newCarts;
    }

    /**
     * Fetches feed entries from the last 12 hours, saves the new ones and records the fetch. Every
     * failure, including non-success responses, ends in the catch below and is only logged.
     */
    public final void fetchUpMenuCarts(UpMenuSettings upMenuSettings) {
        try {
            // The window start is now minus 720 minutes, so each call covers 12 hours and
            // saveUpMenuCarts skips entries that were already stored.
            Date startDate = getSyncStartDate();
            UpMenuCartRequest upMenuCartRequest = new UpMenuCartRequest(startDate, upMenuSettings.getApiKey(), app);
            Response response = upMenuCartRequest.execute();
            String url = upMenuCartRequest.getUrl();

            if (response.isSuccessful()) {
                JSONArray ja;
                if (response.body() != null) {
                    String responseText = response.body().string();

                    ja = new JSONArray(responseText);

                    // Parsing and saving happen before the log task, so a failed save skips the
                    // info log and the timestamp update.
                    Date latestDate = saveUpMenuCarts(parseNewUpMenuCarts(ja));

                    // The raw array is logged at info level only when the feed returned entries.
                    if (ja.length() > 0) {
                        new LogsTask(app, ja, startDate, url, LogLevel.info, PushableAbstractBean.Source.upmenu).start();
                    }

                    // The stored value is startDate (now minus 12 hours), not latestDate.
                    // cleanSyncedUpMenuCarts uses it as its reference point.
                    if (latestDate != null) {
                        PBLPreferencesUtils.putLastUpMenuUpdatedAt(startDate.getTime());
                    }

                }
                response.close();
            } else {
                // A non-success response is logged as one record holding the HTTP code and
                // message, and is then raised as an IOException that the catch below logs.
                JSONArray ja = new JSONArray();

                JSONObject jo = new JSONObject();
                jo.put("response_code", response.code());
                jo.put("response_message", response.message());
                ja.put(jo);

                //log upmenu call
                new LogsTask(app, ja, startDate, url, LogLevel.error, PushableAbstractBean.Source.upmenu).start();

                response.close();
                throw new IOException(String.format(Locale.ENGLISH, "invalid response code: %d (%s)", response.code(), response.message()));
            }

        } catch (Exception e) {
            Log.e(SyncCartThread.class.getName(), e.toString(), e);
        }
    }

    /**
     * Zapisuje nowe koszyki i rezerwacje pobrane z UpMenu
     *
     * @return najpóźniejsza data utworzenia koszyka lub null
     */
    public final Date saveUpMenuCarts(List<UpMenuCart> upMenuCarts) throws ParseException {
        // The latest creation date is tracked over all parsed carts, including ones already
        // stored. It is non-null whenever any cart in the batch has a creation date.
        Date latestDate = null;
        for (UpMenuCart upCart : upMenuCarts) {
            latestDate = latestDate(latestDate, upCart);
            // Reservations and carts share the feed. Each is stored only when no row with the same
            // feed id exists, so repeated 12-hour windows do not duplicate them.
            if (upCart.isResevation()) {
                //check if not saved
                if (!isReservationPersisted(upCart.getId())) {
                    // The reservation's user is created with no cart. It is persisted before the
                    // reservation, which is stamped with the current time.
                    DirectReservation reservation = createReservation(upCart);
                    reservation.setDirectUser(createUser(upCart, null));
                    reservation.setUrl(upCart.getUrl());
                    reservation.persistWithTime(PBLDateUtils.getDate());
                    // The notification goes to the current cashier. Otherwise it goes to the
                    // active user whose email matches the logged-in user in preferences. When
                    // neither exists, no notification is made.
                    if (app.getCurrentCashier() != null) {
                        PBLUtils.generateReservationUpMenuNotification(app, app.getCurrentCashier(), reservation.getDirectUser(), reservation);
                    } else if (Preferences.getPreferences() != null && Preferences.getPreferences().getLoggedUser() != null) {
                        User cashier = UserTableWelroRia.getFirst("active=1 AND email='" + Preferences.getPreferences().getLoggedUser() + "'", null);
                        if (cashier != null) {
                            PBLUtils.generateReservationUpMenuNotification(app, cashier, reservation.getDirectUser(), reservation);
                        }
                    }
                }
            } else {
                //check if cart not saved
                if (!isCartPersisted(upCart.getId())) {
                    // createCart keeps the feed id and the pending status. A ParseException from
                    // its delivery date leaves this method, so later entries in the same batch are
                    // not handled in this call.
                    Cart cart = createCart(upCart);
                    cart.setCartDiscounts(new ArrayList<CartDiscount>());

                    // Delivery and invoice clients are attached only to carts that are not served
                    // in the restaurant. Table orders get their invoice client through createUser.
                    if (cart.getTarget() != Target.in_restaurant) {
                        applyDeliveryAddress(upCart, cart);
                        applyInvoiceAddress(upCart, cart);
                    }

                    cart.setUser(createUser(upCart, cart));
                    cart.setUrl(upCart.getUrl());
                    // The active delivery meal sizes are loaded once per cart. They carry the
                    // delivery, package, fee, tip and extra-cost items.
                    List<MealSize> mealSizes = loadDeliveryMealSizes();
                    // buildCartItems returns cart.isReady(). A ready cart is priced by
                    // PBLEmenuUtils, balanced against the feed cost and stored as pending, so
                    // pushCarts can send it.
                    if (buildCartItems(upCart, cart, mealSizes)) {
                        addDeliveryItem(upCart, cart, mealSizes);

                        // The cart is recalculated before extras so that addExtraCharges compares
                        // the feed cost with up-to-date totals. It is recalculated again at the
                        // end so that the added discount is included.
                        PBLEmenuUtils.calculateCart(cart);
                        addExtraCharges(upCart, cart, mealSizes);
                        // The discount compares the computed gross total with the feed cost. A
                        // discount is added only when the computed total is higher.
                        addCustomDiscount(upCart, cart.getGrossPriceTotal(), cart);
                        PBLEmenuUtils.calculateCart(cart);

                        cart.persistWithTime(PBLDateUtils.getDate());
                    } else {
                        // A cart that is not ready is kept locally as already synced with status
                        // waiting, so pushCarts does not select it. Its totals come from summed
                        // item values, not from PBLEmenuUtils.
                        addDeliveryItem(upCart, cart, mealSizes);
                        addExtraChargesAndDiscount(upCart, cart, mealSizes);
                        cart.setSynced(true);
                        cart.setStatus(CartStatus.waiting);
                        cart.persist();

                        // Only these local-only carts are printed here. Ready carts reach the
                        // printer through the pending-cart poll in processPendingCarts.
                        if (isAutoDeliveryPrinter()) {
                            PBLPrinterUtils.sendAutoDeliveryIntents(app, cart);
                        }

                        if (app.getCurrentCashier() != null) {
                            PBLUtils.generateCartUpMenuNotification(app, app.getCurrentCashier(), cart.getUser(), cart);
                        } else if (Preferences.getPreferences() != null && Preferences.getPreferences().getLoggedUser() != null) {

                            User cashier = UserTableWelroRia.getFirst("active=1 AND email='" + Preferences.getPreferences().getLoggedUser() + "'", null);
                            if (cashier != null) {
                                PBLUtils.generateCartUpMenuNotification(app, cashier, cart.getUser(), cart);
                            }
                        }

                        // The new-cart broadcast and sound depend on the general cart-info
                        // preference only.
                        if (PBLPreferencesUtils.isShowCartInfo()) {
                            Intent intent = new Intent("action_new_cart");
                            app.sendBroadcast(intent);
                            app.getSoundManager().playNotificationsSound();
                        }

                    }
                }
            }
        }
        // Fires whenever the feed returned NEW entries, even if every one was already stored.
        if (!upMenuCarts.isEmpty()) {
            final Intent intent = new Intent("sync_on_demand_pusher");
            app.sendBroadcast(intent);

            if (app.getCurrentCashier() != null) {
                PBLUtils.checkNotificationStateForUser(app, app.getCurrentCashier(), false);
            }
        }
        return latestDate;
    }

    public final boolean isCartPersisted(UUID id) {
        // Checks the carts table for a row with the given feed id.
        return PBLDbUtils.isBeanPersisted("carts", id);
    }

    public final boolean isReservationPersisted(UUID id) {
        // Reservations are checked in the public_reservations table.
        return PBLDbUtils.isBeanPersisted("public_reservations", id);
    }

    /**
     * Keeps the later of d and the cart's creation date. A cart with no date leaves d unchanged.
     * For d at 10:00 and a cart created at 10:30, the result is 10:30.
     */
    public final Date latestDate(Date d, UpMenuCart cart) {
        if (cart.getCreatedDate() != null) {
            if (d == null) {
                d = cart.getCreatedDate();
            } else if (cart.getCreatedDate().after(d)) {
                d = cart.getCreatedDate();
            }
        }
        return d;
    }

    /**
     * Builds an unsaved pending cart with the feed id, the feed cost as both gross totals, and the
     * note, target, guests and payment type.
     */
    public final Cart createCart(UpMenuCart upCart) throws ParseException {
        Cart cart = new Cart(upCart.getId());
        cart.setGrossPriceTotal(upCart.getCost());
        cart.setGrossPrice(upCart.getCost());
        // A company name is put at the top of the note, with the comment on the next line when
        // there is one.
        if (!TextUtils.isEmpty(upCart.getCompanyName())) {
            if (!TextUtils.isEmpty(upCart.getComment())) {
                cart.setNote("Firma: " + upCart.getCompanyName() + "\n" + upCart.getComment());
            } else {
                cart.setNote("Firma: " + upCart.getCompanyName());
            }
        } else {
            cart.setNote(upCart.getComment());
        }
        cart.setGuestCount(upCart.getPeople());
        cart.setPaymentType(upCart.getPaymentType().getPaymentType());
        cart.setTarget(upCart.getDeliveryType().getTarget());
        // In-restaurant carts are requested now. They take the table's room when the table number
        // matches an active table, and the default room otherwise.
        if (cart.getTarget() == Target.in_restaurant) {
            Room room = app.getDefaultRoom();
            cart.setRequestedAt(PBLDateUtils.getDate());
            if (upCart.getTableNumber() != null) {
                Table table = findTableByNumber(upCart.getTableNumber());
                if (table != null) {
                    cart.setTable(table);
                    cart.setRoom(table.getRoom());
                } else {
                    cart.setRoom(room);
                }
            } else {
                cart.setRoom(room);
            }
        } else {
            // Other targets use the feed delivery date, parsed with the static offset-aware
            // format. Without one, they are due 15 minutes from now.
            if (upCart.getDeliveryDate() == null) {
                //deliver in 15 min
                final Calendar cal = Calendar.getInstance();
                cal.setTime(PBLDateUtils.getDate());
                cal.add(Calendar.MINUTE, 15);
                cart.setRequestedAt(cal.getTime());
            } else {
                cart.setRequestedAt(dateFormat.parse(upCart.getDeliveryDate()));
            }
        }

        cart.setSource(PushableAbstractBean.Source.upmenu);
        cart.setStatus(CartStatus.pending);

        return cart;
    }

    /**
     * Creates and persists a new user with a random id for each feed entry, so repeat customers
     * get a separate user row each time.
     */
    public final User createUser(UpMenuCart upMenuCart, Cart cart) {
        User u = new User(UUID.randomUUID());
        u.setSource(PushableAbstractBean.Source.upmenu);
        u.setPhone(upMenuCart.getPhone());
        // For non-table orders, email, first name and last name come from the feed, and the email
        // is trimmed.
        if (upMenuCart.getDeliveryType() != UpMenuCart.UpMenuDeliveryType.TABLE_ORDER) {
            u.setEmail(upMenuCart.getEmail().trim());
            u.setName(upMenuCart.getFirstName());
            u.setSurname(upMenuCart.getLastName());
        } else {
            // A table order has no customer identity. The email is built from the feed id, and the
            // surname holds the table number. The invoice client is attached to the cart passed
            // in.
            u.setEmail(upMenuCart.getId().toString() + "@example.com");
            u.setName(app.getString(R.string.table_number));
            u.setSurname(upMenuCart.getTableNumber());
            applyInvoiceClient(upMenuCart,cart,u);
        }

        u.persist();
        return u;
    }

    /**
     * Converts feed items into cart items with taxes, ingredients, discounts and auto packages.
     * Items with a quantity of zero or less are skipped.
     */
    public final boolean buildCartItems(UpMenuCart upCart, Cart cart, List<MealSize> meals) {
        List<CartItem> cartItems = new ArrayList<>();
        List<CartItem> packageItems = new ArrayList<>();

        for (UpMenuCartItem upItem : upCart.getItems()) {
            if (upItem.getQuantity() > 0) {
                CartItem cartItem = new CartItem(upItem.getId());
                cartItem.setSource(PushableAbstractBean.Source.upmenu);
                cartItem.setCart(cart);
                cartItem.setQuantity(PBLUtils.round(upItem.getQuantity()));
                cartItem.setItemName(upItem.getProductName());
                cartItem.setNote(upItem.getComment());
                // The total uses the paid price, while gross and single use the old price when
                // there is one. For quantity 2, price 12.00, old price 15.00 and addons 3.00:
                // total is 24.00, gross is 30.00 and single is 12.00.
                cartItem.setGrossPriceTotal(PBLUtils.round(upItem.getQuantity() * upItem.getPrice()));
                double price = PBLUtils.round(upItem.getPrice() - upItem.getAddonsPrice());

                if (upItem.getOldPrice() != null) {
                    price = PBLUtils.round(upItem.getOldPrice() - upItem.getAddonsPrice());
                    cartItem.setGrossPrice(PBLUtils.round(upItem.getQuantity() * upItem.getOldPrice()));
                } else {
                    cartItem.setGrossPrice(PBLUtils.round(upItem.getQuantity() * upItem.getPrice()));
                }
                // The single price excludes addons, because addons become separately priced
                // ingredients.
                cartItem.setGrossPriceSingle(price);

                // The meal-size lookup uses this addon-free unit price when it matches by name.
                MealSize mealSize = findMealSize(upItem, price);

                // Tax and item links are filled only for a matched size that has an item.
                // Otherwise the tax and net fields stay unset.
                if (mealSize != null && mealSize.getItem() != null && mealSize.getItem() != null) {
                    fillItemTax(cartItem, mealSize);
                }

                List<CartItemIngredient> ingredients = new ArrayList<>();
                // Ingredients are built only for items without an item set.
                if (cartItem.getItemSet() == null) {
                    if (mealSize != null && mealSize.getItem() != null) {
                        // The size's default ingredients are attached to the cart item first, so
                        // zero-quantity addons below can take defaults back by code.
                        cartItem.addPredefinedIngredients(PBLDbUtils.getGroupedIngredients(mealSize, true, null, null));
                        for (CartItemIngredient ingredient : cartItem.getIngredients()) {
                            ingredient.setSource(PushableAbstractBean.Source.upmenu);
                        }
                    }
                    for (UpMenuCartItem addon : upItem.getAddons()) {
                        // An addon with a positive quantity becomes a new ingredient line. A
                        // zero-quantity addon with a code and default quantity instead reduces the
                        // matching predefined ingredient.
                        if (addon.getQuantity() > 0) {
                            CartItemIngredient ingredient = new CartItemIngredient(UUID.randomUUID());
                            ingredient.setSource(PushableAbstractBean.Source.upmenu);
                            ingredient.setCartItem(cartItem);
                            ingredient.setQuantity(PBLUtils.round(addon.getQuantity()));
                            ingredient.setName(addon.getProductName());
                            ingredient.setGrossPriceTotal(PBLUtils.round(addon.getQuantity() * addon.getPrice()));
                            ingredient.setGrossPriceSingle(addon.getPrice());
                            if (mealSize != null && mealSize.getItem() != null) {
                                Ingredient actualIngredient = findIngredient(ingredient, addon, mealSize, ingredient.getGrossPriceSingle());
                                //fill the tax for ingredient
                                if (actualIngredient != null) {
                                    Tax tax = actualIngredient.getTax();
                                    if (tax != null) {
                                        tax.refresh();
                                        // The tax is the rounded rate times gross over 100. For a
                                        // rate of 8 and a gross total of 10.00, the tax is 0.80
                                        // and the net is 9.20. With a single price of 5.00, the
                                        // net single is 4.60.
                                        ingredient.setTaxTotal(PBLUtils.round(tax.getRate() * ingredient.getGrossPriceTotal() / 100.0));
                                        ingredient.setTaxPercent(tax.getRate());
                                        ingredient.setNetPriceTotal(ingredient.getGrossPriceTotal() - ingredient.getTaxTotal());
                                        // Net single is the gross single price less its tax,
                                        // taxed as the totals above (rate × gross / 100).
                                        ingredient.setNetPriceSingle(ingredient.getGrossPriceSingle() - PBLUtils.round(tax.getRate() * ingredient.getGrossPriceSingle() / 100.0));
                                    } else {
                                        ingredient.setTaxTotal(0.0);
                                        ingredient.setTaxPercent(0.0);
                                        ingredient.setNetPriceTotal(ingredient.getGrossPriceTotal());
                                        ingredient.setNetPriceSingle(ingredient.getGrossPriceSingle());
                                    }
                                }
                            }
                            // The addon is kept even when no local ingredient matched. In that
                            // case its tax and net fields stay unset.
                            ingredients.add(ingredient);
                        } else if (!TextUtils.isEmpty(addon.getCode()) && addon.getDefaultQuantity() != null) {
                            cartItem.returnPredefinedIngredient(addon.getCode().trim(), addon.getDefaultQuantity());
                        }
                    }
                }
                // The final order is addon lines first, followed by the predefined ingredients
                // that remain on the cart item.
                ingredients.addAll(cartItem.getIngredients());
                cartItem.setIngredients(ingredients);
                // A paid total that differs from gross means a promotion. In the example above,
                // 30.00 against 24.00 gives a 6.00 amount discount.
                if (cartItem.getGrossPriceTotal() != cartItem.getGrossPrice()) {
                    addItemDiscount(cartItem.getGrossPrice(), cart, cartItem, upItem);
                }

                cartItems.add(cartItem);
                // Auto package items follow their main item in the list and are also collected so
                // that their value counts against the feed package cost.
                final List<CartItem> packageCartItems = buildPackageItems(upCart, cart, cartItem);
                packageItems.addAll(packageCartItems);
                cartItems.addAll(packageCartItems);
            }
        }
        cart.setCartItems(cartItems);
        // The part of the feed package cost not covered by auto packages becomes one extra item on
        // the first delivery size. A cost of 3.00 with 2.00 of packages adds 1.00. Nothing is
        // added when the packages cover the cost.
        if (upCart.getPackageCost() > 0 && meals.size() > 0) {
            MealSize mealSize = meals.get(0);
            Double packageSum = 0.0;
            for (CartItem item : packageItems) {
                packageSum += item.getGrossPriceTotal();
            }
            if (upCart.getPackageCost() - packageSum > 0) {
                addExtraCartItem(cart, PBLUtils.round(upCart.getPackageCost() - packageSum), app.getString(R.string.upmenu_processing_packages), mealSize, mealSize.getItem().getTax());
            }
        }

        return cart.isReady();
    }

    /**
     * Records the gap between the original and paid price as a discount on one cart item. Nothing
     * is added unless a custom discount exists in the database.
     */
    public final void addItemDiscount(double price, Cart cart, CartItem cartItem, UpMenuCartItem upCartItem) {
        Discount discount = null;
        //fetch custom
        try {
            discount = PBLDbUtils.getCustomDiscount();
        } catch (SQLException e) {
            Log.e(TAG, "error retrieving custom discount", e);
        }

        if (discount != null) {
            CartDiscount cartDiscount = new CartDiscount();
            cartDiscount.setCart(cart);
            cartDiscount.setCartItem(cartItem);
            cartDiscount.setDiscount(discount);
            cartDiscount.setDiscountType(Discount.Type.regular);
            cartDiscount.setSource(PushableAbstractBean.Source.upmenu);
            // The feed promotion name is used as the discount name when present, and a generic
            // discount label otherwise.
            if (upCartItem != null && !TextUtils.isEmpty(upCartItem.getPromotionName())) {
                cartDiscount.setName(upCartItem.getPromotionName());
            } else {
                cartDiscount.setName(app.getString(R.string.dialog_tax_summ_discount));
            }
            if (cartItem != null) {
                // The discount reuses the item id, so each cart item can carry at most one such
                // discount row.
                cartDiscount.setId(cartItem.getId());
                cartDiscount.setDiscountSource(AppliedDiscount.DiscountSource.local);
                // When the paid total is above the original price, the gap is stored as an
                // amount_increase. Otherwise it is an amount reduction. Percent is zero in both
                // cases.
                if (price < cartItem.getGrossPriceTotal()) {
                    cartDiscount.setCalcBase(Discount.CalcBase.amount_increase);
                    cartDiscount.setAmount(PBLUtils.round(cartItem.getGrossPriceTotal() - price));
                    cartDiscount.setValue(PBLUtils.round(cartItem.getGrossPriceTotal() - price));
                    cartDiscount.setPercent(0d);
                } else {
                    cartDiscount.setCalcBase(Discount.CalcBase.amount);
                    cartDiscount.setAmount(PBLUtils.round(price - cartItem.getGrossPriceTotal()));
                    cartDiscount.setValue(PBLUtils.round(price - cartItem.getGrossPriceTotal()));
                    cartDiscount.setPercent(0d);
                }
            } else {
                // At cart level only reductions are recorded. A price below the cart total returns
                // without adding anything, and otherwise the cart gross price is set to the price
                // passed in.
                cartDiscount.setId(cart.getId());
                cartDiscount.setDiscountSource(AppliedDiscount.DiscountSource.global);
                if (price < cart.getGrossPriceTotal()) {
                    return;
                } else {
                    cartDiscount.setCalcBase(Discount.CalcBase.amount);
                    cartDiscount.setAmount(PBLUtils.round(price - cart.getGrossPriceTotal()));
                    cartDiscount.setValue(PBLUtils.round(price - cart.getGrossPriceTotal()));
                    cartDiscount.setPercent(0d);
                    cart.setGrossPrice(price);
                }
            }

            cart.getCartDiscounts().add(cartDiscount);
        }
    }

    /**
     * Finds the local meal size for a feed item. A 36-character code is taken as an id and any
     * other code as a SKU. Without a code, the product name is used.
     */
    public final MealSize findMealSize(UpMenuCartItem upItem, double price) {
        if (!TextUtils.isEmpty(upItem.getCode())) {
            String code = upItem.getCode().trim();
            if (code.length() == 36) {
                // Single quotes are doubled so the code can sit inside the quoted SQL literal.
                return MealSizeTableWelroRia.getFirst("id='" + code.replace("'", "''") + "' AND active=1", null);
            } else {
                // Of the active sizes with this SKU, the first whose menu is active and public is
                // used. Sizes without a menu are skipped.
                List<MealSize> mealSizesListFromSKU = MealSizeTableWelroRia.get("sku='" + code.replace("'", "''") + "' AND active=1", null);
                for (MealSize mealSize : mealSizesListFromSKU) {
                    if (mealSize.getMenu() != null) {
                        Menu menu = mealSize.getMenu();
                        menu.refresh();
                        if (menu.isActive() && menu.isPublicMenu()) {
                            return mealSize;
                        }
                    }
                }
            }
        } else {
            // The name match is case-insensitive. Among all active sizes of the matching items,
            // the first priced within 0.02 of the unit price is used: 19.99 matches 20.00, while
            // 19.97 does not.
            List<Item> items = ItemTableWelroRia.get("active =1 AND name='" + String.valueOf(upItem.getProductName()).replace("'", "''") + "' COLLATE NOCASE", null);
            List<MealSize> mealSizesList = new ArrayList<>();
            for (Item item : items) {
                mealSizesList.addAll(PBLDbGetOrder.getMealSizes("active=1 AND item_id = \"" + item.getId() + "\""));
            }
            if (!mealSizesList.isEmpty()) {
                for (MealSize mealSize : mealSizesList) {
                    if (Math.abs(mealSize.getPrice() - price) < 0.02) {
                        return mealSize;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves a feed addon to an active local ingredient that is allowed for the meal size. When
     * matched by code, it also links the ingredient (and group) to the cart ingredient.
     */
    public final Ingredient findIngredient(CartItemIngredient cartItemIngredient, UpMenuCartItem upIngredient, MealSize mealSize, double price) {
        Ingredient ingredient = null;

        if (!TextUtils.isEmpty(upIngredient.getCode())) {
            String code = upIngredient.getCode().trim();
            // The id or SKU choice follows the same 36-character rule as findMealSize.
            if (code.length() == 36) {
                ingredient = IngredientTableWelroRia.getFirst("id='" + code.replace("'", "''") + "' AND active=1", null);
            } else {
                ingredient = IngredientTableWelroRia.getFirst("sku='" + code.replace("'", "''") + "' AND active=1", null);
            }
            if (ingredient != null) {
                //check IngredientToMealSize
                if (ItemsToIngredientsTableWelroRia.get("active=1 AND ingredient_id='" + ingredient.getId() + "' AND meal_size_id='" + mealSize.getId() + "'", null).isEmpty()) {
                    //check IngredientGroup
                    final List<IngredientGroupsIngredient> ingredientGroupIngredients = IngredientGroupsIngredientTableWelroRia.get("active=1 AND ingredient_id='" + ingredient.getId() + "'", null);
                    // The first group of the ingredient that is attached to this meal size is
                    // used. The ingredient is then recorded together with that group.
                    for (IngredientGroupsIngredient groupsIngredients : ingredientGroupIngredients) {
                        if (groupsIngredients != null && groupsIngredients.getIngredientGroup() != null) {
                            IngredientGroupsItem ingredientGroupsItem = IngredientGroupsItemTableWelroRia.getFirst("active=1 AND ingredient_group_id='" + groupsIngredients.getIngredientGroup().getId() + "' AND meal_size_id='" + mealSize.getId() + "'", null);
                            if (ingredientGroupsItem != null) {
                                cartItemIngredient.setIngredient(ingredient);
                                cartItemIngredient.setIngredientGroup(ingredientGroupsItem.getIngredientGroup());
                                return ingredient;
                            }
                        }
                    }
                } else {
                    cartItemIngredient.setIngredient(ingredient);
                    return ingredient;
                }
            }
        } else {
            if (mealSize.getItem() != null) {
                // Without a code, the ingredient needs a name match ignoring case, an active link
                // to this meal size and a price within 0.02. This branch returns the ingredient
                // without setting it on the cart ingredient.
                List<Ingredient> ingredients = IngredientTableWelroRia.get("active =1 AND name='" + String.valueOf(upIngredient.getProductName()).replace("'", "''") + "' COLLATE NOCASE", null);
                for (Ingredient ing : ingredients) {
                    if (ItemsToIngredientsTableWelroRia.getFirst("ingredient_id='" + ing.getId() + "' AND meal_size_id='" + mealSize.getId() + "' AND active=1", null) != null && Math.abs(ing.getPrice() - price) < 0.02) {
                        return ing;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Adds the fee, the tip and any remaining shortfall against the feed cost as priced items on
     * the first delivery size. With no delivery sizes, nothing is added.
     */
    public final void addExtraCharges(UpMenuCart upMenuCart, Cart cart, List<MealSize> mealSizes) {
        if (mealSizes.size() > 0) {
            MealSize uiMeal = mealSizes.get(0);
            if (upMenuCart.getProcessingFee() > 0) {
                addExtraCartItem(cart, PBLUtils.round(upMenuCart.getProcessingFee()), app.getString(R.string.upmenu_processing_fee), uiMeal, uiMeal.getItem().getTax());
                // The cart is recalculated after each addition, so the shortfall check below
                // compares with totals that already include the fee and tip.
                PBLEmenuUtils.calculateCart(cart);
            }
            if (upMenuCart.getTipCost() > 0) {
                addExtraCartItem(cart, PBLUtils.round(upMenuCart.getTipCost()), app.getString(R.string.upmenu_tip), uiMeal, uiMeal.getItem().getTax());
                PBLEmenuUtils.calculateCart(cart);
            }
            // For a feed cost of 50.00 and a recalculated total of 47.00, an extra-cost item of
            // 3.00 is added.
            if (upMenuCart.getCost() > cart.getGrossPriceTotal()) {
                addExtraCartItem(cart, PBLUtils.round(upMenuCart.getCost() - cart.getGrossPriceTotal()), app.getString(R.string.upmenu_extra_cost), uiMeal, uiMeal.getItem().getTax());
                PBLEmenuUtils.calculateCart(cart);
            }
        }
    }

    /**
     * Variant for carts that were never run through PBLEmenuUtils. It keeps its own running sum
     * from item totals and the values addExtraCartItem returns.
     */
    public final void addExtraChargesAndDiscount(UpMenuCart upMenuCart, Cart cart, List<MealSize> mealSizes) {
        //recalculate current value
        double summ = 0;
        for (CartItem item : cart.getCartItems()) {
            summ += item.getGrossPriceTotal();
        }
        if (mealSizes.size() > 0) {
            MealSize uiMeal = mealSizes.get(0);
            if (upMenuCart.getProcessingFee() > 0) {
                summ += addExtraCartItem(cart, PBLUtils.round(upMenuCart.getProcessingFee()), app.getString(R.string.upmenu_processing_fee), uiMeal, uiMeal.getItem().getTax());
            }
            if (upMenuCart.getTipCost() > 0) {
                summ += addExtraCartItem(cart, PBLUtils.round(upMenuCart.getTipCost()), app.getString(R.string.upmenu_tip), uiMeal, uiMeal.getItem().getTax());
            }
            // Items of 40.00 with a fee of 2.00 and a tip of 3.00 sum to 45.00. Against a cost of
            // 50.00, a 5.00 extra brings the sum to 50.00, and no discount follows.
            if (summ < upMenuCart.getCost()) {
                summ += addExtraCartItem(cart, PBLUtils.round(upMenuCart.getCost() - summ), app.getString(R.string.upmenu_extra_cost), uiMeal, uiMeal.getItem().getTax());
            }
        }
        // When the sum is above the feed cost, for example 55.00 against 50.00, a 5.00 discount is
        // recorded. Without delivery sizes, the raw item sum is compared.
        addCustomDiscount(upMenuCart, PBLUtils.round(summ), cart);
    }

    /**
     * Asks PBLDbUtils for package items that suit the item's size, category, cart target and
     * quantity. This happens only when the feed charges for packaging and the item is ready.
     */
    public final List<CartItem> buildPackageItems(UpMenuCart upCart, Cart cart, CartItem cartItem) {
        List<CartItem> packageCartItems = new ArrayList<>();
        if (upCart.getPackageCost() > 0 && cartItem.isItemReady()) {
            Category category = null;
            if (cartItem.getItem() != null) {
                category = cartItem.getItem().getCategory();
            } else {
                // Items without a direct item take their category from the item set.
                category = cartItem.getItemSet().getCategory();
            }
            final List<CartItem> packageItems = PBLDbUtils.getAutoPackageRecommendation(cartItem.getSize(), category, cart.getTarget(), cartItem.getQuantity());
            for (CartItem packageItem : packageItems) {
                packageItem.setSource(PushableAbstractBean.Source.upmenu);
                packageItem.setCart(cart);
                packageCartItems.add(packageItem);
            }
        }
        return packageCartItems;
    }

    /**
     * Builds an unsaved pending reservation with the feed id. It is requested at the feed delivery
     * date, or at the current time when there is none.
     */
    public final DirectReservation createReservation(UpMenuCart upCart) throws ParseException {
        DirectReservation reservation = new DirectReservation(upCart.getId());
        reservation.setNote(upCart.getComment());
        reservation.setGuestsCount(upCart.getPeople());
        reservation.setRequestedAt(upCart.getDeliveryDate() == null ? PBLDateUtils.getDate() : dateFormat.parse(upCart.getDeliveryDate()));
        reservation.setSource(PushableAbstractBean.Source.upmenu);
        reservation.setStatus(CartStatus.pending);

        return reservation;
    }

    /**
     * Metoda zwracajaca Table o danym numerze
     *
     * @return null, jesli tablicy o danym numerze nie ma w oddzialu
     */
    public static Table findTableByNumber(String number) {
        Table table = null;
        // Only non-empty, all-digit numbers are looked up. A digit string too long for an int
        // makes Integer.parseInt throw.
        if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) {
            // Only the first active table with that number is fetched.
            final List<Table> tables = TableTableWelroRia.get("active=1 AND number=" + Integer.parseInt(number), null, 1, 0);
            if (!tables.isEmpty()) {
                table = tables.get(0);
            }
        }
        return table;
    }

    /**
     * Adds a one-unit delivery line when the feed charges for delivery. No line is added when no
     * delivery sizes exist.
     */
    public final void addDeliveryItem(UpMenuCart upMenuCart, Cart cart, List<MealSize> mealSizes) {
        if (upMenuCart.getDeliveryCost() > 0) {
            // The delivery line reuses the cart id as its own id, so a cart has at most one
            // delivery line of this kind.
            CartItem cartItem = new CartItem(cart.getId());
            cartItem.setSource(PushableAbstractBean.Source.upmenu);
            cartItem.setGrossPriceTotal(PBLUtils.round(upMenuCart.getDeliveryCost()));
            cartItem.setGrossPrice(PBLUtils.round(upMenuCart.getDeliveryCost()));
            cartItem.setCart(cart);
            MealSize uiMeal = null;
            // The size priced closest to the delivery cost is chosen. For a cost of 7.00 and sizes
            // of 5.00 and 8.00, 8.00 is chosen, and ties keep the earlier size.
            for (MealSize m : mealSizes) {
                if (uiMeal == null) {
                    uiMeal = m;
                } else if (Math.abs(cartItem.getGrossPriceTotal() - m.getPrice()) < Math.abs(cartItem.getGrossPriceTotal() - uiMeal.getPrice())) {
                    uiMeal = m;
                }
            }
            if (uiMeal != null) {
                cartItem.setQuantity(1.0);
                cartItem.setItemName(app.getString(R.string.delivery_settlement_delivery_label));
                cartItem.setGrossPriceSingle(cartItem.getGrossPriceTotal());
                // The item's tax was refreshed when loadDeliveryMealSizes linked it, so its rate
                // can be read here directly.
                Tax tax = uiMeal.getItem().getTax();
                cartItem.setItem(uiMeal.getItem());
                cartItem.setSize(uiMeal);
                cartItem.setSizeName(uiMeal.getSize());
                if (tax != null) {
                    cartItem.setTaxTotal(CalcHelper.tax(cartItem.getGrossPriceTotal(), tax.getRate()));
                    cartItem.setTaxPercent(tax.getRate());
                    cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal() - cartItem.getTaxTotal());
                    cartItem.setNetPriceSingle(CalcHelper.net(cartItem.getGrossPriceSingle(), tax.getRate()));
                } else {
                    cartItem.setTaxTotal(0.0);
                    cartItem.setTaxPercent(0.0);
                    cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal());
                    cartItem.setNetPriceSingle(cartItem.getGrossPriceSingle());
                }
                cart.getCartItems().add(cartItem);
            }
        }
    }

    /**
     * Adds a cart-level amount discount when the computed value is above the feed cost. For 55.00
     * against 50.00, the amount is 5.00. Equal or lower values add nothing.
     */
    public final void addCustomDiscount(UpMenuCart upMenuCart, double newValue, Cart cart) {
        if (upMenuCart.getCost() != newValue) {
            Discount discount = null;
            //fetch custom
            try {
                discount = PBLDbUtils.getCustomDiscount();
            } catch (SQLException e) {
                Log.e(TAG, "error retrieving custom discount", e);
            }

            if (discount != null) {
                CartDiscount cartDiscount =  new CartDiscount();
                cartDiscount.setCart(cart);
                cartDiscount.setDiscount(discount);
                cartDiscount.setDiscountType(Discount.Type.regular);
                cartDiscount.setSource(PushableAbstractBean.Source.upmenu);
                cartDiscount.setName(app.getString(R.string.dialog_tax_summ_discount));
                // The discount reuses the cart id, so at most one such global discount row exists
                // per cart.
                cartDiscount.setId(cart.getId());
                cartDiscount.setDiscountSource(AppliedDiscount.DiscountSource.global);
                if (upMenuCart.getCost() > newValue) {
                    return;
                } else {
                    cartDiscount.setCalcBase(Discount.CalcBase.amount);
                    cartDiscount.setAmount(PBLUtils.round(newValue - upMenuCart.getCost()));
                    cartDiscount.setValue(PBLUtils.round(newValue - upMenuCart.getCost()));
                    cartDiscount.setPercent(0d);
                }
                cart.getCartDiscounts().add(cartDiscount);
            }
        }
    }

    /**
     * Appends a one-unit priced item carrying the given size and tax. It returns the value added,
     * or 0 when there is no size and so no item.
     */
    public final double addExtraCartItem(Cart cart, double value, String productKey, MealSize size, Tax tax) {
        if (size != null) {
            CartItem cartItem = new CartItem(UUID.randomUUID());
            cartItem.setSource(PushableAbstractBean.Source.upmenu);
            cartItem.setGrossPriceTotal(value);
            cartItem.setGrossPrice(value);
            cartItem.setCart(cart);
            if (tax != null) {
                // The tax code is added to the label, so charges on items with different rates
                // stay distinguishable.
                cartItem.setItemName(productKey + " " + tax.getCode());
            } else {
                cartItem.setItemName(productKey);
            }
            cartItem.setGrossPriceSingle(value);
            cartItem.setQuantity(1.0);
            cartItem.setItem(size.getItem());
            cartItem.setSize(size);
            // A fixed size name sets these synthetic lines apart from the real meal sizes.
            cartItem.setSizeName("UpMenu");
            if (tax != null) {
                cartItem.setTaxTotal(CalcHelper.tax(cartItem.getGrossPriceTotal(), tax.getRate()));
                cartItem.setTaxPercent(tax.getRate());
                cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal() - cartItem.getTaxTotal());
                cartItem.setNetPriceSingle(CalcHelper.net(cartItem.getGrossPriceSingle(), tax.getRate()));
            } else {
                cartItem.setTaxTotal(0.0);
                cartItem.setTaxPercent(0.0);
                cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal());
                cartItem.setNetPriceSingle(cartItem.getGrossPriceSingle());
            }
            cart.getCartItems().add(cartItem);

            return value;
        }
        return 0;
    }

    /**
     * The start of the feed window is 720 minutes, or 12 hours, before the current time.
     */
    public final Date getSyncStartDate() {
        Date date = PBLDateUtils.getDate();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, -720);
        return cal.getTime();
    }

    /**
     * Collects the active sizes of every active delivery item. Each size is linked back to its
     * item, and the item's tax is refreshed, so callers can read getItem().getTax() directly. The
     * first size acts as the default carrier for extra charges.
     */
    public final List<MealSize> loadDeliveryMealSizes() {
        List<MealSize> meals = new ArrayList<>();
        final List<Item> deliveryItems = ItemTableWelroRia.get("active=1 AND delivery=1", null);
        for (Item item : deliveryItems) {
            List<MealSize> itemMealSizes = PBLDbGetOrder.getMealSizes("active=1 AND item_id = '" + item.getId() + "'");
            if (item.getTax() != null) {
                item.getTax().refresh();
            }
            for (MealSize ms : itemMealSizes) {
                ms.setItem(item);
            }
            item.setSizes(itemMealSizes);
            meals.addAll(itemMealSizes);
        }
        return meals;
    }

    /**
     * Refreshes the size's item and copies its link and tax onto the cart item. CalcHelper
     * computes the tax from the item totals. With no tax, net equals gross.
     */
    public final void fillItemTax(CartItem cartItem, MealSize mealSize) {
        mealSize.getItem().refresh();
        cartItem.setItem(mealSize.getItem());
        cartItem.setSize(mealSize);
        cartItem.setSizeName(mealSize.getSize());
        Tax tax = mealSize.getItem().getTax();
        if (tax != null) {
            tax.refresh();
            cartItem.setTaxTotal(CalcHelper.tax(cartItem.getGrossPriceTotal(), tax.getRate()));
            cartItem.setTaxPercent(tax.getRate());
            cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal() - cartItem.getTaxTotal());
            cartItem.setNetPriceSingle(CalcHelper.net(cartItem.getGrossPriceSingle(), tax.getRate()));
        } else {
            cartItem.setTaxTotal(0.0);
            cartItem.setTaxPercent(0.0);
            cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal());
            cartItem.setNetPriceSingle(cartItem.getGrossPriceSingle());
        }
    }

    /**
     * Used for table orders. It attaches an invoice client only when an invoice is requested, a
     * tax id is given and a structured address exists.
     */
    public final void applyInvoiceClient(UpMenuCart cart, Cart orderCart, User user) {
        if (cart.isInvoice() && !TextUtils.isEmpty(cart.getInvoiceTax()) && cart.getUpMenuInvoiceAddress() != null) {
            CartClient invoiceCartClient = new CartClient(UUID.randomUUID());
            invoiceCartClient.setSource(PushableAbstractBean.Source.upmenu);
            invoiceCartClient.setEmail(user.getEmail());
            invoiceCartClient.setName(cart.getInvoiceName());
            invoiceCartClient.setStreet(cart.getUpMenuInvoiceAddress().getStreet());
            invoiceCartClient.setBuildingNumber(cart.getUpMenuInvoiceAddress().getStreetNumber());
            invoiceCartClient.setApartmentNumber(cart.getUpMenuInvoiceAddress().getApartmentNumber());
            invoiceCartClient.setNip(cart.getInvoiceTax());
            invoiceCartClient.setPostCode(cart.getUpMenuInvoiceAddress().getPostalCode());
            // The country is appended to the city unless it equals polska, ignoring case. For
            // example, city Berlin with country Niemcy gives Berlin Niemcy.
            if (!TextUtils.isEmpty(cart.getUpMenuInvoiceAddress().getCountry())) {
                if (cart.getUpMenuInvoiceAddress().getCountry().equalsIgnoreCase("polska")) {
                    invoiceCartClient.setCity(cart.getUpMenuInvoiceAddress().getCity());
                } else {
                    invoiceCartClient.setCity(cart.getUpMenuInvoiceAddress().getCity() + " " + cart.getUpMenuInvoiceAddress().getCountry());
                }
            } else {
                invoiceCartClient.setCity(cart.getUpMenuInvoiceAddress().getCity());
            }
            invoiceCartClient.setType(OrderClient.OrderClientType.invoice);
            invoiceCartClient.persist();
            orderCart.setInvoiceClient(invoiceCartClient);
        }
    }

    /**
     * Attaches an invoice client for delivery-type carts when an invoice is requested with a tax
     * id. A structured address fills the fields, and without one the free-text address goes into
     * the street.
     */
    public final void applyInvoiceAddress(UpMenuCart upMenuCart, Cart cart) {
        if (upMenuCart.isInvoice() && !TextUtils.isEmpty(upMenuCart.getInvoiceTax())) {
            if (upMenuCart.getUpMenuInvoiceAddress() != null) {
                CartClient invoiceCartClient = new CartClient(UUID.randomUUID());
                invoiceCartClient.setSource(PushableAbstractBean.Source.upmenu);
                invoiceCartClient.setEmail(upMenuCart.getEmail());
                invoiceCartClient.setPhone(upMenuCart.getPhone());
                invoiceCartClient.setName(upMenuCart.getInvoiceName());
                invoiceCartClient.setStreet(upMenuCart.getUpMenuInvoiceAddress().getStreet());
                invoiceCartClient.setBuildingNumber(upMenuCart.getUpMenuInvoiceAddress().getStreetNumber());
                invoiceCartClient.setApartmentNumber(upMenuCart.getUpMenuInvoiceAddress().getApartmentNumber());
                invoiceCartClient.setNip(upMenuCart.getInvoiceTax());
                invoiceCartClient.setLatitude(upMenuCart.getLatitude());
                invoiceCartClient.setLongitude(upMenuCart.getLongitude());
                invoiceCartClient.setPostCode(upMenuCart.getUpMenuInvoiceAddress().getPostalCode());
                if (!TextUtils.isEmpty(upMenuCart.getUpMenuInvoiceAddress().getCountry())) {
                    if (upMenuCart.getUpMenuInvoiceAddress().getCountry().equalsIgnoreCase("polska")) {
                        invoiceCartClient.setCity(upMenuCart.getUpMenuInvoiceAddress().getCity());
                    } else {
                        invoiceCartClient.setCity(upMenuCart.getUpMenuInvoiceAddress().getCity() + " " + upMenuCart.getUpMenuInvoiceAddress().getCountry());
                    }
                } else {
                    invoiceCartClient.setCity(upMenuCart.getUpMenuInvoiceAddress().getCity());
                }
                invoiceCartClient.setType(OrderClient.OrderClientType.invoice);
                invoiceCartClient.persist();
                cart.setInvoiceClient(invoiceCartClient);
            } else {
                CartClient invoiceCartClient = new CartClient(UUID.randomUUID());
                invoiceCartClient.setSource(PushableAbstractBean.Source.upmenu);
                invoiceCartClient.setEmail(upMenuCart.getEmail());
                invoiceCartClient.setPhone(upMenuCart.getPhone());
                invoiceCartClient.setName(upMenuCart.getInvoiceName());
                invoiceCartClient.setStreet(upMenuCart.getInvoiceAddress());
                invoiceCartClient.setNip(upMenuCart.getInvoiceTax());
                invoiceCartClient.setLatitude(upMenuCart.getLatitude());
                invoiceCartClient.setLongitude(upMenuCart.getLongitude());
                // Without a structured address, postcode and city are stored as empty strings.
                invoiceCartClient.setPostCode("");
                invoiceCartClient.setCity("");
                invoiceCartClient.setType(OrderClient.OrderClientType.invoice);
                invoiceCartClient.persist();
                cart.setInvoiceClient(invoiceCartClient);
            }
        }
    }

    /**
     * Creates and persists the delivery or pickup client from the feed contact and address. Only
     * DELIVERY, TAKEAWAY and ONSITE set a client type.
     */
    public final void applyDeliveryAddress(UpMenuCart upCart, Cart cart) {
        CartClient deliveryCartClient = new CartClient(UUID.randomUUID());
        deliveryCartClient.setSource(PushableAbstractBean.Source.upmenu);
        deliveryCartClient.setCity(upCart.getCity());
        deliveryCartClient.setEmail(upCart.getEmail());
        deliveryCartClient.setPhone(upCart.getPhone());
        deliveryCartClient.setName(upCart.getName());
        deliveryCartClient.setStreet(upCart.getStreet());
        deliveryCartClient.setBuildingNumber(upCart.getStreetNumber());
        deliveryCartClient.setFloorNumber(upCart.getFloorNumber());
        deliveryCartClient.setApartmentNumber(upCart.getApartmentNumber());
        deliveryCartClient.setLatitude(upCart.getLatitude());
        deliveryCartClient.setLongitude(upCart.getLongitude());
        if (upCart.getDeliveryType() == UpMenuCart.UpMenuDeliveryType.DELIVERY) {
            deliveryCartClient.setType(OrderClient.OrderClientType.recipient);
        }else if (upCart.getDeliveryType() == UpMenuCart.UpMenuDeliveryType.TAKEAWAY) {
            deliveryCartClient.setType(OrderClient.OrderClientType.takeout);
        } else if (upCart.getDeliveryType() == UpMenuCart.UpMenuDeliveryType.ONSITE) {
            deliveryCartClient.setType(OrderClient.OrderClientType.preorder);
        }

        deliveryCartClient.persist();
        cart.setDeliveryAddress(deliveryCartClient);
    }

    /**
     * Deletes feed carts already synced that were created more than 12 hours before the stored
     * fetch time. That value is itself 12 hours before the fetch, so the cutoff is 24 hours before
     * it.
     */
    public static void cleanSyncedUpMenuCarts(SQLiteDatabase db) {
        //usuwa zsynchronizowane koszyki upmenu starsze o 12h od ostatniego pobrania
        long lastUpMenuUpdate = PBLPreferencesUtils.getLastUpMenuUpdatedAt(0);
        // Nothing is deleted until a fetch has stored a value.
        if (lastUpMenuUpdate > 0) {
            long twelveHours = TimeUnit.MINUTES.toMillis(720);
            long fetchDuration = lastUpMenuUpdate - twelveHours;
            db.delete("carts", "is_synced =1 AND source='" + PushableAbstractBean.Source.upmenu.name() + "' AND created_at < " + fetchDuration, null);
        }
    }

    /**
     * Deletes synced, still-pending feed reservations that were created more than 15 minutes ago.
     */
    public static void cleanPendingReservations(SQLiteDatabase db) {
        //usuwa zsynchronizowane niezaakceptowane rezerwacje upmenu starsze niż 15 minut
        long timeCheck = PBLDateUtils.getDate().getTime() - TimeUnit.MINUTES.toMillis(15);
        db.delete("public_reservations", "is_synced =1 AND source='" + PushableAbstractBean.Source.upmenu.name() + "' AND status='" +
                CartStatus.pending.name() + "' AND created_at < " + timeCheck, null);
    }

    /**
     * Shared format for feed dates. It carries a zone offset and is set to UTC in the static block
     * below.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    /**
     * Lets only one caller at a time select and push carts, so the same unsynced carts are not
     * sent twice by different threads.
     */
    public static final Object pushLock = new Object();

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Sends every active unsynced pending or rejected cart in one request, then removes the local
     * copies. It returns true when there was nothing to push or the server accepted the batch.
     */
    public static boolean pushCarts(POSlibApp app) {
        synchronized (pushLock) {
            try {
                List<Cart> toPushCarts = CartTableWelroRia.get("active=1 AND is_synced=0 AND ( status='" + CartStatus.pending.name() + "' OR status='" + CartStatus.rejected.name() + "')", null);
                SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
                if (toPushCarts.isEmpty()) {
                    cleanSyncedUpMenuCarts(db);
                    return true;
                } else {
                    for (Cart cart : toPushCarts) {
                        // Each cart is refreshed so the request carries the stored state,
                        // including its related rows.
                        cart.refresh();
                    }
                    CartCreateRequest request = new CartCreateRequest(toPushCarts, app);
                    JSONObject response = request.getResponseObject();
                    // A missing data object is reported to Sentry, but the batch is still treated
                    // as pushed and its cart numbers are left unchanged.
                    if (response.getBoolean("status")) {
                        JSONObject dataResponse = null;
                        if (response.has("data")) {
                            dataResponse = response.getJSONObject("data");
                        } else {
                            SentryEvent event = new SentryEvent();
                            event.setLevel(SentryLevel.WARNING);
                            event.setExtra("Response", response.toString());
                            Message message = new Message();
                            message.setMessage("Create cart data error");
                            event.setMessage(message);
                            Sentry.captureEvent(event);
                        }

                        for (Cart cart : toPushCarts) {
                            //set cartNo
                            if (dataResponse != null) {
                                //add cart No from result
                                cart.setCartNo(dataResponse.optInt(cart.getId().toString()) % 1000);
                            }
                            // A cart number slip is printed only for cash preorders from emenu,
                            // postable or poskiosk that have no payment settings and a positive
                            // number.
                            if (cart.getTarget() == Target.preorder && (cart.getSource() == PushableAbstractBean.Source.emenu || cart.getSource() == PushableAbstractBean.Source.postable || cart.getSource() == PushableAbstractBean.Source.poskiosk) && cart.getPaymentSettings() == null && PaymentType.cash == cart.getPaymentType() && cart.getCartNo() != null && cart.getCartNo() > 0) {
                                PBLPrinterUtils.sendPrintCartNo(app, cart);
                            }
                            // Child rows are deleted for every pushed cart, including feed carts
                            // whose header row is kept.
                            for (CartItem cartItem : cart.getCartItems()) {
                                for (CartItemIngredient cartItemIngredient : cartItem.getIngredients()) {
                                    db.delete("cart_items_ingredients", "id='" + cartItemIngredient.getId().toString() + "'", null);
                                }
                                db.delete("cart_items", "id='" + cartItem.getId().toString() + "'", null);
                            }

                            if (cart.getInvoiceClient() != null) {
                                db.delete("user_addresses", "id='" + cart.getInvoiceClient().getId().toString() + "'", null);
                            }

                            if (cart.getDeliveryAddress() != null) {
                                db.delete("user_addresses", "id='" + cart.getDeliveryAddress().getId().toString() + "'", null);
                            }

                            // Only users created from the feed are deleted, and other users
                            // remain.
                            if (cart.getUser() != null && cart.getUser().getSource() == PushableAbstractBean.Source.upmenu) {
                                db.delete("users", "id='" + cart.getUser().getId().toString() + "'", null);
                            }

                            for (CartDiscount cartDiscount : cart.getCartDiscounts()) {
                                db.delete("cart_discounts", "id='" + cartDiscount.getId().toString() + "'", null);
                            }

                            // A feed cart's header row is kept and marked synced. This lets
                            // isCartPersisted keep blocking re-import until cleanSyncedUpMenuCarts
                            // removes it. Other carts are deleted.
                            if (cart.getSource() != PushableAbstractBean.Source.upmenu) {
                                db.delete("carts", "id='" + cart.getId().toString() + "'", null);
                            } else {
                                cart.setSynced(true);
                                cart.persist();
                            }
                        }

                        cleanSyncedUpMenuCarts(db);
                        return true;
                    } else {
                        // A status of false is reported to Sentry and the method falls through to
                        // return false. The carts stay unsynced for the next pass.
                        SentryEvent event = new SentryEvent();
                        event.setLevel(SentryLevel.WARNING);
                        event.setExtra("Response", response.toString());
                        Message message = new Message();
                        message.setMessage("Create cart error");
                        event.setMessage(message);
                        Sentry.captureEvent(event);
                    }
                }
            } catch (Exception e) {
                Log.e(SyncCartThread.class.getName(), e.toString(), e);
                SentryEvent event = new SentryEvent(e);
                event.setLevel(SentryLevel.WARNING);
                Message message = new Message();
                message.setMessage(e.getMessage());
                event.setMessage(message);
                Sentry.captureEvent(event);
            }
            return false;
        }
    }

    /**
     * Pushes pending unsynced reservations one by one, then prunes stale pending feed
     * reservations. All of this is done only when the booking module is enabled for the current
     * location.
     */
    public static void syncReservations(POSlibApp app) {
        try {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, app.getCurrentLocation())) {
                //push local reservations
                List<DirectReservation> toPushReservations = DirectReservationTableWelroRia.get("active=1 AND is_synced=0 AND status='" + CartStatus.pending.name() + "'", null);
                if (!toPushReservations.isEmpty()) {
                    for (DirectReservation reservation : toPushReservations) {
                        reservation.refresh();
                        ReservationCreateRequest request = new ReservationCreateRequest(reservation, app);
                        JSONObject response = request.getResponseObject();
                        // A reservation whose push fails keeps its unsynced state and is tried
                        // again on a later pass. An exception stops the remaining reservations.
                        if (response.getBoolean("status")) {
                            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();

                            if (reservation.getDirectUser() != null && reservation.getDirectUser().getSource() == PushableAbstractBean.Source.upmenu) {
                                db.delete("users", "id='" + reservation.getDirectUser().getId().toString() + "'", null);
                            }

                            // As with carts, feed reservations stay in the table marked synced,
                            // and all others are deleted.
                            if (reservation.getSource() != PushableAbstractBean.Source.upmenu) {
                                db.delete("public_reservations", "id='" + reservation.getId().toString() + "'", null);
                            } else {
                                reservation.setSynced(true);
                                reservation.persist();
                            }
                        }
                    }
                }
                //usuwa zsynchronizowane niezaakceptowane rezerwacje upmenu starsze niż 15 minut
                cleanPendingReservations(WelroRiaDatabaseHelper.getDB());

            }
        } catch (Exception e) {
            Log.e(SyncCartThread.class.getName(), e.toString(), e);
        }
    }
}
