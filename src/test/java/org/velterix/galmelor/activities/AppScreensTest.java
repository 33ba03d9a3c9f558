package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.interfaces.OnAddInvoiceLoyaltyCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnDeliveryCreateListener;
import org.velterix.galmelor.activities.orderactivities.terminal.AutomaticDiscountsActivity;
import org.velterix.galmelor.fragments.dialogs.AutomaticInvoiceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ColorPickerDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ConfirmRemoveDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DeliveryCreateDialogFragment;
import org.velterix.galmelor.fragments.dialogs.EditPaymentDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The app's screens as they hand things on: a screen started with an order works on it; the
 * remove question confirms only on yes; the colour picker gives the setting's key back with the
 * colour; an unpaid location is told once after login; of several automatic discounts the one
 * picked is applied to the ordered line; edited payments are saved only while they add up to the
 * order's total; the open order screen is told when the logged-in user changes; a driver with a
 * delivery on the way adds to it or settles it; the card's client becomes the invoice client on yes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class AppScreensTest {

    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private View show(SettingsActivity host, DialogFragment dialog, Bundle args) {
        host.showDialogFragment(dialog, args);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void screenStartedWithAnOrderWorksOnIt() {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        Order order = new Order(UUID.randomUUID());
        Intent intent = new Intent(app, SettingsActivity.class);
        app.prepareBeanToPass(intent, order, "bundle_order_id", "test_" + order.getId());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        assertSame(order, activity.getCurrentOrder());
    }

    @Test
    public void removeIsConfirmedOnlyByYes() {
        SettingsActivity host = settings();
        List<String> confirmed = new ArrayList<>();

        View view = show(host, ConfirmRemoveDialogFragment.newInstance("Remove?", () -> confirmed.add("yes")), null);
        view.findViewById(R.id.cancel_button).performClick();
        assertEquals(0, confirmed.size());

        view = show(host, ConfirmRemoveDialogFragment.newInstance("Remove?", () -> confirmed.add("yes")), null);
        view.findViewById(R.id.ok_button).performClick();
        assertEquals(1, confirmed.size());
    }

    @Test
    public void pickedColourComesBackWithTheSettingsKey() {
        SettingsActivity host = settings();
        List<Object> picked = new ArrayList<>();
        ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        dialog.setListener((key, color) -> {
            picked.add(key);
            picked.add(color);
        });
        Bundle args = new Bundle();
        args.putString("color_picker_key", "pickup_key_text_color_in_progress");
        args.putInt("color_picker_color", ColorPickerDialogFragment.PALETTE[0]);

        View view = show(host, dialog, args);
        ViewGroup rows = view.findViewById(R.id.color_container);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();

        assertEquals("pickup_key_text_color_in_progress", picked.get(0));
        assertEquals(ColorPickerDialogFragment.PALETTE[ColorPickerDialogFragment.COLUMNS], picked.get(1));
    }

    @Test
    public void unpaidLocationIsToldOnceAfterLogin() {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        long day = 24L * 60 * 60 * 1000;
        Location location = new Location(UUID.randomUUID());
        location.setPaidUntil(new Date(System.currentTimeMillis() - 10 * day));
        location.setBlockAt(new Date(System.currentTimeMillis() - 6 * day));
        app.setCurrentLocation(location);

        app.runCheckLocationPaid();
        app.runCheckLocationPaid();

        List<Intent> alerts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (GalmelorApplication.ACTION_SHOW_ALERT_DIALOG.equals(intent.getAction())) {
                alerts.add(intent);
            }
        }
        assertEquals(1, alerts.size());
        assertEquals(AlertType.locationPaidAlert, alerts.get(0).getSerializableExtra("dialog_alert"));
        assertNotNull(alerts.get(0).getCharSequenceExtra("dialog_message_location_paid_alert"));
    }

    @Test
    public void paidLocationIsNotTold() {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        Location location = new Location(UUID.randomUUID());
        location.setPaidUntil(new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000));
        app.setCurrentLocation(location);

        app.runCheckLocationPaid();

        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(false, GalmelorApplication.ACTION_SHOW_ALERT_DIALOG.equals(intent.getAction()));
        }
    }

    @Test
    public void automaticDiscountPickedIsAppliedToTheLine() {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        Order order = new Order(UUID.randomUUID());
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setOrder(order);
        line.setQuantity(1);
        line.setGrossPricePure(10.0);
        line.setGrossPriceTotal(10.0);
        line.setMaxPrice(10.0);
        Discount first = new Discount(UUID.randomUUID());
        first.setName("First");
        first.setType(Discount.Type.amount);
        first.setAmount(1.0);
        Discount second = new Discount(UUID.randomUUID());
        second.setName("Second");
        second.setType(Discount.Type.amount);
        second.setAmount(2.0);

        Intent intent = new Intent(app, AutomaticDiscountsActivity.class);
        app.prepareBeanToPass(intent, order, "bundle_order_id", "test_order_" + order.getId());
        app.prepareBeanToPass(intent, line, "bundle_main_activity_item", "test_item_" + line.getId());
        app.addPassableObject("test_discounts", Arrays.asList(first, second));
        intent.putExtra("bundle_automatic_discounts", "test_discounts");
        AutomaticDiscountsActivity activity = Robolectric.buildActivity(AutomaticDiscountsActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);

        assertSame(order, activity.getCurrentOrder());
        assertEquals(1, line.getActiveDiscounts().size());
        assertEquals(second, line.getActiveDiscounts().get(0).getDiscount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private Payment payment(Order order, double amount) {
        PaymentMethod cash = new PaymentMethod(UUID.randomUUID());
        cash.setName("Cash");
        cash.setType("cash");
        Payment payment = new Payment(UUID.randomUUID());
        payment.setOrder(order);
        payment.setMethod(cash);
        payment.setPaymentType("cash");
        payment.setAmount(amount);
        payment.setSubtotalAmount(amount);
        order.getPaymentsList().add(payment);
        return payment;
    }

    @Test
    public void editedPaymentsAreSavedOnlyWhileTheyAddUp() {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        Order order = new Order(UUID.randomUUID());
        order.setGrossPriceTotal(10.0);
        payment(order, 6.0);
        payment(order, 4.0);
        app.addPassableObject("test_history_order", order);
        Bundle args = new Bundle();
        args.putString("bundle_order_id", "test_history_order");

        View view = show(settings(), new EditPaymentDialog(), args);
        assertTrue(view.findViewById(R.id.save_button).isEnabled());

        ListView list = view.findViewById(R.id.payments_list);
        shadowOf(list).populateItems();
        EditText firstAmount = list.getChildAt(0).findViewById(R.id.edit_price_input);
        firstAmount.setText("5");
        assertFalse(view.findViewById(R.id.save_button).isEnabled());
        firstAmount.setText("6");
        assertTrue(view.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void openOrderScreenIsToldOfTheNewUser() {
        GalmelorApplication app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        List<String> told = new ArrayList<>();
        app.setListener(() -> told.add("user changed"));

        app.setCurrentCashier(new User(UUID.randomUUID()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, told.size());
    }

    @Test
    public void driverWithADeliveryOnTheWayAddsToItOrSettlesIt() {
        SettingsActivity host = settings();
        User driver = new User(UUID.randomUUID());
        driver.setEmail("driver@example.org");
        Delivery delivery = new Delivery(UUID.randomUUID());
        List<String> chosen = new ArrayList<>();
        OnDeliveryCreateListener listener = new OnDeliveryCreateListener() {
            @Override
            public void onAddToDelivery(Delivery d, User u) {
                chosen.add("add " + (d == delivery) + " " + (u == driver));
            }

            @Override
            public void onSettleAndCreateNewDelivery(Delivery d, User u) {
                chosen.add("settle " + (d == delivery) + " " + (u == driver));
            }
        };

        for (int button : new int[]{R.id.ok_button, R.id.retry_button}) {
            DeliveryCreateDialogFragment dialog = new DeliveryCreateDialogFragment();
            dialog.setCashier(driver);
            dialog.setListener(listener);
            dialog.setDelivery(delivery);
            show(host, dialog, null).findViewById(button).performClick();
        }

        assertEquals(Arrays.asList("add true true", "settle true true"), chosen);
    }

    @Test
    public void cardsClientBecomesTheInvoiceClientOnYes() {
        SettingsActivity host = settings();
        Order order = new Order(UUID.randomUUID());
        Client client = new Client(UUID.randomUUID());
        client.setName("Invoice Client");
        LoyaltyCard card = new LoyaltyCard(UUID.randomUUID());
        card.setClient(client);
        List<String> told = new ArrayList<>();
        OnAddInvoiceLoyaltyCard listener = new OnAddInvoiceLoyaltyCard() {
            @Override
            public void onAddInvoiceLoyaltyCard() {
            }

            @Override
            public void onUpdateOrderAfterAddInvoice() {
                told.add("update");
            }
        };

        View view = show(host, AutomaticInvoiceDialogFragment.newInstance(listener, card, null, order, true), null);
        view.findViewById(R.id.ok_button).performClick();

        assertNotNull(order.getOrderInvoice());
        assertSame(client, order.getOrderInvoice().getClient());
        assertEquals(1, told.size());
    }
}
