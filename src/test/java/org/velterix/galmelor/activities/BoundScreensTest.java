package org.velterix.galmelor.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratania.android.lockpattern.LockPatternActivity;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CartDetailsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.fragments.dialogs.ClosePaidOrdersWarningDialog;
import org.velterix.galmelor.fragments.settings.other.ModulesSettingsFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * Screens whose views ButterKnife binds (or whose filter panel is built in a field) open from the
 * intents the app builds for them, after sign-in, and show their bound views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, shadows = {BoundScreensTest.RealTabHost.class, BoundScreensTest.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoundScreensTest {

    /**
     * Robolectric's ShadowTabHost keeps the tabs in a list of its own and leaves the TabWidget empty
     * (the clients popup reads its tab views there): these shadows let the real TabHost run, as on a device.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private final PosSession session;

    public BoundScreensTest() throws Exception {
        session = new PosSession();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** A field's value; "a.b" reads b of the value of a. */
    private static Object field(Object target, String name) throws Exception {
        int dot = name.indexOf('.');
        if (dot > 0) {
            return field(field(target, name.substring(0, dot)), name.substring(dot + 1));
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Intent built as the app's own code builds it for the screen, and a view field it binds. */
    private static Object[] screen(Class<? extends Activity> cls, Function<ComposeOrderActivity, Intent> intent, String bound) {
        return new Object[]{cls, intent, bound};
    }

    @Test
    public void screensOpenFromTheirIntentsWithTheirViewsBound() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_selection_menu).performClick();
        ComposeOrderActivity compose = PosSession.next(login, ComposeOrderActivity.class);

        // the cashier starts work in the users popup (UsersWorkFragment), confirmed with the PIN
        compose.findViewById(R.id.user_id).performClick();
        UsersPopupActivity users = PosSession.next(compose, UsersPopupActivity.class);
        RecyclerView list = (RecyclerView) field(users.getCurrentFragment(), "recyclerViewUsers");
        assertNotNull(list);
        PosSession.waitFor(() -> list.getAdapter().getItemCount() > 0);
        PosSession.snapshot(users, "bound-UsersPopupActivity");
        list.getChildAt(0).findViewById(R.id.button_toggle_cashier).performClick();
        Intent pinIntent = shadowOf(users).getNextStartedActivityForResult().intent;
        LockPatternActivity pin = Robolectric.buildActivity(LockPatternActivity.class, pinIntent).setup().get();
        ((TextView) pin.findViewById(R.id.view_lock_pin)).setText("1234");
        pin.findViewById(R.id.ok_button).performClick();
        shadowOf(users).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        PosSession.idle();
        assertNotNull(compose.getCurrentCashier());

        Object[][] screens = {
            // ModulesSettingsFragment: the kitchen module
            screen(KitchenActivity.class, c -> new Intent(c, KitchenActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("bundle_kitchen_type", KitchenType.KitchenServiceType.preparing), "mainFiltersFragment.titleLabel"),
            // ModulesSettingsFragment: the booking module
            screen(BookingActivity.class, c -> new Intent(c, BookingActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), "mainFiltersFragment.listView"),
            // ComposeOrderActivity.buttonsComposeOrder: previous orders
            screen(OpenOrdersActivity.class, c -> {
                Intent i = new Intent(c, OpenOrdersActivity.class).setAction("action_activity_previous_orders");
                c.prepareCurrentOrderToPass(i);
                return i;
            }, "viewPager"),
            // PaymentActivity: pay by loyalty card
            screen(LoyaltyCardActivity.class, c -> {
                Intent i = new Intent(c, LoyaltyCardActivity.class);
                c.prepareCurrentOrderToPass(i);
                return i.setAction("action_activity_payment_loyalty_card")
                        .putExtra("bundle_price_selected", 10.0).putExtra("bundle_full_paid", true);
            }, "mainFiltersFragment.listView"),
            // ComposeOrderActivity.buttonsComposeOrder: chat
            screen(ChatActivity.class, c -> new Intent(c, ChatActivity.class).putExtras(new Bundle()), "recyclerChat"),
            // PaymentActivity.openDelivery
            screen(ClientsPopupActivity.class, c -> {
                Intent i = new Intent(c, ClientsPopupActivity.class);
                c.prepareCurrentOrderToPass(i);
                return i.putExtra("bundle_tab", Integer.valueOf(1))
                        .putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName())
                        .setAction("action_activity_clients");
            }, "clientsList"),
            // OpenOrderView: an online order's cart
            screen(CartDetailsActivity.class, c -> {
                Cart cart = new Cart(UUID.randomUUID());
                cart.setTarget(Target.takeaway);
                cart.setCartItems(new java.util.ArrayList<>()); // a cart comes with its lines (the details list them)
                Bundle bundle = new Bundle();
                c.prepareObjectToPass(bundle, cart, "bundle_cart_id",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(cart.getId(), c.getClass().getSimpleName()));
                c.prepareObjectToPass(bundle, c.getCurrentCashier(), "user",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(c.getCurrentCashier().getId(), c.getClass().getSimpleName()));
                return new Intent(c, CartDetailsActivity.class).putExtras(bundle);
            }, "sumTextView"),
            // StartEmenuSettingsFragment: start the e-menu
            screen(EmenuActivity.class, c -> new Intent(c, EmenuActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("user", c.getCurrentCashier()), "mainLayout"),
        };
        StringBuilder failures = new StringBuilder();
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            try {
                @SuppressWarnings("unchecked")
                Intent intent = ((Function<ComposeOrderActivity, Intent>) s[1]).apply(compose);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                PosSession.idle();
                assertNotNull(cls.getSimpleName() + "." + s[2], field(activity, (String) s[2]));
                PosSession.snapshot(activity, "bound-" + cls.getSimpleName());
            } catch (Throwable e) {
                failures.append(cls.getSimpleName()).append(": ").append(e).append('\n');
                e.printStackTrace();
            }
        }
        if (failures.length() > 0) throw new AssertionError(failures.toString());

        // an unknown scanned code: the scanner's broadcast handler calls showCodeAssignDialog (no scanner here)
        compose.showCodeAssignDialog(new ScannedBarcodeTypeContainer(ScannedBarcodeType.unknown, null, "5901234123457"));
        PosSession.idle();
        assertNotNull(field(compose.getBistroDialogFragment(), "listView"));

        // previous orders: the close-paid button asks which orders to close
        Intent previous = new Intent(compose, OpenOrdersActivity.class).setAction("action_activity_previous_orders");
        compose.prepareCurrentOrderToPass(previous);
        OpenOrdersActivity orders = Robolectric.buildActivity(OpenOrdersActivity.class, previous).setup().get();
        orders.findViewById(R.id.close_paid_button).performClick();
        PosSession.idle();
        ClosePaidOrdersWarningDialog closePaid = (ClosePaidOrdersWarningDialog) orders.getSupportFragmentManager()
                .findFragmentByTag(ClosePaidOrdersWarningDialog.class.getSimpleName());
        assertNotNull(field(closePaid, "ordersWithDelivery"));

        // the modules list, shown as the settings show their sections (nothing in the app opens it yet)
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(compose, SettingsActivity.class)).setup().get();
        ModulesSettingsFragment modules = new ModulesSettingsFragment();
        settings.injectSettingsFragment(modules, false);
        PosSession.idle();
        assertNotNull(modules.listView);

        // the module screen's TM button: the functions and menu pages of the TM screen
        login.findViewById(R.id.button_tm).performClick();
        TMMainActivity tm = PosSession.next(login, TMMainActivity.class);
        assertNotNull(field(tm.getTmMainFragment().functionsFragment, "recyclerView"));
        assertNotNull(field(tm.getTmMainFragment().menuFragment, "recyclerView"));
        PosSession.snapshot(tm, "bound-TMMainActivity");
    }
}
