package org.velterix.galmelor.activities.tm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.sync.requests.CodeAssignRequest;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.welroria.generated.CashReportEntriesTableWelroRia;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.SettingsAddPrinterTest;
import org.velterix.galmelor.activities.SettingsDevicesTest;
import org.velterix.galmelor.adapters.chat.ChatChannelContainer;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuMenuTest;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivityTest;
import org.velterix.galmelor.activities.orderactivities.terminal.CreateSetActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemIngredientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemMultipleIngredientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentScreenTest;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ScaleAndScannerTest;
import org.velterix.galmelor.activities.orderactivities.terminal.SplitOrdersPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.enums.PaymentOption;
import org.velterix.galmelor.fragments.dialogs.tm.TMMaxPriceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMNoteDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMRecentOrdersStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CodeAssignDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DepositDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DiscountsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemDescriptionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PagerDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetDescriptionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TableGuestsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardRemoveCardDialogFragment;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardEditFragment;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardInfoFragment;
import org.velterix.galmelor.fragments.settings.printing.AddNetworkPrinterFragment;
import org.velterix.galmelor.fragments.tm.TMFunctionsFragment;
import org.velterix.galmelor.testing.PosSession;

import standin.printer.StandInPrinter;

/**
 * The terminal mini from the module screen's Tm: two items from a category go on the bill; Hold
 * asks for the cashier's PIN (a wrong one is refused) and stores the order, which the open orders
 * screen then lists by its number. A tap on a bill line opens its item details, whose quantity and note change the
 * line; the Client function opens TM clients (its role tabs lead to the invoice page), where a client
 * is added or picked for the order. The
 * loyalty card function finds a typed card number at the back-end and shows the card. A set tapped
 * in the menu opens the set composer, whose set goes on the bill; a pizza opens the pizza screen,
 * whose extra goes on the bill with it. Paid in cash, the bill is a new
 * empty order, and the next item goes into it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalMiniTest {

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
    public void orderOfTwoItemsIsHeld() throws Exception {
        TMMainActivity tm = openTm();
        PosSession.snapshot(tm, "tm-main");
        addTwoItems(tm);
        assertEquals(2, tm.getCurrentOrder().getOrderItems().size());

        tab(tm, 1);
        PosSession.idle();
        View bill = tm.getTmMainFragment().getTmOrderFragment().requireView();
        PosSession.snapshot(tm, "tm-bill");
        bill.findViewById(R.id.btn_hold).performClick();
        PosSession.idle();
        Order order = tm.getCurrentOrder();
        LockPatternActivity lock = PosSession.unlock(tm, "9999");
        assertEquals(tm.getString(R.string.pattern_no_users_permited), ShadowToast.getTextOfLatestToast());
        PosSession.snapshot(lock, "tm-lock");
        for (int i = 0; i < lock.usersListView.getChildCount(); i++) { // the user names, none picked in this skin
            assertReadsWhereDrawn(lock.usersListView.getChildAt(i).findViewById(R.id.name_label));
        }
        assertTrue(PosSession.enterPin(tm, lock, "1234"));
        PosSession.waitFor(() -> held(order) != null);
        assertEquals(2, OrderItemTableWelroRia.countOf("order_id='" + order.getId() + "'"));
        assertNotSame(order, tm.getCurrentOrder());

        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_open_orders).performClick();
        TMOpenOrdersActivity openOrders = PosSession.next(tm, TMOpenOrdersActivity.class);
        RecyclerView list = openOrders.findViewById(R.id.recycler);
        PosSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        PosSession.snapshot(openOrders, "tm-open-orders");
        assertTrue(PosSession.texts(list).contains("1 1")); // the held order's number: terminal 1, order 1
        // the tile's status put on hold: "ON HOLD" reads on the tile
        list.getChildAt(0).findViewById(R.id.button_status).performClick();
        PosSession.idle();
        TMRecentOrdersStatusDialogFragment statuses = (TMRecentOrdersStatusDialogFragment) openOrders.getSupportFragmentManager()
                .findFragmentByTag(TMRecentOrdersStatusDialogFragment.class.getSimpleName());
        ListView choices = statuses.requireView().findViewById(R.id.list_targets_and_statuses);
        shadowOf(choices).performItemClick(IntStream.range(0, choices.getCount()).filter(i -> choices.getItemAtPosition(i) == ProgressStatus.hold).findFirst().getAsInt());
        PosSession.waitFor(() -> list.getChildCount() > 0 && "ON HOLD".equals(((TextView) list.getChildAt(0).findViewById(R.id.button_status)).getText().toString()));
        PosSession.snapshot(openOrders, "tm-open-orders-hold");
        assertReadsWhereDrawn(list.getChildAt(0).findViewById(R.id.button_status));
    }

    @Test
    public void itemDetailsChangeTheOrderLines() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        OrderItem soup = tm.getCurrentOrder().getOrderItems().get(0);
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234"); // a cashier, whom notes need

        // Tomato soup: the quantity up twice, a note
        ActivityForResult<TMItemDetailsActivity> details = openLine(tm, 0);
        View options = details.screen.optionsFragment.requireView();
        options.findViewById(R.id.quantity_increase).performClick();
        PosSession.idle();
        options.findViewById(R.id.quantity_increase).performClick();
        PosSession.idle();
        assertEquals("3.00", ((EditText) options.findViewById(R.id.editext_quantity)).getText().toString());
        PosSession.snapshot(details.screen, "tm-item-details");
        ((ViewGroup) details.screen.findViewById(R.id.tabs)).getChildAt(1).performClick();
        PosSession.idle();
        View note = details.screen.noteFragment.requireView();
        note.findViewById(R.id.plus_button).performClick();
        PosSession.idle();
        assertEquals("Enter a note.", ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.note_input)).setText("No onions");
        note.findViewById(R.id.plus_button).performClick();
        PosSession.idle();
        details.back();
        assertEquals(3.0, soup.getQuantity(), 0.001);
        assertEquals("No onions", tm.getCurrentOrder().getOrderItemNote(soup).getText());

        // Lemonade: the quantity down to none takes the line off the order
        details = openLine(tm, 1);
        details.screen.optionsFragment.requireView().findViewById(R.id.quantity_decrease).performClick();
        PosSession.idle();
        details.back();
        assertEquals(1, tm.getCurrentOrder().getOrderItems(true).size());
        tab(tm, 1);
        PosSession.snapshot(tm, "tm-bill-after-details");
        View bill = tm.getTmMainFragment().getTmOrderFragment().requireView();
        assertEquals("36.00 PLN", ((TextView) bill.findViewById(R.id.price)).getText().toString());

        // the cashier's chat, in the terminal mini's skin: on its first channel, the notifications, no message field
        tm.findViewById(R.id.button_chat).performClick();
        PosSession.idle();
        ChatActivity chat = new ActivityForResult<>(tm, ChatActivity.class).screen;
        PosSession.snapshot(chat, "tm-chat");
        assertFalse(chat.findViewById(R.id.edittext_message).isShown());
        // Dan's channel: two messages, each row's sender above its message, beside the avatar (they stood on each other)
        ListView channels = chat.findViewById(R.id.users);
        EmenuMenuTest.assertReads(channels.getChildAt(0), R.id.name_label); // the picked Notifications
        for (int i = 0; i < channels.getCount(); i++) {
            Object bean = ((ChatChannelContainer) channels.getItemAtPosition(i)).getAbstractBean();
            if (bean instanceof User && "Dan".equals(((User) bean).getName())) {
                shadowOf(channels).performItemClick(i);
            }
        }
        PosSession.idle();
        for (String text : List.of("Table 4 asks for the bill and a receipt with the company tax number", "Two lemonades to go, please")) {
            ((EditText) chat.findViewById(R.id.edittext_message)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            PosSession.idle();
        }
        RecyclerView messages = chat.findViewById(R.id.recycler_chat);
        PosSession.snapshot(chat, "tm-chat-sent");
        assertEquals(2, messages.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = messages.getChildAt(i);
            assertTrue(row.findViewById(R.id.message).getTop() >= row.findViewById(R.id.type_name).getBottom());
            assertTrue(row.findViewById(R.id.message).getLeft() >= row.findViewById(R.id.avatar_circular).getRight());
        }
    }

    /** The line's serving field cleared, then its plus: the serving order steps up from the line's own. */
    @Test
    public void servingPlusOnAClearedField() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        OrderItem soup = tm.getCurrentOrder().getOrderItems().get(0);
        int serving = soup.getServingOrder();
        ActivityForResult<TMItemDetailsActivity> details = openLine(tm, 0);
        View options = details.screen.optionsFragment.requireView();
        EditText field = options.findViewById(R.id.serving);
        assertTrue(field.isShown());
        field.setText("");
        options.findViewById(R.id.serving_increase).performClick();
        PosSession.idle();
        assertEquals(String.valueOf(serving + 1), field.getText().toString());
        details.back();
        assertEquals(serving + 1, soup.getServingOrder());
    }

    @Test
    public void clientsForTheOrder() throws Exception {
        TMMainActivity tm = openTm();
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234"); // the clients screen needs a cashier
        functions(tm, ButtonType.client);
        ActivityForResult<TMClientsActivity> clients = new ActivityForResult<>(tm, TMClientsActivity.class);
        // the role tabs, each page drawn: the delivery page, then the invoice page opens with its title
        // (it threw: the invoice page took its destroyed view for a shown one)
        ViewGroup roles = clients.screen.findViewById(R.id.tabs);
        PosSession.snapshot(clients.screen, "tm-clients-client");
        roles.getChildAt(1).performClick();
        PosSession.idle();
        PosSession.snapshot(clients.screen, "tm-clients-delivery");
        roles.getChildAt(2).performClick();
        PosSession.idle();
        assertEquals(tm.getString(R.string.client_invoice), clients.screen.getNavigationTitle().getText().toString());
        PosSession.snapshot(clients.screen, "tm-clients-invoice");
        roles.getChildAt(0).performClick();
        PosSession.idle();
        View page = clients.screen.detailsFragment.requireView();
        assertEquals(tm.getString(R.string.clients_data_empty), ((TextView) page.findViewById(R.id.client_name)).getText().toString());
        page.findViewById(R.id.clients_change_client).performClick();
        PosSession.idle();
        ExpandableListView list = clients.screen.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() == 3); // "A": Acme Catering, Anna Nowak

        // a new client: Save with nothing typed is refused with the app's message
        clients.screen.findViewById(R.id.add_new_client).performClick();
        PosSession.idle();
        clients.screen.findViewById(R.id.save_btn).performClick();
        PosSession.idle();
        assertEquals(tm.getString(R.string.bistro_toast_clients_edit_input), ShadowToast.getTextOfLatestToast());
        ((EditText) clients.screen.findViewById(R.id.edit_client_name)).setText("Bob Baker");
        ((EditText) clients.screen.findViewById(R.id.edit_client_phone)).setText("+48 600 700 800");
        PosSession.snapshot(clients.screen, "tm-client-new");
        // a wrong tax id is refused too; then saved without it, Bob still joins the list as new
        ((EditText) clients.screen.findViewById(R.id.edit_client_nip)).setText("1234567890");
        clients.screen.findViewById(R.id.save_btn).performClick();
        PosSession.idle();
        assertEquals(tm.getString(R.string.bistro_error_wrong_nip), ShadowToast.getTextOfLatestToast());
        ((EditText) clients.screen.findViewById(R.id.edit_client_nip)).setText("");
        clients.screen.findViewById(R.id.save_btn).performClick();
        PosSession.idle();
        assertEquals(1, ClientTableWelroRia.countOf("name='Bob Baker'"));
        assertEquals("Bob Baker", clients.screen.getSelectedClient().getName());
        clients.screen.findViewById(R.id.add_new_client).performClick();
        PosSession.idle();
        // New client again, Get company data: a valid tax id the registry lacks is not found; Acme's fills her name and address
        ((EditText) clients.screen.findViewById(R.id.edit_client_nip)).setText("1234563218");
        clients.screen.findViewById(R.id.button_nip_number_get).performClick();
        PosSession.waitFor(() -> tm.getString(R.string.client_nip_number_unknown).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) clients.screen.findViewById(R.id.edit_client_nip)).setText("5261040828");
        clients.screen.findViewById(R.id.button_nip_number_get).performClick();
        PosSession.waitFor(() -> "Acme Catering".equals(((EditText) clients.screen.findViewById(R.id.edit_client_name)).getText().toString()));
        assertEquals(List.of("Long Street", "5", "00-950", "Warsaw"), Stream.of(R.id.edit_client_street, R.id.edit_client_building,
                R.id.edit_client_postcode, R.id.edit_client_city).map(id -> ((EditText) clients.screen.findViewById(id)).getText().toString()).collect(Collectors.toList()));
        PosSession.snapshot(clients.screen, "tm-client-new-company-data");
        assertFalse(clients.back()); // left unsaved, back on the list

        // the list, now with Bob among the recent clients: Anna Nowak is picked instead
        PosSession.waitFor(() -> list.getCount() == 5);
        pickClient(list, "Anna Nowak");
        PosSession.snapshot(clients.screen, "tm-clients-list");
        assertFalse(clients.back()); // from the list to the client page
        assertEquals("Anna Nowak", ((TextView) page.findViewById(R.id.client_name)).getText().toString());
        assertEquals("0 orders this month, of 0", ((TextView) page.findViewById(R.id.client_monthly_order_count)).getText().toString());
        // Delivery: her phone shows once picked, goes with her when taken off (the address reads None), shows again
        roles.getChildAt(1).performClick();
        PosSession.idle();
        View delivery = clients.screen.getTmClientDeliveryDetailsFragment().requireView();
        // with no note "Add note" and no empty note; the drivers spinner (on "(no driver)"), no "Add driver" that nothing here acts on
        assertEquals(List.of(false, true, true, false), shown(delivery, R.id.note, R.id.add_note, R.id.add_driver_spinner, R.id.add_driver_button));
        // Deligoo / Stava as updateDeligooViews / updateStavaViews decide from the location's settings:
        // with them only Start (nothing sent yet), without them none of the five
        boolean deligoo = PBLDbUtils.hasDeligooSettings(), stava = PBLDbUtils.hasStavaSettings();
        assertEquals(List.of(deligoo, false, false, stava, false),
                shown(delivery, R.id.deligoo_start, R.id.deligoo_return, R.id.deligoo_hooks, R.id.stava_start, R.id.stava_hooks));
        // a saved note shows in place of "Add note"
        delivery.findViewById(R.id.add_note).performClick();
        PosSession.idle();
        View noteDialog = clients.screen.getTmClientDeliveryDetailsFragment().getParentFragmentManager()
                .findFragmentByTag(TMNoteDialogFragment.class.getSimpleName()).requireView();
        ((EditText) noteDialog.findViewById(R.id.edit_note)).setText("Leave at the door");
        noteDialog.findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        assertEquals(List.of(true, false), shown(delivery, R.id.note, R.id.add_note));
        assertEquals("Leave at the door", ((TextView) delivery.findViewById(R.id.note)).getText().toString());
        pickOnPage(clients, delivery, "Anna Nowak");
        TextView phone = delivery.findViewById(R.id.client_delivery_phone);
        assertTrue(phone.isShown());
        assertEquals("+48 501 601 701", phone.getText().toString());
        PosSession.snapshot(clients.screen, "tm-clients-delivery-picked");
        delivery.findViewById(R.id.clients_remove_client).performClick();
        PosSession.idle();
        assertFalse(phone.isShown());
        assertFalse(delivery.findViewById(R.id.client_name_delivery).isShown());
        assertEquals(tm.getString(R.string.clients_data_empty), ((TextView) delivery.findViewById(R.id.client_delivery_adress)).getText().toString());
        PosSession.snapshot(clients.screen, "tm-clients-delivery-removed");
        pickOnPage(clients, delivery, "Anna Nowak");
        assertTrue(phone.isShown());
        // Invoice: Acme's tax id shows once picked and goes when taken off, the name reading None
        roles.getChildAt(2).performClick();
        PosSession.idle();
        View invoice = clients.screen.getTmClientInvoiceDetailsFragment().requireView();
        pickOnPage(clients, invoice, "Acme Catering");
        // the tax-id field's caption stands beside it (it stood below, over the invoice number)
        View nipTitle = invoice.findViewById(R.id.client_nip_title), nipField = invoice.findViewById(R.id.client_nip_number);
        assertTrue(nipTitle.isShown() && left(nipField) >= left(nipTitle) + nipTitle.getWidth()
                && Math.abs(top(nipField) - top(nipTitle)) < nipField.getHeight());
        TextView nip = invoice.findViewById(R.id.client_nip_invoice);
        assertTrue(nip.isShown());
        assertEquals("5261040828", nip.getText().toString());
        PosSession.snapshot(clients.screen, "tm-clients-invoice-picked");
        invoice.findViewById(R.id.clients_remove_client).performClick();
        PosSession.idle();
        assertFalse(nip.isShown());
        assertFalse(invoice.findViewById(R.id.client_adress_invoice).isShown());
        assertEquals(tm.getString(R.string.clients_data_empty), ((TextView) invoice.findViewById(R.id.client_name_invoice)).getText().toString());
        PosSession.snapshot(clients.screen, "tm-clients-invoice-removed");
        assertTrue(clients.back());
        assertEquals("Anna Nowak", tm.getCurrentOrder().getOrderClient().getClient().getName());

        // her order held and pushed, the back-end counts it; the next sync brings her figures
        addTwoItems(tm);
        tab(tm, 1);
        PosSession.snapshot(tm, "tm-bill-client");
        Order order = tm.getCurrentOrder();
        String linkId = order.getOrderClient().getId().toString();
        session.runSyncService();
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_hold).performClick();
        PosSession.waitFor(() -> {
            PosSession.pinWhenAsked(tm);
            return tm.getCurrentOrder() != order;
        });
        session.syncRoundAfter(() -> session.backend.getStore().row("order_clients", linkId) != null);
        functions(tm, ButtonType.client);
        ActivityForResult<TMClientsActivity> again = new ActivityForResult<>(tm, TMClientsActivity.class);
        View acme = clientPage(again, "Acme Catering"); // no orders: still 0
        assertEquals("0 orders this month, of 0", ((TextView) acme.findViewById(R.id.client_monthly_order_count)).getText().toString());
        // her loyalty cards, as the back-end lists them
        ViewGroup cards = acme.findViewById(R.id.linear_listview);
        PosSession.waitFor(() -> PosSession.texts(cards).contains("xxxxx0300"));
        assertEquals(List.of("xxxxx0300", "Points card"), PosSession.texts(cards).subList(0, 2));
        PosSession.snapshot(again.screen, "tm-client-cards");
        View anna = clientPage(again, "Anna Nowak");
        assertEquals("1 orders this month, of 1", ((TextView) anna.findViewById(R.id.client_monthly_order_count)).getText().toString());
        assertEquals("20.00 PLN", ((TextView) anna.findViewById(R.id.client_monthly_order_total)).getText().toString());
        PosSession.snapshot(again.screen, "tm-clients");
    }

    /** Whether each of the views under the page is shown. */
    private static List<Boolean> shown(View page, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> page.findViewById(id).isShown()).collect(Collectors.toList());
    }

    /**
     * The delivery page against the back-end: new clients' addresses geocoded (an unknown street told
     * so), Delivery cost by distance (too far refused, near adds the charge), Deligoo sent, its status
     * shown and the delivery cancelled, Stava sent.
     */
    @Test
    public void deliveryPageFindsAddressesPricesTheDeliveryAndSendsCouriers() throws Exception {
        TMMainActivity tm = openTm();
        session.runSyncService();
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234");
        functions(tm, ButtonType.client);
        ActivityForResult<TMClientsActivity> clients = new ActivityForResult<>(tm, TMClientsActivity.class);
        ((ViewGroup) clients.screen.findViewById(R.id.tabs)).getChildAt(1).performClick();
        PosSession.idle();
        newClient(clients, "Jan Kowalski", "Nowhere Street", "9", "Warsaw");
        PosSession.waitFor(() -> ShadowToast.showedToast(tm.getString(R.string.settings_map_saved_geo_coded_failed)));
        clients.screen.findViewById(R.id.location_cancel).performClick();
        assertFalse(clients.back()); // from the list to the delivery page
        newClient(clients, "Piotr Daleki", "Far Lane", "7", "Pruszkow");
        PosSession.waitFor(() -> ShadowToast.showedToast(tm.getString(R.string.settings_map_saved_geo_coded)));
        clients.screen.findViewById(R.id.location_cancel).performClick();
        assertFalse(clients.back()); // from the list to the delivery page
        View delivery = clients.screen.getTmClientDeliveryDetailsFragment().requireView();
        delivery.findViewById(R.id.calc_delivery).performClick();
        PosSession.waitFor(() -> tm.getString(R.string.delivery_too_far).equals(ShadowToast.getTextOfLatestToast()));
        // a seeded street: the map pin at its coordinates; Delivery cost adds the 0-3 km charge
        newClient(clients, "Ewa Lis", "Baker Street", "10", "Warsaw");
        PosSession.waitFor(() -> clients.screen.marker != null && clients.screen.marker.getPosition().getLatitude() == 52.223);
        PosSession.snapshot(clients.screen, "tm-delivery-geocoded");
        clients.screen.findViewById(R.id.location_cancel).performClick();
        assertFalse(clients.back()); // from the list to the delivery page
        PosSession.idle();
        delivery.findViewById(R.id.calc_delivery).performClick();
        PosSession.waitFor(() -> clients.screen.getCurrentOrder().getOrderItems(true).size() == 1);
        assertEquals("Delivery 0-3 km", clients.screen.getCurrentOrder().getOrderItems(true).get(0).getItemName() + " " + clients.screen.getCurrentOrder().getOrderItems(true).get(0).getItemSizeName());
        assertEquals(clients.screen.getString(R.string.delivery_item_added_min_price, "30.00 PLN"), ShadowToast.getTextOfLatestToast());
        PosSession.snapshot(clients.screen, "tm-delivery-page");

        // Deligoo: sent, its status row shown, cancelled; Stava: sent (the sync brings each delivery)
        Order current = clients.screen.getCurrentOrder();
        delivery.findViewById(R.id.deligoo_start).performClick();
        PosSession.idle();
        DialogFragment ask = (DialogFragment) clients.screen.getSupportFragmentManager().findFragmentByTag("DeligooAskDialogFragment");
        assertEquals(List.of("Payment type", "Online", "Own packaging", "−", "0", "+", "Big pizza", "−", "0", "+", "Standard dish", "−", "0", "+", "Cancel", "Yes"),
                PosSession.texts(ask.requireView()));
        PosSession.snapshot(ask.requireDialog(), "tm-deligoo-ask");
        ask.requireView().findViewById(R.id.yes_button).performClick();
        PosSession.waitFor(() -> tm.getString(R.string.deligoo_success).equals(ShadowToast.getTextOfLatestToast()));
        PosSession.waitFor(() -> PBLDbUtils.getDeligooOrder(current) != null);
        delivery.findViewById(R.id.deligoo_hooks).performClick();
        PosSession.waitFor(() -> clients.screen.getSupportFragmentManager().findFragmentByTag("DeligooTimelineDialogFragment") != null);
        ((DialogFragment) clients.screen.getSupportFragmentManager().findFragmentByTag("DeligooTimelineDialogFragment")).dismiss();
        delivery.findViewById(R.id.deligoo_return).performClick();
        PosSession.waitFor(() -> tm.getString(R.string.deligoo_return_success).equals(ShadowToast.getTextOfLatestToast()));
        PosSession.waitFor(() -> PBLDbUtils.getDeligooOrder(current).isCanceled());
        delivery.findViewById(R.id.stava_start).performClick();
        PosSession.idle();
        DialogFragment stava = (DialogFragment) clients.screen.getSupportFragmentManager().findFragmentByTag("StavaAskDialogFragment");
        assertEquals(List.of("Payment type", "Online", "Packages", "−", "1", "+", "Cancel", "Yes"), PosSession.texts(stava.requireView()));
        PosSession.snapshot(stava.requireDialog(), "tm-stava-ask");
        stava.requireView().findViewById(R.id.yes_button).performClick();
        PosSession.waitFor(() -> PBLDbUtils.getStavaOrder(current) != null);
    }

    /** Deligoo's status list, open when the system restores the clients screen (process ended): it still lists the sent delivery. */
    @Test
    public void deligooStatusListOutlivesARestore() throws Exception {
        TMMainActivity tm = openTm();
        session.runSyncService();
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234");
        functions(tm, ButtonType.client);
        ActivityForResult<TMClientsActivity> clients = new ActivityForResult<>(tm, TMClientsActivity.class);
        ((ViewGroup) clients.screen.findViewById(R.id.tabs)).getChildAt(1).performClick();
        PosSession.idle();
        newClient(clients, "Ewa Lis", "Baker Street", "10", "Warsaw");
        PosSession.waitFor(() -> clients.screen.marker != null);
        clients.screen.findViewById(R.id.location_cancel).performClick();
        assertFalse(clients.back()); // from the list to the delivery page
        View delivery = clients.screen.getTmClientDeliveryDetailsFragment().requireView();
        delivery.findViewById(R.id.calc_delivery).performClick();
        PosSession.waitFor(() -> clients.screen.getCurrentOrder().getOrderItems(true).size() == 1);
        Order current = clients.screen.getCurrentOrder();
        delivery.findViewById(R.id.deligoo_start).performClick();
        PosSession.idle();
        ((DialogFragment) clients.screen.getSupportFragmentManager().findFragmentByTag("DeligooAskDialogFragment")).requireView().findViewById(R.id.yes_button).performClick();
        PosSession.waitFor(() -> tm.getString(R.string.deligoo_success).equals(ShadowToast.getTextOfLatestToast()));
        PosSession.waitFor(() -> PBLDbUtils.getDeligooOrder(current) != null);
        delivery.findViewById(R.id.deligoo_hooks).performClick();
        PosSession.waitFor(() -> clients.screen.getSupportFragmentManager().findFragmentByTag("DeligooTimelineDialogFragment") != null);

        Bundle saved = new Bundle();
        clients.controller.pause().stop().saveInstanceState(saved).destroy();
        TMClientsActivity again = Robolectric.buildActivity(TMClientsActivity.class, clients.intent).setup(saved).get();
        PosSession.idle();
        View timeline = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("DeligooTimelineDialogFragment")).requireView();
        assertEquals(1, ((RecyclerView) timeline.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /** The delivery page's Change client, then New client with a name, phone and address, saved. */
    private static void newClient(ActivityForResult<TMClientsActivity> clients, String name, String street, String building, String city) {
        clients.screen.getTmClientDeliveryDetailsFragment().requireView().findViewById(R.id.clients_change_client).performClick();
        PosSession.idle();
        clients.screen.findViewById(R.id.add_new_client).performClick();
        PosSession.idle();
        ((EditText) clients.screen.findViewById(R.id.edit_client_name)).setText(name);
        ((EditText) clients.screen.findViewById(R.id.edit_client_phone)).setText("+48 600 100 200");
        ((EditText) clients.screen.findViewById(R.id.edit_client_street)).setText(street);
        ((EditText) clients.screen.findViewById(R.id.edit_client_building)).setText(building);
        ((EditText) clients.screen.findViewById(R.id.edit_client_postcode)).setText("00-003");
        ((EditText) clients.screen.findViewById(R.id.edit_client_city)).setText(city);
        clients.screen.findViewById(R.id.save_btn).performClick();
        PosSession.idle();
    }

    /** The client page's Change client, the named client tapped in the list: back on the client page. */
    private static View clientPage(ActivityForResult<TMClientsActivity> clients, String name) throws Exception {
        pickOnPage(clients, clients.screen.detailsFragment.requireView(), name);
        return clients.screen.detailsFragment.requireView();
    }

    /** The given page's Change client, the named client tapped in the list: back on that page. */
    private static void pickOnPage(ActivityForResult<TMClientsActivity> clients, View page, String name) throws Exception {
        page.findViewById(R.id.clients_change_client).performClick();
        PosSession.idle();
        ExpandableListView list = clients.screen.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> IntStream.range(0, list.getCount()).anyMatch(i -> list.getItemAtPosition(i) instanceof Client
                && name.equals(((Client) list.getItemAtPosition(i)).getName())));
        pickClient(list, name);
        assertFalse(clients.back());
    }

    /** Taps the named client's first row in the list (a second tap would unselect it). */
    private static void pickClient(ExpandableListView list, String name) {
        int i = 0;
        while (!(list.getItemAtPosition(i) instanceof Client && name.equals(((Client) list.getItemAtPosition(i)).getName()))) {
            i++;
        }
        shadowOf(list).performItemClick(i);
        PosSession.idle();
    }

    /** Guests typed 1, the blank key, 2 on the keypad: the blank key types nothing, 12 guests. */
    @Test
    public void guestsKeypadBlankKeyTypesNothing() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        functions(tm, ButtonType.guest_no);
        TableGuestsDialogFragment guests = (TableGuestsDialogFragment) tm.getSupportFragmentManager()
                .findFragmentByTag(TableGuestsDialogFragment.class.getSimpleName());
        guests.requireView().findViewById(R.id.edit_guest_number).requestFocus();
        GridView keys = guests.requireView().findViewById(R.id.gridView1);
        for (int key : new int[] {0, 9, 1}) {
            shadowOf(keys).performItemClick(key);
        }
        guests.requireView().findViewById(R.id.save).performClick();
        PosSession.idle();
        assertEquals(12, tm.getCurrentOrder().getGuestsNumber());
    }

    /** A max price typed with a comma: the dialog's own message; 50 then sets it. */
    @Test
    public void maxPriceTypedWithACommaIsRefused() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        functions(tm, ButtonType.max_price);
        DialogFragment dialog = (DialogFragment) tm.getTmMainFragment().getTmFunctionsFragment().getParentFragmentManager()
                .findFragmentByTag(TMMaxPriceDialogFragment.class.getSimpleName());
        EditText input = dialog.requireView().findViewById(R.id.edit_max_price);
        input.setText("99,5");
        dialog.requireView().findViewById(R.id.button_max_price_save).performClick();
        PosSession.idle();
        assertEquals(tm.getString(R.string.max_price_input_error_price), ShadowToast.getTextOfLatestToast());
        input.setText("99");
        dialog.requireView().findViewById(R.id.button_max_price_save).performClick();
        PosSession.idle();
        assertEquals(99.0, tm.getCurrentOrder().getMaxPrice(), 0.001);
    }

    @Test
    public void loyaltyCardTypedIsShown() throws Exception {
        TMMainActivity tm = openTm();
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234"); // a cashier, in whose name the card joins the order
        functions(tm, ButtonType.loyalty_card);
        ActivityForResult<LoyaltyCardActivity> cards = new ActivityForResult<>(tm, LoyaltyCardActivity.class);
        PosSession.snapshot(cards.screen, "tm-loyalty-find");
        // typed and Enter (a soft key, device -1): the screen asks the back-end for the number
        ((EditText) cards.screen.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        cards.screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        PosSession.waitFor(() -> cards.screen.getCurrentFragment() instanceof LoyaltyCardInfoFragment);
        PosSession.idle();
        View info = cards.screen.getCurrentFragment().requireView();
        PosSession.snapshot(cards.screen, "tm-loyalty-card");
        assertEquals("xxxxx0300", ((TextView) info.findViewById(R.id.text_card_number)).getText().toString());
        assertEquals("10.0", ((TextView) info.findViewById(R.id.text_point_amount)).getText().toString());
        assertEquals(List.of("Purchases total", "250.00 PLN", "Orders", "3"), PosSession.texts((View) info.findViewById(R.id.button_card_orders_price).getParent()));

        // added to the order, the card's function row shows it
        info.findViewById(R.id.button_assign_card_to_order).performClick();
        PosSession.waitFor(cards.screen::isFinishing);
        shadowOf(tm).receiveResult(cards.intent, shadowOf(cards.screen).getResultCode(), shadowOf(cards.screen).getResultIntent());
        PosSession.idle();
        assertEquals("xxxxx0300", functionText(tm, ButtonType.loyalty_card));
        // the card's client (Acme Catering) picked as the invoice client on the clients screen: the card stays
        functions(tm, ButtonType.client);
        ActivityForResult<TMClientsActivity> clients = new ActivityForResult<>(tm, TMClientsActivity.class);
        ((ViewGroup) clients.screen.findViewById(R.id.tabs)).getChildAt(2).performClick();
        PosSession.idle();
        pickOnPage(clients, clients.screen.invoiceFragment.requireView(), "Acme Catering");
        PosSession.snapshot(clients.screen, "tm-clients-invoice-with-card");
        assertTrue(clients.back());
        assertEquals("Acme Catering", tm.getCurrentOrder().getOrderInvoice().getName());
        assertEquals("xxxxx0300", functionText(tm, ButtonType.loyalty_card));
        // another client on the Client tab takes the card's client's place, and the card with it
        functions(tm, ButtonType.client);
        ActivityForResult<TMClientsActivity> again = new ActivityForResult<>(tm, TMClientsActivity.class);
        clientPage(again, "Anna Nowak");
        assertTrue(again.back());
        assertEquals("Anna Nowak", tm.getCurrentOrder().getOrderClient().getName());
        assertFalse(tm.getCurrentOrder().isLoyaltyCard());

        // the card back on the order, Tomato soup and Lemonade (20.00) paid in cash and pushed: the back-end credits
        // the card 20.00 over its type's threshold of 10, 2 points
        session.runSyncService();
        functions(tm, ButtonType.loyalty_card);
        ActivityForResult<LoyaltyCardActivity> paid = new ActivityForResult<>(tm, LoyaltyCardActivity.class);
        ((EditText) paid.screen.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        paid.screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        PosSession.waitFor(() -> paid.screen.findViewById(R.id.button_assign_card_to_order) != null);
        paid.screen.findViewById(R.id.button_assign_card_to_order).performClick();
        PosSession.waitFor(paid.screen::isFinishing);
        shadowOf(tm).receiveResult(paid.intent, shadowOf(paid.screen).getResultCode(), shadowOf(paid.screen).getResultIntent());
        PosSession.idle();
        addTwoItems(tm);
        UUID sale = tm.getCurrentOrder().getId();
        tab(tm, 1);
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_pay).performClick(); // Olga still the cashier
        PosSession.idle();
        ActivityForResult<PaymentActivity> payment = new ActivityForResult<>(tm, PaymentActivity.class);
        ((EditText) payment.screen.findViewById(R.id.edit_cash)).setText("50");
        payment.screen.findViewById(R.id.button_pay).performClick();
        PosSession.waitFor(payment.screen::isFinishing);
        PosSession.waitFor(() -> !tm.getApp().isSaving(sale));
        shadowOf(tm).receiveResult(payment.intent, shadowOf(payment.screen).getResultCode(), shadowOf(payment.screen).getResultIntent());
        PosSession.idle();
        // the change is shown over the screen: the terminal mini asks to draw over other apps, the user allows it
        ShadowActivity.IntentForResult asked = shadowOf(tm).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(tm).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        PosSession.idle();
        session.syncRoundAfter(() -> session.backend.getStore().findLoyaltyCard(null, "100200300").get("points").getAsDouble() == 12.0);
        // after the sync the card screen shows the credited points and the card's purchases 270.00 PLN over 4 orders
        functions(tm, ButtonType.loyalty_card);
        ActivityForResult<LoyaltyCardActivity> credited = new ActivityForResult<>(tm, LoyaltyCardActivity.class);
        ((EditText) credited.screen.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        credited.screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        PosSession.waitFor(() -> credited.screen.getCurrentFragment() instanceof LoyaltyCardInfoFragment);
        View card = credited.screen.getCurrentFragment().requireView();
        PosSession.waitFor(() -> ((ViewGroup) card.findViewById(R.id.table_layout_most_ordered_items)).getChildCount() > 0);
        PosSession.snapshot(credited.screen, "tm-loyalty-card-credited");
        assertEquals("12.0", ((TextView) card.findViewById(R.id.text_point_amount)).getText().toString());
        assertEquals(List.of("Purchases total", "270.00 PLN", "Orders", "4"), PosSession.texts((View) card.findViewById(R.id.button_card_orders_price).getParent()));

        // Edit card › Change client › the client's Edit › phone › Save client › Save: the back-end holds the phone,
        // the device keeps it after a sync round
        card.findViewById(R.id.button_edit1).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> credited.screen.getCurrentFragment() instanceof LoyaltyCardEditFragment);
        View edit = credited.screen.getCurrentFragment().requireView();
        edit.findViewById(R.id.clients_change_client).performClick();
        ListView list = edit.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> IntStream.range(0, list.getChildCount()).anyMatch(i -> PosSession.texts(list.getChildAt(i)).contains("Acme Catering")));
        View acmeRow = IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt)
                .filter(row -> PosSession.texts(row).contains("Acme Catering")).findFirst().get();
        // the card's client, picked, stands apart and reads
        EmenuMenuTest.assertReads(acmeRow.findViewById(R.id.client_face_item), R.id.client_name_item, R.id.client_phone_item);
        acmeRow.findViewById(R.id.button_client_edit).performClick();
        PosSession.idle();
        EditText phone = edit.findViewById(R.id.edit_client_phone);
        assertTrue(phone.isShown());
        assertEquals("+48 500 600 700", phone.getText().toString());
        phone.setText("+48 500 600 799");
        PosSession.snapshot(credited.screen, "tm-loyalty-card-edit");
        edit.findViewById(R.id.button_add_new_client).performClick();
        PosSession.idle();
        edit.findViewById(R.id.button_save).performClick();
        PosSession.waitFor(() -> tm.getString(R.string.loyalty_card_update_card_success).equals(ShadowToast.getTextOfLatestToast()));
        String acme = session.backend.getStore().findLoyaltyCard(null, "100200300").get("client_id").getAsString();
        session.syncRoundAfter(() -> "+48 500 600 799".equals(session.backend.getStore().row("clients", acme).get("phone").getAsString()));
        Client edited = new Client(UUID.fromString(acme));
        edited.refresh();
        assertEquals("+48 500 600 799", edited.getPhone());

        // Delete (the card's remove icon) › OK: the card is removed, and Find then says it is disabled
        PosSession.waitFor(() -> credited.screen.getCurrentFragment() instanceof LoyaltyCardInfoFragment);
        credited.screen.getCurrentFragment().requireView().findViewById(R.id.remove_card).performClick();
        PosSession.idle();
        String removeTag = LoyaltyCardRemoveCardDialogFragment.class.getSimpleName();
        PosSession.waitFor(() -> credited.screen.getSupportFragmentManager().findFragmentByTag(removeTag) != null);
        DialogFragment remove = (DialogFragment) credited.screen.getSupportFragmentManager().findFragmentByTag(removeTag);
        PosSession.snapshot(remove.requireDialog(), "tm-loyalty-card-remove");
        assertEquals(List.of("Remove a loyalty card", "Cancel", "Ok"), PosSession.texts(remove.requireView())); // it asked nothing before
        remove.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.waitFor(credited.screen::isFinishing);
        assertEquals(tm.getString(R.string.loyalty_card_remove_success), ShadowToast.getTextOfLatestToast());
        shadowOf(tm).receiveResult(credited.intent, shadowOf(credited.screen).getResultCode(), shadowOf(credited.screen).getResultIntent());
        PosSession.idle();
        functions(tm, ButtonType.loyalty_card);
        ActivityForResult<LoyaltyCardActivity> find = new ActivityForResult<>(tm, LoyaltyCardActivity.class);
        ((EditText) find.screen.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        find.screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        PosSession.waitFor(() -> tm.getString(R.string.loyalty_card_disabled, "100200300").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.screen.getCurrentFragment() instanceof LoyaltyCardInfoFragment);
    }

    /** A text reads (4.5:1) on the colour drawn most under it on its screen. */
    public static void assertReadsWhereDrawn(TextView text) {
        View root = text.getRootView();
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        drawn.getPixels(pixels, 0, text.getWidth(), at[0], at[1], text.getWidth(), text.getHeight());
        int under = Arrays.stream(pixels).boxed().collect(Collectors.groupingBy(p -> p, Collectors.counting()))
                .entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        assertTrue(text.getText() + " reads: " + Integer.toHexString(text.getCurrentTextColor()) + " on " + Integer.toHexString(under),
                EmenuMenuTest.contrast(under, text.getCurrentTextColor()) >= 4.5);
    }

    /** The shown description on the functions tab's row of that type (null when it shows none). */
    private static String functionText(TMMainActivity tm, ButtonType type) {
        tab(tm, 0);
        TMFunctionsFragment functions = tm.getTmMainFragment().getTmFunctionsFragment();
        RecyclerView list = functions.requireView().findViewById(R.id.recycler);
        int position = functions.functionsAdapter.getButtonTypes().indexOf(type);
        list.scrollToPosition(position);
        PosSession.idle();
        TextView description = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.description);
        return description.isShown() ? description.getText().toString() : null;
    }

    /** The card's remove question, open when the system restores the card screen (process ended): OK still removes the card. */
    @Test
    public void loyaltyCardRemovedFromARestoredQuestion() throws Exception {
        TMMainActivity tm = openTm();
        functions(tm, ButtonType.loyalty_card);
        ActivityForResult<LoyaltyCardActivity> cards = new ActivityForResult<>(tm, LoyaltyCardActivity.class);
        ((EditText) cards.screen.findViewById(R.id.edit_card_number_filter)).setText("100200300");
        cards.screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        PosSession.waitFor(() -> cards.screen.getCurrentFragment() instanceof LoyaltyCardInfoFragment);
        cards.screen.getCurrentFragment().requireView().findViewById(R.id.remove_card).performClick();
        PosSession.idle();
        PosSession.pinWhenAsked(cards.screen);
        String removeTag = LoyaltyCardRemoveCardDialogFragment.class.getSimpleName();
        PosSession.waitFor(() -> cards.screen.getSupportFragmentManager().findFragmentByTag(removeTag) != null);

        Bundle saved = new Bundle();
        cards.controller.pause().stop().saveInstanceState(saved).destroy();
        LoyaltyCardActivity again = Robolectric.buildActivity(LoyaltyCardActivity.class, cards.intent).setup(saved).get();
        PosSession.idle();
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag(removeTag)).requireView().findViewById(R.id.ok_button).performClick();
        PosSession.waitFor(() -> again.getString(R.string.loyalty_card_remove_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setComposedGoesOnTheBill() throws Exception {
        TMMainActivity tm = openTm();
        ComposeOrderActivityTest.tapText(mainsItems(tm), "Lunch set");
        ActivityForResult<CreateSetActivity> set = new ActivityForResult<>(tm, CreateSetActivity.class);
        // the one soup is chosen for the user; the drink is picked
        shadowOf((ExpandableListView) set.screen.findViewById(R.id.list_view)).performItemClick(3); // Soup, Tomato soup, Drink, Lemonade
        set.screen.findViewById(R.id.close_button).performClick();
        assertTrue(set.screen.isFinishing());
        shadowOf(tm).receiveResult(set.intent, shadowOf(set.screen).getResultCode(), shadowOf(set.screen).getResultIntent());
        PosSession.idle();
        assertEquals("Lunch set", tm.getCurrentOrder().getOrderItems().get(0).getItemName());
        tab(tm, 1);
        TextView total = tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.price);
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("30.00"));
    }

    @Test
    public void heldItemAndSetShowTheirDetailsInPlainWords() throws Exception {
        TMMainActivity tm = openTm();
        RecyclerView items = mainsItems(tm);
        TextView total = tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.price);
        String bill = total.getText().toString();
        hold(items, "Lemonade");
        assertEquals(List.of("Size", "0.3 l", "8.00 PLN", "Tax", "VAT 8% B 8%", "Lemonade", "This item has no description.", "Place", "Bar", "Close"),
                ComposeOrderActivityTest.details(tm, ItemDescriptionDialogFragment.class, "tm-item-details"));
        hold(items, "Lunch set");
        assertEquals(List.of("Price", "30.00 PLN", "Tax", "VAT 8% B 8%", "Lunch set", "Close"),
                ComposeOrderActivityTest.details(tm, SetDescriptionDialogFragment.class, "tm-set-details"));
        // the lifts tapped nothing: the bill's total and (no) lines as they were, no set screen on top
        assertEquals(bill, total.getText().toString());
        assertTrue(tm.getCurrentOrder() == null || tm.getCurrentOrder().getOrderItems(true).isEmpty());
        assertNull(shadowOf(tm).getNextStartedActivity());
    }

    /** A finger held on the menu's row of that name past the long-press time, then lifted. */
    private static void hold(RecyclerView items, String name) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (PosSession.texts(row).contains(name)) {
                PosSession.press(row, row.getWidth() / 2f, row.getHeight() / 2f);
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + PosSession.texts(items));
    }

    @Test
    public void pizzaWithAnExtraGoesOnTheBill() throws Exception {
        TMMainActivity tm = openTm();
        ComposeOrderActivityTest.tapText(mainsItems(tm), "Margherita");
        ActivityForResult<PizzaActivity> pizza = new ActivityForResult<>(tm, PizzaActivity.class);
        View screen = pizza.screen.getWindow().getDecorView();
        PosSession.waitFor(() -> screen.findViewById(R.id.add_ingredients).isShown());
        PosSession.snapshot(pizza.screen, "tm-pizza");
        shownWhole(screen);
        ComposeOrderActivityTest.solidStepperIcons(screen);
        screen.findViewById(R.id.add_ingredients).performClick();
        PosSession.idle();
        PosSession.snapshot(pizza.screen, "tm-pizza-extras");
        shownWhole(screen);
        ComposeOrderActivityTest.tapText(screen.findViewById(R.id.ingriedents_list), "Bacon");
        assertEquals("32.00 PLN", ((TextView) screen.findViewById(R.id.total_label)).getText().toString());
        // Bacon and Cheese fill the Extras' two; a third, the second Cheese by its tile's "+", passes them
        View extras = screen.findViewById(R.id.ingriedents_list);
        ComposeOrderActivityTest.tapText(extras, "Cheese");
        assertEquals("2 green, mark green", ComposeOrderActivityTest.groupHeader(extras));
        ComposeOrderActivityTest.tapText(extras, "Cheese");
        assertEquals("38.00 PLN", ((TextView) screen.findViewById(R.id.total_label)).getText().toString());
        assertEquals("3 red, mark red", ComposeOrderActivityTest.groupHeader(extras));
        PosSession.snapshot(pizza.screen, "tm-pizza-past-limit");
        screen.findViewById(R.id.ok_button).performClick(); // asks first; its Cancel stays
        PosSession.idle();
        ComposeOrderActivityTest.cancelNotEnoughIngredients(pizza.screen);
        screen.findViewById(R.id.back).performClick(); // from the extras back to the pizza
        PosSession.idle();
        ComposeOrderActivityTest.removeExtra(pizza.screen, "2x Cheese");
        screen.findViewById(R.id.add_ingredients).performClick();
        PosSession.idle();
        assertEquals("1 green, mark green", ComposeOrderActivityTest.groupHeader(extras));
        screen.findViewById(R.id.back).performClick();
        PosSession.idle();
        PosSession.snapshot(pizza.screen, "tm-pizza-bacon");
        assertTrue(PosSession.texts(screen.findViewById(R.id.summary_container)).contains("Bacon"));
        screen.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        assertTrue(pizza.screen.isFinishing());
        shadowOf(tm).receiveResult(pizza.intent, shadowOf(pizza.screen).getResultCode(), shadowOf(pizza.screen).getResultIntent());
        PosSession.idle();
        OrderItem line = tm.getCurrentOrder().getOrderItems(true).get(0);
        assertEquals("Margherita", line.getItemName());
        assertTrue(line.getOrderItemIngredients().stream().anyMatch(extra -> extra.isActive() && "Bacon".equals(extra.getIngredientName())));
        tab(tm, 1);
        TextView total = tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.price);
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("32.00"));
    }

    /**
     * Salad bowl's steps on the terminal mini: each Base tile shows its name over its price (they were squeezed out);
     * Back only from the second step; with Rice the bowl goes on the bill.
     */
    @Test
    public void saladBowlBuiltStepByStepInTheTm() throws Exception {
        TMMainActivity tm = openTm();
        ComposeOrderActivityTest.tapText(mainsItems(tm), "Salad bowl");
        ActivityForResult<ItemMultipleIngredientsPopupActivity> popup = new ActivityForResult<>(tm, ItemMultipleIngredientsPopupActivity.class);
        TextView group = popup.screen.findViewById(R.id.group_name);
        PosSession.waitFor(() -> "Base".equals(group.getText().toString()));
        PosSession.snapshot(popup.screen, "tm-multiple-ingredients");
        RecyclerView tiles = popup.screen.ingredientsFragment.requireView().findViewById(R.id.recycler);
        List<TextView> names = IntStream.range(0, tiles.getChildCount())
                .mapToObj(i -> (TextView) tiles.getChildAt(i).findViewById(R.id.name_label)).collect(Collectors.toList());
        assertEquals(List.of("Lettuce\n0.00", "Rice\n2.00"), names.stream().map(name -> name.getText().toString()).collect(Collectors.toList()));
        assertTrue(names.stream().allMatch(name -> name.isShown() && name.getLineCount() == 2));
        assertFalse(popup.screen.findViewById(R.id.back).isShown());
        ComposeOrderActivityTest.tapTile(popup.screen, "Rice");
        popup.screen.findViewById(R.id.next).performClick();
        PosSession.idle();
        assertEquals("Extras", group.getText().toString());
        assertTrue(popup.screen.findViewById(R.id.back).isShown());
        // two Bacons pass the Extras' 1 of one: red count, alert mark, and Finish asks first;
        // Cancel stays on the step, the tile's "-" brings the group back to green
        ComposeOrderActivityTest.tapTile(popup.screen, "Bacon");
        ComposeOrderActivityTest.tapTile(popup.screen, "Bacon");
        View header = popup.screen.getWindow().getDecorView();
        ComposeOrderActivityTest.groupShows(header, "2", R.color.pizza_ingredients_count_red, R.drawable.alert);
        PosSession.snapshot(popup.screen, "tm-multiple-ingredients-past-limit");
        popup.screen.findViewById(R.id.next).performClick();
        PosSession.idle();
        ComposeOrderActivityTest.cancelNotEnoughIngredients(popup.screen);
        ComposeOrderActivityTest.tile(popup.screen, "Bacon").findViewById(R.id.button_minus).performClick();
        PosSession.idle();
        ComposeOrderActivityTest.groupShows(header, "1", R.color.pizza_ingredients_count_green, R.drawable.check_green);
        popup.screen.findViewById(R.id.next).performClick();
        PosSession.returnResult(tm, popup.screen);
        OrderItem bowl = tm.getCurrentOrder().getOrderItems(true).get(0);
        assertEquals("Salad bowl", bowl.getItemName());
        assertEquals(26.00, bowl.getGrossPriceTotal(), 0.001);
    }

    /** Hot dog with Ketchup and Mustard: on the line's Ingredients page each taken sauce's decrease button shows a minus, and takes the sauce away. */
    @Test
    public void hotDogSauceTakenAwayInTheLineDetails() throws Exception {
        TMMainActivity tm = openTm();
        ComposeOrderActivityTest.tapText(mainsItems(tm), "Hot dog");
        ActivityForResult<ItemIngredientsPopupActivity> popup = new ActivityForResult<>(tm, ItemIngredientsPopupActivity.class);
        ExpandableListView sauces = popup.screen.findViewById(R.id.list_view);
        PosSession.waitFor(() -> PosSession.texts(sauces).contains("Mustard"));
        ComposeOrderActivityTest.clickChild(sauces, "Ketchup");
        ComposeOrderActivityTest.clickChild(sauces, "Mustard");
        // a second of each by their "+" passes the group's 3 sauces: red count, alert mark, and the close asks
        // first; Cancel stays, a "-" brings the group back to green
        ComposeOrderActivityTest.row(sauces, "Ketchup").findViewById(R.id.increase_button).performClick();
        ComposeOrderActivityTest.row(sauces, "Mustard").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        ComposeOrderActivityTest.groupShows(ComposeOrderActivityTest.row(sauces, "Sauces"), "4", R.color.pizza_ingredients_count_red, R.drawable.error_red);
        PosSession.snapshot(popup.screen, "tm-ingredients-past-limit");
        popup.screen.findViewById(R.id.close_button).performClick();
        PosSession.idle();
        ComposeOrderActivityTest.cancelNotEnoughIngredients(popup.screen);
        ComposeOrderActivityTest.row(sauces, "Mustard").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        ComposeOrderActivityTest.groupShows(ComposeOrderActivityTest.row(sauces, "Sauces"), "3", R.color.pizza_ingredients_count_green, R.drawable.check_green_tm);
        ComposeOrderActivityTest.row(sauces, "Ketchup").findViewById(R.id.decrease_button).performClick();
        popup.screen.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(tm, popup.screen);
        ActivityForResult<TMItemDetailsActivity> details = openLine(tm, 0);
        ((ViewGroup) details.screen.findViewById(R.id.tabs)).getChildAt(3).performClick();
        PosSession.idle();
        ExpandableListView taken = details.screen.ingredientsFragment.requireView().findViewById(R.id.list_view);
        PosSession.waitFor(() -> PosSession.texts(taken).contains("Mustard"));
        PosSession.snapshot(details.screen, "tm-item-details-sauces");
        // Ketchup and Mustard picked once: 17.50; a second Ketchup by its "+" is charged, its "-" takes it off
        assertEquals(17.50, tm.getCurrentOrder().getGrossPriceTotal(), 0.001);
        ComposeOrderActivityTest.row(taken, "Ketchup").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        assertEquals(18.50, tm.getCurrentOrder().getOrderItems(true).get(0).getGrossPriceTotal(), 0.001);
        assertEquals(18.50, tm.getCurrentOrder().getGrossPriceTotal(), 0.001);
        // 3 sauces, within 1 to 3: green with OK; a second Mustard makes 4, past 3: red with the alert mark,
        // Back asks the question, Cancel stays on the line; its "-" brings the group back to green
        ComposeOrderActivityTest.groupShows(ComposeOrderActivityTest.row(taken, "Sauces"), "3", R.color.pizza_ingredients_count_green, R.drawable.check_green_tm);
        ComposeOrderActivityTest.row(taken, "Mustard").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        ComposeOrderActivityTest.groupShows(ComposeOrderActivityTest.row(taken, "Sauces"), "4", R.color.pizza_ingredients_count_red, R.drawable.error_red);
        PosSession.snapshot(details.screen, "tm-item-details-sauces-past-max");
        assertFalse(details.back());
        DialogFragment question = (DialogFragment) details.screen.getSupportFragmentManager().findFragmentByTag("NotEnoughIngredientsDialogFragment");
        PosSession.snapshot(question.getDialog(), "tm-not-enough-ingredients");
        assertTrue(PosSession.contrast(question.requireView().findViewById(R.id.message_label)) >= 4.5); // on its own ground
        ComposeOrderActivityTest.cancelNotEnoughIngredients(details.screen);
        ComposeOrderActivityTest.row(taken, "Mustard").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        ComposeOrderActivityTest.groupShows(ComposeOrderActivityTest.row(taken, "Sauces"), "3", R.color.pizza_ingredients_count_green, R.drawable.check_green_tm);
        ComposeOrderActivityTest.row(taken, "Ketchup").findViewById(R.id.decrease_button).performClick();
        PosSession.idle();
        assertEquals(17.50, tm.getCurrentOrder().getGrossPriceTotal(), 0.001);
        ComposeOrderActivityTest.minusOnRed(ComposeOrderActivityTest.row(taken, "Ketchup").findViewById(R.id.decrease_button));
        View mustard = ComposeOrderActivityTest.row(taken, "Mustard").findViewById(R.id.decrease_button);
        ComposeOrderActivityTest.minusOnRed(mustard);
        mustard.performClick();
        PosSession.idle();
        assertFalse(ComposeOrderActivityTest.row(taken, "Mustard").findViewById(R.id.decrease_button).isShown());
        assertTrue(ComposeOrderActivityTest.row(taken, "Ketchup").findViewById(R.id.decrease_button).isShown());
        // two Ketchups on a line of two hot dogs: four are charged, 2 x (15.00 + 2 x 1.00)
        ComposeOrderActivityTest.row(taken, "Ketchup").findViewById(R.id.increase_button).performClick();
        PosSession.idle();
        ((ViewGroup) details.screen.findViewById(R.id.tabs)).getChildAt(0).performClick();
        PosSession.idle();
        details.screen.optionsFragment.requireView().findViewById(R.id.quantity_increase).performClick();
        PosSession.idle();
        assertTrue(details.back());
        tab(tm, 1);
        PosSession.snapshot(tm, "tm-bill-two-ketchups");
        assertEquals("34.00 PLN", ((TextView) tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.price)).getText().toString());
    }

    /** Each button shown under the view (as the last snapshot laid it out) lies whole inside each of its parents, its words on one line. */
    private static void shownWhole(View view) {
        if (view instanceof android.widget.Button && view.isShown()) {
            int left = 0;
            int top = 0;
            for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
                View parent = (View) child.getParent();
                left += child.getLeft() - parent.getScrollX();
                top += child.getTop() - parent.getScrollY();
                assertTrue(((TextView) view).getText() + " cut by " + parent, left >= 0 && top >= 0
                        && left + view.getWidth() <= parent.getWidth() && top + view.getHeight() <= parent.getHeight());
            }
            assertEquals(((TextView) view).getText() + " wraps", 1, ((TextView) view).getLineCount());
        } else if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownWhole(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void itemAfterACashPaymentGoesIntoANewOrder() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        UUID paid = cashPaid(tm);
        assertEquals(Status.paid, OrderTableWelroRia.get("id='" + paid + "'", null, 0, 0).get(0).getStatus());

        // the bill is a new empty order: PAY says so, and the next item goes into it
        assertNotEquals(paid, tm.getCurrentOrder().getId());
        tab(tm, 1);
        PosSession.snapshot(tm, "tm-bill-after-payment");
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_pay).performClick();
        PosSession.idle();
        assertEquals(tm.getString(R.string.bistro_toast_order_empty), ShadowToast.getTextOfLatestToast());
        mainsItems(tm).getLayoutManager().findViewByPosition(1).performClick();
        PosSession.idle();
        assertEquals(Status.open, tm.getCurrentOrder().getStatus());
        assertEquals(1, tm.getCurrentOrder().getOrderItems().size());
        assertEquals(2, OrderItemTableWelroRia.countOf("order_id='" + paid + "'"));
    }

    /** The bill's PAY (the cashier's PIN first, when asked): the payment screen. */
    private static ActivityForResult<PaymentActivity> payment(TMMainActivity tm) {
        tab(tm, 1);
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_pay).performClick();
        PosSession.idle();
        ShadowActivity.IntentForResult started = shadowOf(tm).peekNextStartedActivityForResult();
        while (started != null && started.requestCode < 0) { // the plain starts before it
            shadowOf(tm).getNextStartedActivityForResult();
            started = shadowOf(tm).peekNextStartedActivityForResult();
        }
        if (started != null && LockPatternActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            PosSession.unlock(tm, "1234"); // asked once: a later sale goes straight to the payment
            tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_pay).performClick();
            PosSession.idle();
        }
        return new ActivityForResult<>(tm, PaymentActivity.class);
    }

    /** The bill's PAY (the cashier's PIN first), 50 in cash: the order paid. */
    public static UUID cashPaid(TMMainActivity tm) throws InterruptedException {
        UUID paid = tm.getCurrentOrder().getId();
        ActivityForResult<PaymentActivity> payment = payment(tm);
        ((EditText) payment.screen.findViewById(R.id.edit_cash)).setText("50");
        payment.screen.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        assertTrue(payment.screen.isFinishing());
        // the sale is stored, printed and sent on the app's executor: done before the next tap
        PosSession.waitFor(() -> !tm.getApp().isSaving(paid));
        shadowOf(tm).receiveResult(payment.intent, shadowOf(payment.screen).getResultCode(), shadowOf(payment.screen).getResultIntent());
        PosSession.idle();
        return paid;
    }

    /** The menu tab, the first category, its second and third items (Tomato soup, Lemonade). */
    public static void addTwoItems(TMMainActivity tm) throws Exception {
        RecyclerView items = mainsItems(tm);
        items.getLayoutManager().findViewByPosition(1).performClick();
        PosSession.idle();
        items.getLayoutManager().findViewByPosition(2).performClick();
        PosSession.idle();
    }

    /** The menu tab's first category (Mains): its items. */
    private static RecyclerView mainsItems(TMMainActivity tm) throws Exception {
        tab(tm, 2);
        RecyclerView categories = tm.getTmMainFragment().getTmMenuFragment().requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> categories.getAdapter().getItemCount() > 0);
        PosSession.snapshot(tm, "tm-menu");
        categories.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        RecyclerView items = tm.getTmMainFragment().getTmMenuItemsFragment().requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> items.getAdapter().getItemCount() > 2);
        PosSession.snapshot(tm, "tm-items");
        return items;
    }

    /** The menu tab's second category (Drinks): taps Still water. */
    private static void tapStillWater(TMMainActivity tm) throws Exception {
        tab(tm, 2);
        RecyclerView categories = tm.getTmMainFragment().getTmMenuFragment().requireView().findViewById(R.id.recycler);
        PosSession.waitFor(() -> categories.getAdapter().getItemCount() > 1);
        categories.getLayoutManager().findViewByPosition(1).performClick();
        PosSession.idle();
        View drinks = tm.getTmMainFragment().getTmMenuItemsFragment().requireView();
        PosSession.waitFor(() -> PosSession.texts(drinks).contains("Still water"));
        ComposeOrderActivityTest.tapText(drinks, "Still water");
    }

    private TMMainActivity openTm() throws Exception {
        LoginActivity login = session.signIn();
        login.findViewById(R.id.button_tm).performClick();
        return PosSession.next(login, TMMainActivity.class);
    }

    /** A view's left edge in its window. */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The functions tab's button of that type. */
    private static void functions(TMMainActivity tm, ButtonType type) {
        tab(tm, 0);
        TMFunctionsFragment functions = tm.getTmMainFragment().getTmFunctionsFragment();
        RecyclerView list = functions.requireView().findViewById(R.id.recycler);
        int position = functions.functionsAdapter.getButtonTypes().indexOf(type);
        list.scrollToPosition(position);
        PosSession.idle();
        list.getLayoutManager().findViewByPosition(position).performClick();
        PosSession.idle();
    }

    /** A tap on the bill's line opens its details. */
    private static ActivityForResult<TMItemDetailsActivity> openLine(TMMainActivity tm, int line) throws Exception {
        tab(tm, 1);
        RecyclerView lines = tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.current_order_items);
        PosSession.snapshot(tm, "tm-bill");
        lines.getLayoutManager().findViewByPosition(line).performClick();
        PosSession.idle();
        return new ActivityForResult<>(tm, TMItemDetailsActivity.class);
    }

    /** The screen the terminal mini (or its payment screen) started last for a result; back() goes back to it with the result. */
    static final class ActivityForResult<T extends Activity> {
        final Activity tm;
        final Intent intent;
        final T screen;
        final ActivityController<T> controller;

        ActivityForResult(Activity tm, Class<T> cls) {
            ShadowActivity.IntentForResult started;
            do { // the list also holds the plain starts before it (requestCode -1)
                started = shadowOf(tm).getNextStartedActivityForResult();
                assertNotNull("no screen started from the terminal mini", started);
            } while (started.requestCode < 0);
            assertEquals(cls.getName(), started.intent.getComponent().getClassName());
            this.tm = tm;
            this.intent = new Intent(started.intent); // the screen may change its own intent's action
            this.controller = Robolectric.buildActivity(cls, started.intent).setup();
            this.screen = controller.get();
            PosSession.idle();
        }

        /** The title bar's back button; once the screen finishes, its result goes back. */
        boolean back() {
            screen.findViewById(R.id.navigation_action_button).performClick();
            PosSession.idle();
            if (screen.isFinishing()) {
                shadowOf(tm).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                PosSession.idle();
            }
            return screen.isFinishing();
        }
    }

    /** A tap on the pager's tab: 1 the bill, 2 the menu. */
    public static void tab(TMMainActivity tm, int position) {
        ((TabLayout) tm.findViewById(R.id.tabs)).getTabAt(position).select();
        PosSession.idle();
    }

    private static Order held(Order order) {
        List<Order> rows = OrderTableWelroRia.get("id='" + order.getId() + "'", null, 0, 0);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void partPaymentShowsWhatIsLeftAndTheChangeBesideTheirWords() throws Exception {
        TMMainActivity tm = openTm();
        session.runSyncService();
        addTwoItems(tm);
        PaymentActivity payment = payment(tm).screen;
        // Deposit asks what its OK does (as on the order screen's payment screen); OK, Acme picked on the clients
        // screen, closed: Deposit is ticked (one tap), and the sale is stored as her deposit
        PaymentScreenTest.option(payment, PaymentOption.deposit);
        DialogFragment deposit = (DialogFragment) payment.getSupportFragmentManager().findFragmentByTag(DepositDialogFragment.class.getSimpleName());
        PosSession.snapshot(deposit.getDialog(), "tm-payment-deposit-question");
        assertEquals("Take this order as the client's deposit?", PaymentScreenTest.text(deposit.requireView(), R.id.message_label));
        deposit.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        ActivityForResult<TMClientsActivity> clients = new ActivityForResult<>(payment, TMClientsActivity.class);
        clientPage(clients, "Acme Catering");
        assertTrue(clients.back());
        PosSession.snapshot(payment, "tm-payment-deposit-ticked");
        assertTrue(PaymentScreenTest.added(payment, PaymentOption.deposit));
        String depositId = tm.getCurrentOrder().getId().toString();
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.waitFor(payment::isFinishing);
        PosSession.waitFor(() -> !tm.getApp().isSaving(UUID.fromString(depositId)));
        assertEquals(Status.deposit, OrderTableWelroRia.getFirst("id='" + depositId + "'", null).getStatus());
        session.syncRoundAfter(() -> session.backend.getStore().row("orders", depositId) != null);
        shadowOf(tm).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        PosSession.idle();

        // a later order of twice that (40.00): its Settle deposit lists Acme with that deposit, picked off what is to pay
        addTwoItems(tm);
        addTwoItems(tm);
        tab(tm, 1);
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_pay).performClick(); // Olga still the cashier
        PosSession.idle();
        payment = new ActivityForResult<>(tm, PaymentActivity.class).screen;
        PaymentScreenTest.option(payment, PaymentOption.settle_deposit);
        ActivityForResult<TMClientsActivity> deposits = new ActivityForResult<>(payment, TMClientsActivity.class);
        pickOnPage(deposits, deposits.screen.depositFragment.requireView(), "Acme Catering");
        PosSession.snapshot(deposits.screen, "tm-payment-settle-deposit");
        assertTrue(PosSession.texts(((ViewGroup) deposits.screen.findViewById(R.id.deposit_list)).getChildAt(0)).contains("20.00 PLN"));
        ((ViewGroup) deposits.screen.findViewById(R.id.deposit_list)).getChildAt(0).performClick();
        PosSession.idle();
        shadowOf(payment).receiveResult(deposits.intent, shadowOf(deposits.screen).getResultCode(), shadowOf(deposits.screen).getResultIntent());
        PosSession.idle();
        // nothing paid yet, so no "Left to pay" (it read the full 40.00)
        assertEquals(List.of("To pay", "20.00"), PosSession.texts((View) payment.findViewById(R.id.payment_value).getParent()));
        assertFalse(payment.findViewById(R.id.payment_row_left_to_pay).isShown());
        android.widget.Spinner methods = payment.findViewById(R.id.spinner_payment_type);
        methods.setSelection(1);
        PosSession.idle();
        assertEquals("Card", methods.getSelectedItem());
        ((EditText) payment.findViewById(R.id.edit_cash)).setText("5");
        payment.findViewById(R.id.button_pay).performClick();
        PosSession.idle();
        payment.getSupportFragmentManager().findFragmentByTag("BistroErrorDialog").requireView().findViewById(R.id.ok_button).performClick(); // pay the part
        PosSession.idle();
        ((EditText) payment.findViewById(R.id.edit_cash)).setText("20");
        PosSession.idle();
        PosSession.snapshot(payment, "tm-payment-part");
        // each amount beside its word (the amount left overwrote the word "Left to pay"; the change had none)
        assertEquals(List.of("Left to pay", "15.00"), PosSession.texts((View) payment.findViewById(R.id.payment_text_view_left_to_pay).getParent()));
        assertEquals(List.of("Change", "5.00"), PosSession.texts((View) payment.findViewById(R.id.payment_rest).getParent()));
        // Deposit, once a part is paid, is refused in words that say why
        PaymentScreenTest.option(payment, PaymentOption.deposit);
        assertEquals("A deposit cannot be added once the order has a payment.", ShadowToast.getTextOfLatestToast());
    }

    /** FUNCTIONS › note, Hold, Open orders, the card: the reopened order has its note. */
    @Test
    public void orderNoteKeptThroughHold() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234"); // a cashier, whom notes need
        functions(tm, ButtonType.note);
        View note = tm.getTmMainFragment().getTmFunctionsFragment().getParentFragmentManager()
                .findFragmentByTag(TMNoteDialogFragment.class.getSimpleName()).requireView();
        ((EditText) note.findViewById(R.id.edit_note)).setText("Ring at the gate");
        note.findViewById(R.id.button_note_save).performClick();
        PosSession.idle();
        Order order = tm.getCurrentOrder();
        tab(tm, 1);
        View bill = tm.getTmMainFragment().getTmOrderFragment().requireView();
        assertTrue(PosSession.texts(bill).contains("Ring at the gate"));
        bill.findViewById(R.id.btn_hold).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> held(order) != null);
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM notes WHERE order_id = ? AND content = 'Ring at the gate'", order.getId().toString()));

        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_open_orders).performClick();
        ActivityForResult<TMOpenOrdersActivity> open = new ActivityForResult<>(tm, TMOpenOrdersActivity.class);
        RecyclerView list = open.screen.findViewById(R.id.recycler);
        PosSession.waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null);
        list.getLayoutManager().findViewByPosition(0).performClick();
        PosSession.idle();
        assertTrue(open.screen.isFinishing());
        shadowOf(tm).receiveResult(open.intent, shadowOf(open.screen).getResultCode(), shadowOf(open.screen).getResultIntent());
        PosSession.waitFor(() -> order.equals(tm.getCurrentOrder()) && tm.getCurrentOrder().getOrderNote() != null);
        assertEquals("Ring at the gate", tm.getCurrentOrder().getOrderNote().getText());
        tab(tm, 1);
        PosSession.waitFor(() -> PosSession.texts(tm.getTmMainFragment().getTmOrderFragment().requireView()).contains("Ring at the gate"));
        PosSession.snapshot(tm, "tm-bill-reopened-note");
    }

    @Test
    public void tableAndGuestsFromTheFunctions() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        // Table number: the tables screen in the terminal mini's skin (it threw while measured), table 1 tapped
        functions(tm, ButtonType.table_number);
        ActivityForResult<TablesPopupActivity> tables = new ActivityForResult<>(tm, TablesPopupActivity.class);
        RelativeLayout page = tables.screen.getPage();
        PosSession.waitFor(() -> page.getChildCount() > 0);
        PosSession.snapshot(tables.screen, "tm-tables");
        // the OK / Smaller / Larger row is closed until More opens it; Larger and Smaller zoom the plan, OK closes the row
        View options = tables.screen.findViewById(R.id.dialog_options);
        assertFalse(PosSession.texts(tables.screen.getWindow().getDecorView()).contains("Larger"));
        tables.screen.findViewById(R.id.more).performClick();
        PosSession.idle();
        PosSession.snapshot(tables.screen, "tm-tables-more");
        assertEquals(Arrays.asList("OK", "Smaller", "Larger"), PosSession.texts(options));
        int width = page.getLayoutParams().width;
        options.findViewById(R.id.scale_up).performClick();
        PosSession.idle();
        assertTrue(page.getLayoutParams().width > width);
        options.findViewById(R.id.scale_down).performClick();
        PosSession.idle();
        assertEquals(width, page.getLayoutParams().width);
        options.findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        assertFalse(PosSession.texts(tables.screen.getWindow().getDecorView()).contains("Larger"));
        // the guest count has room between − and +, the room filter's title stands within the screen
        TextView count = tables.screen.findViewById(R.id.guests);
        float dp = tables.screen.getResources().getDisplayMetrics().density;
        assertTrue(left(count) + count.getWidth() <= left(tables.screen.findViewById(R.id.guest_up))
                && count.getPaint().measureText(count.getText().toString()) + 8 * dp <= count.getWidth());
        TextView filter = tables.screen.getMainFilterButton().getTitleLabel();
        assertEquals("All", filter.getText().toString());
        assertTrue(left(filter) + filter.getWidth() + 4 * dp <= tables.screen.getWindow().getDecorView().getWidth());
        // the filter opens the drawer: one zoom row (the previous orders' filters below reuse its layout without it)
        tables.screen.getMainFilterButton().performClick();
        PosSession.idle();
        PosSession.snapshot(tables.screen, "tm-tables-drawer");
        assertEquals(1, Collections.frequency(PosSession.texts(tables.screen.getWindow().getDecorView()), "Zoom"));
        for (int i = 0; i < page.getChildCount(); i++) {
            if (PosSession.texts(page.getChildAt(i)).contains("Table 1")) {
                page.getChildAt(i).performClick();
            }
        }
        PosSession.idle();
        tables.screen.buttonClose.performClick();
        PosSession.idle();
        PosSession.returnResult(tm, tables.screen);
        assertEquals("Table 1", tm.getCurrentOrder().getTable().getName());

        // Guests: 3 typed on the keypad (its rows had no button_number), Save
        functions(tm, ButtonType.guest_no);
        TableGuestsDialogFragment guests = (TableGuestsDialogFragment) tm.getSupportFragmentManager()
                .findFragmentByTag(TableGuestsDialogFragment.class.getSimpleName());
        PosSession.snapshot(guests.getDialog(), "tm-guests");
        guests.requireView().findViewById(R.id.edit_guest_number).requestFocus(); // the field tapped: keys type into it
        GridView keys = guests.requireView().findViewById(R.id.gridView1);
        shadowOf(keys).performItemClick(2);
        guests.requireView().findViewById(R.id.save).performClick();
        PosSession.idle();
        assertEquals(3, tm.getCurrentOrder().getGuestsNumber());
    }

    @Test
    public void lineSplitToANewBill() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        String orderId = tm.getCurrentOrder().getId().toString();
        functions(tm, ButtonType.split);
        PosSession.unlock(tm, "1234"); // the split needs a cashier
        functions(tm, ButtonType.split);
        ActivityForResult<SplitOrdersPopupActivity> split = new ActivityForResult<>(tm, SplitOrdersPopupActivity.class);
        ListView current = split.screen.findViewById(R.id.current_order_items);
        PosSession.waitFor(() -> current.getChildCount() == 2);
        // the split dialog: no "Split by guest", as the lines carry no guest numbers
        DialogFragment splitDialog = ComposeOrderActivityTest.splitDialog(split.screen);
        assertFalse(splitDialog.requireView().findViewById(R.id.button_split_guest_no).isShown());
        splitDialog.requireDialog().cancel(); // the back key
        PosSession.idle();
        current.getChildAt(0).findViewById(R.id.order_history_item).performClick();
        split.screen.findViewById(R.id.split_order_new_bill).performClick();
        ListView bills = split.screen.findViewById(R.id.other_order_items);
        PosSession.waitFor(() -> bills.getChildCount() > 0);
        bills.getChildAt(0).findViewById(R.id.split_orders_button_arrow_right).performClick();
        PosSession.idle();
        PosSession.snapshot(split.screen, "tm-split");
        split.screen.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(tm, split.screen);
        split.controller.pause().stop().destroy(); // the screen stores the bills as it goes
        // both bills are stored: the soup on a new open order, the lemonade left on the first
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM order_items i JOIN orders o ON o.id = i.order_id"
                + " WHERE i.active = 1 AND i.item_name = 'Tomato soup' AND o.id <> ? AND o.status = 'open'", orderId) == 1
                && PBLDbUtils.count("SELECT COUNT(*) FROM order_items i JOIN orders o ON o.id = i.order_id"
                + " WHERE i.active = 1 AND o.id = ?", orderId) == 1);
        // two more lines, the first of them for guest 2 in its details: now the split dialog offers "Split by guest"
        addTwoItems(tm);
        ActivityForResult<TMItemDetailsActivity> details = openLine(tm, 0);
        details.screen.optionsFragment.requireView().findViewById(R.id.guest_no_increase).performClick();
        PosSession.idle();
        details.back();
        assertTrue(tm.getCurrentOrder().hasDifferentGuestNo());
        functions(tm, ButtonType.split);
        ActivityForResult<SplitOrdersPopupActivity> guests = new ActivityForResult<>(tm, SplitOrdersPopupActivity.class);
        splitDialog = ComposeOrderActivityTest.splitDialog(guests.screen);
        assertTrue(splitDialog.requireView().findViewById(R.id.button_split_guest_no).isShown());
        PosSession.snapshot(splitDialog.requireDialog(), "tm-split-dialog-guests");
    }

    @Test
    public void discountsDialogShowsWhole() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234"); // a discount needs a cashier
        double total = tm.getCurrentOrder().getGrossPriceTotal();
        functions(tm, ButtonType.discounts);
        DiscountsDialogFragment discounts = (DiscountsDialogFragment) tm.getBistroDialogFragment();
        ListView list = discounts.requireView().findViewById(R.id.list_discounts);
        PosSession.waitFor(() -> list.getChildCount() == 1);
        View window = discounts.getDialog().getWindow().getDecorView();
        PosSession.snapshot(discounts.getDialog(), "tm-discounts");
        assertTrue("dialog " + window.getHeight() + " px high", window.getHeight() > 400);
        assertTrue(list.isShown());
        // the seed's global discount is listed; a tap on its row takes 5% off the bill
        assertEquals("Order 5% off", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        PaymentScreenTest.touch(list);
        PosSession.waitFor(() -> Math.abs(tm.getCurrentOrder().getGrossPriceTotal() - total * 0.95) < 0.005);
        PosSession.snapshot(discounts.getDialog(), "tm-discount-applied");
        discounts.requireView().findViewById(R.id.close_button).performClick();
        tab(tm, 1);
        TextView price = tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.price);
        assertTrue(price.getText().toString(), price.getText().toString().startsWith(String.format(Locale.US, "%.2f", total * 0.95)));
    }

    /** More (top bar): its Quantity sets how many of the next item go on the bill; its Remove order asks, then empties the bill. */
    @Test
    public void moreMenuQuantityForTheNextItem() throws Exception {
        TMMainActivity tm = openTm();
        tm.findViewById(R.id.more).performClick();
        PosSession.idle();
        ListView items = shadowOf(session.app).getLatestListPopupWindow().getListView();
        PosSession.snapshot(items.getRootView(), "tm-more");
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == R.id.quantity) {
                shadowOf(items).performItemClick(i);
            }
        }
        PosSession.idle();
        tm.findViewById(R.id.plus_button_quantity).performClick();
        PosSession.snapshot(tm, "tm-more-quantity");
        tm.findViewById(R.id.ok_quantity).performClick();
        mainsItems(tm).getLayoutManager().findViewByPosition(1).performClick();
        PosSession.idle();
        assertEquals(2.0, tm.getCurrentOrder().getOrderItems().get(0).getQuantity(), 0.001);

        // its Remove order, on the bill, asks the signed-in cashier under a title that names the removal; Yes empties the bill
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234");
        tab(tm, 1);
        tm.findViewById(R.id.more).performClick();
        PosSession.idle();
        ListView more = shadowOf(session.app).getLatestListPopupWindow().getListView();
        for (int i = 0; i < more.getCount(); i++) {
            if (((MenuItem) more.getItemAtPosition(i)).getItemId() == R.id.remove_order) {
                shadowOf(more).performItemClick(i);
            }
        }
        PosSession.idle();
        DialogFragment question = (DialogFragment) tm.getSupportFragmentManager().findFragmentByTag("BistroErrorDialog");
        PosSession.snapshot(question.getDialog(), "tm-remove-order-question");
        assertEquals(List.of("Order removal", "Remove this order?", "Yes", "No"), PosSession.texts(question.requireView()));
        question.requireView().findViewById(R.id.ok_button).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> tm.getCurrentOrder().getOrderItems().isEmpty());
    }

    /**
     * Settings from the terminal mini: a network Novitus printer added is listed; its Use is refused
     * while it has no mode; its details' Advanced options page gives it one; then Use selects it.
     */
    @Test
    public void printerAddedInTheTmIsListedSelectedAndDetailed() throws Exception {
        SettingsActivity settings = settings(openTm());
        try (StandInPrinter printer = SettingsDevicesTest.standInPrinter(StandInPrinter.Kind.NOVITUS, Printer.Protocol.NOVITUS.getNetworkPort())) {
            settings.findViewById(R.id.button_settings_devices).performClick();
            PosSession.idle();
            settings.findViewById(R.id.button_add_device).performClick();
            PosSession.idle();
            ((Spinner) settings.findViewById(R.id.printer_protocol)).setSelection(Arrays.asList(AddNetworkPrinterFragment.protocolNames).indexOf("NOVITUS"));
            PosSession.idle();
            ((EditText) settings.findViewById(R.id.edittext_printer_ip)).setText("127.0.0.1");
            ((EditText) settings.findViewById(R.id.edittext_printer_name)).setText("Till printer");
            settings.findViewById(R.id.add_printer).performClick();
            SettingsAddPrinterTest.okOnAlert(settings, "tm-settings-add-printer-alert");
            Printer added = (Printer) session.app.getPrinters().get(0);

            ListView list = devices(settings);
            assertEquals("Till printer", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
            list.getChildAt(0).findViewById(R.id.device_checkbox).performClick();
            PosSession.idle();
            assertEquals(settings.getString(R.string.printer_mode_no_modes_error), ShadowToast.getTextOfLatestToast());
            shadowOf(list).performItemClick(0);
            PosSession.idle();
            View page = settings.getCurrentSettingsFragment().requireView();
            PosSession.snapshot(settings, "tm-settings-printer-details");
            assertFalse(page.findViewById(R.id.mode_title_layout).isShown());
            assertFalse(page.findViewById(R.id.button_confirm_delete).isShown());
            page.findViewById(R.id.more_options).performClick();
            PosSession.idle();
            assertFalse(page.findViewById(R.id.printer_command_test).isShown());
            page.findViewById(R.id.mode_title_layout).performClick();
            PosSession.idle();
            page.findViewById(R.id.checkbox_mode_fiscal).performClick();
            PosSession.idle();
            PosSession.snapshot(settings, "tm-settings-printer-advanced");
            assertTrue(added.supportsMode(Mode.FISCAL));

            list = devices(settings);
            list.getChildAt(0).findViewById(R.id.device_checkbox).performClick();
            PosSession.idle();
            assertTrue(added.isSelected());
            EmenuMenuTest.assertReads(devices(settings).getChildAt(0), R.id.device_name, R.id.device_type, R.id.device_protocol);
            PosSession.snapshot(settings, "tm-settings-devices");
        }
    }

    /**
     * Settings › Reports in the terminal mini: the tablet's report started, its cash in and out
     * stores a cash in of 20.00 "Float".
     */
    @Test
    public void cashInOfTheTabletReportInTheTm() throws Exception {
        TMMainActivity tm = openTm();
        functions(tm, ButtonType.client);
        PosSession.unlock(tm, "1234"); // a cashier, whom the entries name
        SettingsActivity settings = settings(tm);
        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_reports_cash_tablet).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_settings_reports).performClick();
        PosSession.idle();
        settings.findViewById(R.id.button_reports_cash_operation).performClick();
        PosSession.idle();
        PosSession.snapshot(settings, "tm-settings-cash-entries");
        settings.findViewById(R.id.report_cash_button_add_row_plus).performClick();
        PosSession.idle();
        ((EditText) settings.findViewById(R.id.report_cash_added_row_name)).setText("Float");
        ((EditText) settings.findViewById(R.id.report_cash_edit_row)).setText("20.00");
        PosSession.snapshot(settings, "tm-settings-cash-in");
        settings.findViewById(R.id.report_cash_add_row).performClick();
        PosSession.idle();
        assertEquals(1, CashReportEntriesTableWelroRia.countOf("name='Float' AND value=20"));
        PosSession.snapshot(settings, "tm-settings-cash-entries-float");
    }

    /** The terminal mini's Settings button: the settings in its skin. */
    static SettingsActivity settings(TMMainActivity tm) {
        tm.findViewById(R.id.navigation_action_button).performClick();
        PosSession.idle();
        return new ActivityForResult<>(tm, SettingsActivity.class).screen;
    }

    /** Settings › Devices: its list, drawn. */
    private static ListView devices(SettingsActivity settings) {
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ListView list = settings.findViewById(R.id.listview_printer_and_devices);
        shadowOf(list).populateItems();
        return list;
    }

    /** FUNCTIONS › Pager: 12 set on its keypad is stored as the held order's pager number. */
    @Test
    public void pagerKeypadSetsThePagerNumber() throws Exception {
        TMMainActivity tm = openTm();
        addTwoItems(tm);
        String orderId = tm.getCurrentOrder().getId().toString();
        functions(tm, ButtonType.pager);
        PosSession.unlock(tm, "1234"); // the first tap signs the cashier in, the second opens the dialog
        functions(tm, ButtonType.pager);
        PagerDialogFragment pager = (PagerDialogFragment) tm.getSupportFragmentManager().findFragmentByTag(PagerDialogFragment.class.getSimpleName());
        View keys = pager.requireView();
        keys.findViewById(R.id.button_1).performClick();
        PosSession.idle(); // the keys take one tap a frame
        keys.findViewById(R.id.button_2).performClick();
        PosSession.idle();
        assertEquals("12", ((TextView) keys.findViewById(R.id.edit_pager_number)).getText().toString());
        // the Pager tab shows the pager's number, keys, Save and Close, none of the other tabs'
        assertEquals(Arrays.asList("Pager", "Card", "Phone", "Email", "12", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "Delete", "0", "Save", "Close"), PosSession.texts(keys));
        PosSession.snapshot(pager.requireDialog(), "tm-pager");
        assertTrue(pager.requireDialog().getWindow().getDecorView().getWidth() > 300);
        keys.findViewById(R.id.save).performClick();
        PosSession.idle();
        assertEquals(Integer.valueOf(12), tm.getCurrentOrder().getPagerNo());
        // the Phone tab shows its own language, keys and Save; its keys type the number
        ((ViewGroup) keys.findViewById(R.id.tab_container)).getChildAt(2).performClick();
        keys.findViewById(R.id.button_sms_5).performClick();
        assertEquals(Arrays.asList("Pager", "Card", "Phone", "Email", "5", "Polish SMS", "English SMS", "1", "2", "3", "4", "5",
                "6", "7", "8", "9", "Delete", "0", "Pause", "Save SMS", "Close"), PosSession.texts(keys));
        PosSession.idle();
        PosSession.snapshot(pager.requireDialog(), "tm-pager-phone");
        // the Close shown closes the dialog
        View close = keys.findViewById(R.id.close_button);
        assertTrue(close.isShown());
        close.performClick();
        PosSession.idle();
        assertFalse(pager.isAdded());
        tab(tm, 1);
        tm.getTmMainFragment().getTmOrderFragment().requireView().findViewById(R.id.btn_hold).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND pager_no = 12", orderId) == 1);
    }

    /**
     * A code no item carries, scanned on the terminal mini: its code-assign dialog › Assign it to › Item › Still water
     * tapped in the menu stores the code on Still water's size, on the device and at the back-end; the next scan adds it.
     */
    @Test
    public void scannedCodeAssignedToStillWaterIsFoundNext() throws Exception {
        TMMainActivity tm = openTm();
        SyncService sync = session.runSyncService(); // its receiver looks the scanned codes up
        ScaleAndScannerTest.scan(tm, "4000000000006");
        CodeAssignDialogFragment assign = ScaleAndScannerTest.codeAssignDialog(tm);
        PosSession.snapshot(assign.requireDialog(), "tm-code-assign");
        // as on the order screen: its title, the code, what to do, each "Assign to ..." beside its indicator, in a handheld's width
        assertEquals(List.of("Scanned code", "4000000000006", "Assign it to:", "Close", "Assign to user role"),
                PosSession.texts(assign.requireView()).subList(0, 5));
        assertTrue(assign.requireDialog().getWindow().getDecorView().getWidth() >= 280);
        int item = ScaleAndScannerTest.openGroup(assign, CodeAssignType.item);
        PosSession.snapshot(assign.requireDialog(), "tm-code-assign-item");
        ScaleAndScannerTest.tapFirst(assign, item);
        ScaleAndScannerTest.grantWhenAsked(tm);
        // the menu tab, Drinks, Still water
        tapStillWater(tm);
        PosSession.waitFor(() -> {
            PosSession.pinWhenAsked(tm);
            return tm.getString(R.string.code_assign_success).equals(ShadowToast.getTextOfLatestToast());
        });
        MealSize size = MealSizeTableWelroRia.getFirst("barcode='4000000000006'", null);
        size.getItem().refresh();
        assertEquals("Still water", size.getItem().getName());
        assertEquals("4000000000006", session.backend.getStore().row("meal_sizes", size.getId().toString()).get("barcode").getAsString());
        assertTrue(tm.getCurrentOrder().getOrderItems(true).isEmpty());

        // the next scan finds Still water, and OK adds it to the bill
        ScaleAndScannerTest.pauseFinishedLocks(tm);
        ScaleAndScannerTest.scan(tm, "4000000000006");
        PosSession.waitFor(() -> ScaleAndScannerTest.scannedDialog(tm) != null && ScaleAndScannerTest.scannedDialog(tm).isVisible());
        View found = ScaleAndScannerTest.scannedDialog(tm).requireView();
        PosSession.snapshot(ScaleAndScannerTest.scannedDialog(tm).requireDialog(), "tm-code-found");
        TextView name = found.findViewById(R.id.item_name);
        assertTrue(name.getText().toString(), name.getText().toString().contains("Still water"));
        ScaleAndScannerTest.assertReadsTopDown(found);
        found.findViewById(R.id.scanned_barcode_ok).performClick();
        PosSession.waitFor(() -> tm.getCurrentOrder().getOrderItems(true).size() == 1);
        assertEquals("Still water", tm.getCurrentOrder().getOrderItems(true).get(0).getItemName());

        // meanwhile another terminal assigns a second code to Lemonade (the app's own request); the TM, not synced since
        // (its sync waits out its idle minute), scans it, assigns it to Still water and is refused: nothing changes on either side
        PosSession.waitFor(() -> ScaleAndScannerTest.syncIdle(sync));
        MealSize lemonade = MealSizeTableWelroRia.getFirst("item_id IN (SELECT id FROM items WHERE name = 'Lemonade')", null);
        assertTrue(new CodeAssignRequest(lemonade, "4000000000013", session.app, false).getResponseObject().getBoolean("status"));
        ScaleAndScannerTest.pauseFinishedLocks(tm);
        ScaleAndScannerTest.scan(tm, "4000000000013");
        CodeAssignDialogFragment taken = ScaleAndScannerTest.codeAssignDialog(tm);
        assertEquals("4000000000013", taken.requireArguments().getString("bundle_number"));
        ScaleAndScannerTest.tapFirst(taken, ScaleAndScannerTest.openGroup(taken, CodeAssignType.item));
        ScaleAndScannerTest.grantWhenAsked(tm);
        // the menu is back at its categories: Drinks again, Still water
        tapStillWater(tm);
        PosSession.waitFor(() -> {
            PosSession.pinWhenAsked(tm);
            return tm.getString(R.string.code_assign_conflict).equals(ShadowToast.getTextOfLatestToast());
        });
        PosSession.snapshot(tm, "tm-code-assign-refused");
        size.refresh();
        assertEquals("4000000000006", size.getBarcode());
        assertEquals(0, PBLDbUtils.count("SELECT COUNT(*) FROM meal_sizes WHERE barcode = '4000000000013'"));
        assertEquals("4000000000006", session.backend.getStore().row("meal_sizes", size.getId().toString()).get("barcode").getAsString());
        assertEquals("4000000000013", session.backend.getStore().row("meal_sizes", lemonade.getId().toString()).get("barcode").getAsString());
        // the TM is no longer waiting for an item to assign the code to, and the bill still holds the one Still water
        assertEquals(null, tm.getNumber());
        assertEquals(1, tm.getCurrentOrder().getOrderItems(true).size());
    }
}
