package org.velterix.galmelor.activities.vanseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.sync.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.DriverTaskTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TerminalMiniTest;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.vanseller.DriverCommentDialogFragment;
import org.velterix.galmelor.fragments.dialogs.vanseller.DriverStatusDialogFragment;
import org.velterix.galmelor.fragments.vanseller.VanSellerClientListFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * The van seller, opened by the seller's role at sign-in: its client list names the clients; selling
 * to a new client needs a cashier;
 * once the seller starts work as cashier in the users popup, the new client is stored, the sale of
 * two items runs in the terminal mini, is paid in cash and is stored paid with the driver's delivery.
 * The day's schedule opens a stop, whose status changes reach the back-end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VanSellerTest {

    private PosSession session;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void saleToANewClient() throws Exception {
        LoginActivity login = session.signInAs("van@example.com");
        VanSellerActivity van = PosSession.next(login, VanSellerActivity.class);
        PosSession.snapshot(van, "van-seller");

        van.findViewById(R.id.more).performClick();
        PosSession.idle();
        // the clients with a schedule are listed by name
        RecyclerView clients = clientList(van).requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> clients.getAdapter().getItemCount() == 1);
        PosSession.snapshot(van, "van-clients");
        assertEquals("Anna Nowak", ((TextView) clients.getLayoutManager().findViewByPosition(0).findViewById(R.id.name_label)).getText().toString());
        View newClient = clientList(van).requireView().findViewById(R.id.payToNewClient);
        assertEquals(View.VISIBLE, newClient.getVisibility());
        newClient.performClick();
        PosSession.idle();
        assertEquals(van.getString(R.string.bistro_toast_no_cashier), ShadowToast.getTextOfLatestToast());

        startWorkAsVic(van);
        clientList(van).requireView().findViewById(R.id.payToNewClient).performClick();
        PosSession.idle();
        Intent toTerminalMini = shadowOf(van).peekNextStartedActivityForResult().intent;
        TMMainActivity tm = PosSession.next(van, TMMainActivity.class);
        Client client = ClientTableWelroRia.getClient(session.app.getCurrentCashier().getUserRole().getId());
        assertNotNull(client);
        assertEquals(client.getName(), tm.getCurrentOrder().getOrderRecipient().getName());
        TerminalMiniTest.addTwoItems(tm);
        TerminalMiniTest.tab(tm, 1);
        PosSession.snapshot(tm, "van-tm-bill");
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_pay).performClick();
        PosSession.idle();
        Order order = tm.getCurrentOrder();
        Intent toPayment = shadowOf(tm).getNextStartedActivityForResult().intent;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
        PosSession.idle();
        PosSession.snapshot(payment, "van-tm-payment");
        // less than the bill asks whether to pay a part; cancelled, nothing is paid
        ((EditText) payment.findViewById(R.id.edit_cash)).setText("5");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        BistroErrorDialog part = (BistroErrorDialog) payment.getSupportFragmentManager()
                .findFragmentByTag(BistroErrorDialog.class.getSimpleName());
        PosSession.snapshot(part.requireDialog(), "van-tm-part-question");
        part.requireView().findViewById(R.id.cancel_button).performClick();
        PosSession.idle();
        assertTrue(order.getPayments().isEmpty());
        ((EditText) payment.findViewById(R.id.edit_cash)).setText("20");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        assertTrue(payment.isFinishing());
        // the sale is stored, printed and sent on the app's executor: done before the next tap
        PosSession.waitFor(() -> !tm.getApp().isSaving(order.getId()));
        shadowOf(tm).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();
        assertEquals(Status.paid, order.getStatus());
        assertTrue(tm.isFinishing());
        shadowOf(van).receiveResult(toTerminalMini, shadowOf(tm).getResultCode(), shadowOf(tm).getResultIntent());
        PosSession.idle();
        Order stored = OrderTableWelroRia.get("id='" + order.getId() + "'", null, 0, 0).get(0);
        assertEquals(Status.paid, stored.getStatus());
        assertNotNull(stored.getDelivery());
        assertEquals(2, OrderItemTableWelroRia.countOf("order_id='" + order.getId() + "'"));
    }

    @Test
    public void driverStatusChangesReachTheBackEnd() throws Exception {
        LoginActivity login = session.signInAs("van@example.com");
        VanSellerActivity van = PosSession.next(login, VanSellerActivity.class);
        // Android runs the sync service the screen started; Robolectric needs it handed over
        Intent sync;
        do {
            sync = shadowOf(session.app).getNextStartedService();
            assertNotNull("the van seller started no sync service", sync);
        } while (!SyncService.class.getName().equals(sync.getComponent().getClassName()));
        Robolectric.buildService(SyncService.class, sync).create().get().onStartCommand(sync, 0, 1);
        startWorkAsVic(van);

        // the day's schedule lists Vic's stop at Anna Nowak's; a tap opens it
        VanSellerClientListFragment day = (VanSellerClientListFragment) van.getSupportFragmentManager()
                .findFragmentByTag(VanSellerClientListFragment.class.getSimpleName());
        RecyclerView stops = day.requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> stops.getAdapter().getItemCount() == 1);
        // "more" lays the clients list over the day's list, which must not show through; Back leaves it
        van.findViewById(R.id.more).performClick();
        PosSession.idle();
        RecyclerView clients = clientList(van).requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> clients.getAdapter().getItemCount() == 1);
        PosSession.snapshot(van, "van-clients-over-day");
        assertNotNull(clientList(van).requireView().getBackground());
        van.findViewById(R.id.navigation_back_button).performClick();
        PosSession.idle();
        stops.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        assertEquals("Anna Nowak", ((TextView) van.findViewById(R.id.client_name)).getText().toString());

        DriverTask notVisited = changeStatus(van, DriverTaskStatus.not_visited);
        PosSession.waitFor(() -> session.backend.getStore().row("driver_tasks", notVisited.getId().toString()) != null);
        assertEquals("not_visited", session.backend.getStore().row("driver_tasks", notVisited.getId().toString()).get("status").getAsString());
        // the driver's report was started on the back-end: the local report has the id it answered
        CashReport report = CashReportTableWelroRia.getFirst("type='driver'", null);
        assertNotNull(session.backend.getStore().row("cash_reports", report.getId().toString()));

        // "other" asks for a comment: an empty one is refused with the app's message
        changeStatus(van, DriverTaskStatus.other);
        DriverCommentDialogFragment comment = (DriverCommentDialogFragment) van.getSupportFragmentManager()
                .findFragmentByTag(DriverCommentDialogFragment.class.getSimpleName());
        comment.requireView().findViewById(R.id.save).performClick();
        PosSession.idle();
        assertEquals("Enter a note.", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.requireView().findViewById(R.id.edit_note)).setText("Gate closed");
        comment.requireView().findViewById(R.id.save).performClick();
        PosSession.idle();
        DriverTask other = DriverTaskTableWelroRia.getFirst("status='other'", null);
        PosSession.waitFor(() -> session.backend.getStore().row("driver_tasks", other.getId().toString()) != null);
        assertEquals("Gate closed", session.backend.getStore().row("driver_tasks", other.getId().toString()).get("status_info").getAsString());
        TableLayout history = van.findViewById(R.id.task_table_layout);
        assertEquals(2, history.getChildCount());
        PosSession.snapshot(van, "van-driver-status");
    }

    /** The status button of the schedule's details, then the status of that name in its dialog. */
    private static DriverTask changeStatus(VanSellerActivity van, DriverTaskStatus status) throws Exception {
        van.findViewById(R.id.task_details_layout).performClick();
        PosSession.idle();
        DriverStatusDialogFragment dialog = (DriverStatusDialogFragment) van.getSupportFragmentManager()
                .findFragmentByTag(DriverStatusDialogFragment.class.getSimpleName());
        if (status == DriverTaskStatus.not_visited) {
            PosSession.snapshot(dialog.getDialog(), "van-driver-status-dialog");
        }
        ViewGroup buttons = dialog.requireView().findViewById(R.id.container);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).getTag() == status) {
                buttons.getChildAt(i).performClick();
            }
        }
        PosSession.idle();
        return DriverTaskTableWelroRia.getFirst("status='" + status + "'", null);
    }

    /** The users popup from the seller's avatar: Vic Van starts work as cashier with his PIN. */
    private static void startWorkAsVic(VanSellerActivity van) throws Exception {
        van.findViewById(R.id.users_button).performClick();
        UsersPopupActivity users = PosSession.next(van, UsersPopupActivity.class);
        PosSession.snapshot(users, "van-users");
        RecyclerView grid = users.findViewById(R.id.users);
        PosSession.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        int vic = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            PosSession.idle();
            View row = grid.getLayoutManager().findViewByPosition(i);
            if ("Vic Van".equals(((TextView) row.findViewById(R.id.user_name)).getText().toString())) {
                vic = i;
                // a tap on the row opens its start/stop panel
                row.performClick();
                row.findViewById(R.id.button_toggle_cashier).performClick();
                break;
            }
        }
        assertTrue(vic >= 0);
        PosSession.idle();
        assertTrue(PosSession.unlock(users, "1234").isFinishing());
        users.findViewById(R.id.navigation_action_button).performClick();
        PosSession.idle();
    }

    /** The client list the "more" button put over the day's schedule. */
    private static VanSellerClientListFragment clientList(VanSellerActivity van) {
        for (Fragment fragment : van.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VanSellerClientListFragment && ((VanSellerClientListFragment) fragment).isClientsWithoutSchedules()) {
                return (VanSellerClientListFragment) fragment;
            }
        }
        throw new AssertionError("no client list shown");
    }
}
