package org.velterix.galmelor.activities.orderactivities.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.scale.connection.ScaleAbstractConnection;
import com.galmelor.poslib.device.scale.factories.elzab.ScaleElzabCommand;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.sync.requests.CodeAssignRequest;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.SettingsAddPrinterTest;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.DisplayMenuCategoriesFragment;
import org.velterix.galmelor.fragments.dialogs.CodeAssignDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ScannedBarcodeDialogFragment;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardInfoFragment;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.LoyaltyCardTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.TableTableWelroRia;

import standin.scale.ScaleStandIn;

/** The order screen's devices: a Bluetooth scale added in settings weighs an item; a barcode scanner adds one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleAndScannerTest {
    private PosSession session;
    private ScaleStandIn scale;
    private Socket tcp;
    private PrinterService printerService;
    private SyncService sync;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() {
        // the app stops its device threads (scanner input among them) this way; they are static
        session.app.sendBroadcast(new Intent("stop_syncing"));
        PosSession.idle();
        // the scale's read thread and its connection are static: the app's disconnect closes them
        ScaleAbstractConnection connection = ScaleAbstractConnection.getConnection("00:11:22:33:44:55");
        if (connection != null) {
            connection.close();
        }
        if (printerService != null) {
            printerService.onDestroy();
        }
        if (scale != null) {
            scale.close();
            try {
                tcp.close();
            } catch (IOException e) {
                // already closed
            }
        }
        session.stop();
    }

    /** A leftward fling over the menu items opens settings. */
    static SettingsActivity openSettings(ComposeOrderActivity order) {
        View main = ((DisplayMenuCategoriesFragment) order.getSupportFragmentManager()
                .findFragmentById(R.id.layout_display_menu_container)).itemsGrid;
        long down = SystemClock.uptimeMillis();
        float y = main.getHeight() / 2f;
        float[] xs = {main.getWidth() * 0.9f, main.getWidth() * 0.7f, main.getWidth() * 0.5f, main.getWidth() * 0.3f};
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        return PosSession.next(order, SettingsActivity.class);
    }

    /** The sync thread waits out its idle minute: its last round pushed and pulled nothing (SyncThread's own flags, read by reflection). */
    public static boolean syncIdle(SyncService sync) {
        Thread thread = sync.syncThread;
        try {
            boolean[] flags = new boolean[3];
            String[] names = {"syncing", "allSynced", "payloadPending"};
            for (int i = 0; i < names.length; i++) {
                java.lang.reflect.Field field = thread.getClass().getField(names[i]);
                field.setAccessible(true);
                flags[i] = field.getBoolean(thread);
            }
            return !flags[0] && flags[1] && !flags[2];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Android runs the services the app started; Robolectric needs them handed over (one printer service). */
    private void runStartedServices() {
        Intent started;
        while ((started = shadowOf(session.app).getNextStartedService()) != null) {
            String cls = started.getComponent().getClassName();
            if (SyncService.class.getName().equals(cls)) {
                sync = Robolectric.buildService(SyncService.class, started).create().get();
                sync.onStartCommand(started, 0, 1);
            } else if (PrinterService.class.getName().equals(cls)) {
                if (printerService == null) {
                    printerService = Robolectric.buildService(PrinterService.class, started).create().get();
                }
                printerService.onStartCommand(started, 0, 1);
            }
        }
        PosSession.idle();
    }

    /**
     * The paired scale's RFCOMM socket (Robolectric's shadow) carries the bytes to and from the
     * scale stand-in: the app's weight requests go to it as they are written (the app waits two
     * seconds for an answer before it drops the link), its answers come back.
     */
    private BluetoothDevice pairedScale(double weight) throws Exception {
        scale = new ScaleStandIn(0, weight);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("CAS scale");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        tcp = SettingsAddPrinterTest.linkToStandIn(device, scale.getPort());
        return device;
    }

    public static ScannedBarcodeDialogFragment scannedDialog(FragmentActivity order) {
        return (ScannedBarcodeDialogFragment) order.getSupportFragmentManager()
                .findFragmentByTag(ScannedBarcodeDialogFragment.class.getSimpleName());
    }

    /** The scanned-item dialog reads top-down: the title, the item (image, name, price), then "Quantity" beside its field. */
    public static void assertReadsTopDown(View found) {
        Rect above = new Rect(), next = new Rect();
        for (int id : new int[] {R.id.dialog_title, R.id.item_image_description, R.id.item_name, R.id.item_price, R.id.textview_item_quantity}) {
            found.findViewById(id).getGlobalVisibleRect(next);
            assertTrue(found.getResources().getResourceEntryName(id) + " under the view before it", next.top >= above.bottom);
            above.set(next);
        }
        found.findViewById(R.id.editext_quantity).getGlobalVisibleRect(next);
        assertTrue("Quantity beside its field", next.left >= above.right && next.top < above.bottom && above.top < next.bottom);
    }

    /** The code-assign dialog the screen opened for a scanned code, once it lists its groups. */
    public static CodeAssignDialogFragment codeAssignDialog(FragmentActivity screen) throws Exception {
        String tag = CodeAssignDialogFragment.class.getSimpleName();
        PosSession.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((CodeAssignDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).adapter != null);
        return (CodeAssignDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the dialog's group of that type; returns its position. */
    public static int openGroup(CodeAssignDialogFragment dialog, CodeAssignType type) {
        int group = new ArrayList<>(dialog.adapter.getItems().keySet()).indexOf(type);
        ((ExpandableListView) dialog.requireView().findViewById(R.id.list)).expandGroup(group);
        PosSession.idle();
        return group;
    }

    /** Taps the first entry of the dialog's group. */
    public static void tapFirst(CodeAssignDialogFragment dialog, int group) {
        ExpandableListView groups = dialog.requireView().findViewById(R.id.list);
        shadowOf(groups).performItemClick(groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
        PosSession.idle();
    }

    @Test
    public void weightFromTheScaleReachesTheOrderLine() throws Exception {
        pairedScale(0.0);
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runStartedServices();

        // settings: devices, the kind "scale", the paired scale with its protocol, add
        SettingsActivity settings = openSettings(order);
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        Spinner kinds = settings.findViewById(R.id.spinner_devices_type);
        kinds.setSelection(2);
        PosSession.idle();
        ViewGroup paired = settings.findViewById(R.id.connected_usb_printer_list);
        assertNotNull("no paired-scale list", paired);
        PosSession.waitFor(() -> paired.getChildCount() == 1);
        PosSession.snapshot(settings, "settings-add-scale");
        View row = paired.getChildAt(0);
        assertEquals("CAS SCALE", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        row.findViewById(R.id.add_printer).performClick();
        PosSession.idle();
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM devices WHERE device_type = 'scale' AND selected = 1"));
        runStartedServices();
        settings.finish();

        // the weighable item: the scale's reading fills the dialog, OK adds the line
        PosSession.tapItem(order, 0, "Olives by weight");
        PosSession.waitFor(() -> scannedDialog(order) != null && scannedDialog(order).isVisible());
        // the order screen started the scale's reading before it opened the dialog
        runStartedServices();
        // nothing on the scale yet: OK adds nothing and says so
        scannedDialog(order).requireView().findViewById(R.id.scanned_barcode_ok).performClick();
        PosSession.idle();
        assertEquals(order.getString(R.string.bistro_toast_scale_zero), ShadowToast.getTextOfLatestToast());
        assertEquals(0, order.getCurrentOrder().getOrderItems(true).size());

        // the olives on the scale, the item tapped again
        scale.setWeight(0.75);
        PosSession.tapItem(order, 0, "Olives by weight");
        PosSession.waitFor(() -> scannedDialog(order) != null && scannedDialog(order).isVisible());
        runStartedServices();
        TextView quantity = scannedDialog(order).requireView().findViewById(R.id.editext_quantity);
        PosSession.waitFor(() -> quantity.getText().toString().startsWith("0.75"));
        PosSession.snapshot(scannedDialog(order).requireDialog(), "order-weighed-item");
        scannedDialog(order).requireView().findViewById(R.id.scanned_barcode_ok).performClick();
        PosSession.idle();
        List<OrderItem> lines = order.getCurrentOrder().getOrderItems(true);
        assertEquals(1, lines.size());
        assertEquals(0.75, lines.get(0).getQuantity(), 0.0001);
        assertEquals(30.0, lines.get(0).getGrossPriceTotal(), 0.001);
    }

    @Test
    public void scannedBarcodeAddsItsItem() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runStartedServices();
        scan(order, "5901234123457");
        PosSession.waitFor(() -> scannedDialog(order) != null && scannedDialog(order).isVisible());
        TextView name = scannedDialog(order).requireView().findViewById(R.id.item_name);
        assertTrue(name.getText().toString(), name.getText().toString().contains("Still water"));
        assertReadsTopDown(scannedDialog(order).requireView());
        scannedDialog(order).requireView().findViewById(R.id.scanned_barcode_ok).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> order.getCurrentOrder() != null && order.getCurrentOrder().getOrderItems(true).size() == 1);
        assertEquals(5.0, order.getCurrentOrder().getOrderItems(true).get(0).getGrossPriceTotal(), 0.001);

        // a code no item or card carries: the screen offers to assign it
        scan(order, "4000000000006");
        CodeAssignDialogFragment assign = codeAssignDialog(order);
        assertEquals("4000000000006", assign.requireArguments().getString("bundle_number"));
        PosSession.snapshot(assign.requireDialog(), "order-code-assign");
        assertEquals(1, order.getCurrentOrder().getOrderItems(true).size());

        // Assign it to › Item, then Still water tapped: the back-end stores the code on it ("Network error" before)
        tapFirst(assign, openGroup(assign, CodeAssignType.item));
        grantWhenAsked(order);
        PosSession.tapItem(order, 1, "Still water");
        PosSession.waitFor(() -> {
            PosSession.pinWhenAsked(order);
            return order.getString(R.string.code_assign_success).equals(ShadowToast.getTextOfLatestToast());
        });
        // Still water's size carries the code, on the device and at the back-end, whose next pull brings it to the other terminals
        MealSize size = MealSizeTableWelroRia.getFirst("barcode='4000000000006'", null);
        size.getItem().refresh();
        assertEquals("Still water", size.getItem().getName());
        assertEquals("4000000000006", session.backend.getStore().row("meal_sizes", size.getId().toString()).get("barcode").getAsString());

        // the next scan of that code finds Still water, and OK adds it
        pauseFinishedLocks(order);
        scan(order, "4000000000006");
        PosSession.waitFor(() -> scannedDialog(order) != null && scannedDialog(order).isVisible());
        TextView again = scannedDialog(order).requireView().findViewById(R.id.item_name);
        assertTrue(again.getText().toString(), again.getText().toString().contains("Still water"));
        scannedDialog(order).requireView().findViewById(R.id.scanned_barcode_ok).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> order.getCurrentOrder().getOrderItems(true).size() == 2
                || order.getCurrentOrder().getOrderItems(true).get(0).getQuantity() == 2);

        // meanwhile another terminal assigns a second code to Lemonade (the app's own request); this device, not synced since
        // (its sync waits out its idle minute), scans it, assigns it to Still water and is refused: nothing changes on either side
        PosSession.waitFor(() -> syncIdle(sync));
        MealSize lemonade = MealSizeTableWelroRia.getFirst("item_id IN (SELECT id FROM items WHERE name = 'Lemonade')", null);
        assertTrue(new CodeAssignRequest(lemonade, "4000000000013", session.app, false).getResponseObject().getBoolean("status"));
        scan(order, "4000000000013");
        CodeAssignDialogFragment taken = codeAssignDialog(order);
        tapFirst(taken, openGroup(taken, CodeAssignType.item));
        grantWhenAsked(order);
        PosSession.tapItem(order, 1, "Still water");
        PosSession.waitFor(() -> {
            PosSession.pinWhenAsked(order);
            return order.getString(R.string.code_assign_conflict).equals(ShadowToast.getTextOfLatestToast());
        });
        size.refresh();
        assertEquals("4000000000006", size.getBarcode());
        assertEquals(0, PBLDbUtils.count("SELECT COUNT(*) FROM meal_sizes WHERE barcode = '4000000000013'"));
        assertEquals("4000000000006", session.backend.getStore().row("meal_sizes", size.getId().toString()).get("barcode").getAsString());
        assertEquals("4000000000013", session.backend.getStore().row("meal_sizes", lemonade.getId().toString()).get("barcode").getAsString());

        // Remove clears it: the order's loyalty card (edit) button, placed on the summary, opens the card screen; a scanned code
        // that is no card offers what carries it, and Still water tapped there takes the code off, on the device and at the back-end
        pauseFinishedLocks(order);
        assertTrue(order.findViewById(R.id.summary_button_container_1).performLongClick());
        PosSession.idle();
        ComposeOrderActivityTest.pickType(order, ButtonType.loyalty_card_edit);
        while (shadowOf(order).getNextStartedActivityForResult() != null) {
            // the screens started before are behind
        }
        order.findViewById(android.R.id.content).findViewWithTag(ButtonType.loyalty_card_edit).performClick();
        LoyaltyCardActivity cards = Robolectric.buildActivity(LoyaltyCardActivity.class,
                shadowOf(order).getNextStartedActivityForResult().intent).setup().get();
        scan(cards, "4000000000006");
        CodeAssignDialogFragment held = codeAssignDialog(cards);
        int carriers = openGroup(held, CodeAssignType.relation_assigned);
        PosSession.snapshot(held.requireDialog(), "order-code-assigned-remove");
        assertEquals(size.getId(), held.adapter.getChild(carriers, 0).getId());
        tapFirst(held, carriers);
        PosSession.waitFor(() -> order.getString(R.string.code_assign_success_deactive).equals(ShadowToast.getTextOfLatestToast()));
        size.refresh();
        assertEquals(null, size.getBarcode());
        assertTrue(session.backend.getStore().row("meal_sizes", size.getId().toString()).get("barcode").isJsonNull());
    }

    /** A code no item carries, assigned to a table: Assign it to › Table opens the tables screen, where Table 1 tapped takes it. */
    @Test
    public void scannedCodeAssignedToATable() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runStartedServices();
        scan(order, "4000000000020");
        CodeAssignDialogFragment assign = codeAssignDialog(order);
        tapFirst(assign, openGroup(assign, CodeAssignType.table));
        // a cashier (Olga) first, then the overlay permission granted in Android's settings; the tables screen follows
        Intent[] started = new Intent[1];
        PosSession.waitFor(() -> {
            ShadowActivity.IntentForResult asked = shadowOf(order).peekNextStartedActivityForResult();
            if (asked != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.intent.getAction())) {
                ShadowSettings.setCanDrawOverlays(true);
                shadowOf(order).getNextStartedActivityForResult();
                shadowOf(order).receiveResult(asked.intent, Activity.RESULT_OK, null);
            } else {
                PosSession.pinWhenAsked(order);
            }
            for (Intent next; started[0] == null && (next = shadowOf(order).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && TablesPopupActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        TablesPopupActivity tables = Robolectric.buildActivity(TablesPopupActivity.class, started[0]).setup().get();
        PosSession.waitFor(() -> tables.getPage().getChildCount() > 0);
        for (int i = 0; i < tables.getPage().getChildCount(); i++) {
            if (tables.getPage().getChildAt(i).hasOnClickListeners() && PosSession.texts(tables.getPage().getChildAt(i)).contains("Table 1")) {
                tables.getPage().getChildAt(i).performClick();
            }
        }
        PosSession.waitFor(() -> tables.getString(R.string.code_assign_success).equals(ShadowToast.getTextOfLatestToast()));
        // Table 1 carries the code, as its code and as its beacon id
        Table table = TableTableWelroRia.getFirst("name = 'Table 1'", null);
        assertEquals("4000000000020", table.getCode());
        assertEquals("4000000000020", table.getBeaconId());
    }

    @Test
    @Config(shadows = {PaymentScreenTest.RealTabHost.class, PaymentScreenTest.RealTabSpec.class})
    public void scannedLoyaltyCardIsLookedUpOnTheCardScreenThenFoundFromTheOrderScreen() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        runStartedServices();
        PosSession.addItem(order, "Tomato soup");
        // the loyalty card's and the kitchen time's buttons put on the summary's first row (long-pressed, picked)
        ButtonType[] placed = {ButtonType.loyalty_card, ButtonType.kitchen_time};
        for (int i = 0; i < placed.length; i++) {
            assertTrue(order.findViewById(SUMMARY_SLOTS[i]).performLongClick());
            PosSession.idle();
            ComposeOrderActivityTest.pickType(order, placed[i]);
        }
        // the order screen looks a number up in the device's loyalty cards only, which no sync brings
        scan(order, "100200300");
        PosSession.waitFor(() -> order.getSupportFragmentManager().findFragmentByTag(CodeAssignDialogFragment.class.getSimpleName()) != null);

        // the order's loyalty card button opens the card screen, whose lookup asks the back-end
        order.findViewById(android.R.id.content).findViewWithTag(ButtonType.loyalty_card).performClick();
        ActivityController<LoyaltyCardActivity> screen = Robolectric.buildActivity(LoyaltyCardActivity.class,
                shadowOf(order).getNextStartedActivityForResult().intent).setup();
        LoyaltyCardActivity cards = screen.get();
        scan(cards, "100200300");
        PosSession.waitFor(() -> cards.getCurrentFragment() instanceof LoyaltyCardInfoFragment);
        PosSession.snapshot(cards, "loyalty-card-scanned");
        cards.findViewById(R.id.button_cancel).performClick();
        // as Android runs it: the finished screen pauses, its result comes back, then it is destroyed
        screen.pause();
        PosSession.returnResult(order, cards);
        screen.stop().destroy();

        // the card the back-end sent is kept on the device: scanned on the order screen, it joins the order
        while (shadowOf(order).getNextStartedActivityForResult() != null) {
            // the screens started before are behind
        }
        scan(order, "100200300");
        // no cashier signed in yet: the lock asks for one first (Olga), and the card follows
        PosSession.waitFor(() -> shadowOf(order).peekNextStartedActivityForResult() != null);
        ActivityController<LockPatternActivity> lock = Robolectric.buildActivity(LockPatternActivity.class,
                shadowOf(order).getNextStartedActivityForResult().intent).setup();
        ListView users = lock.get().usersListView;
        for (int i = 0; i < users.getCount(); i++) {
            if ("Olga".equals(((User) users.getItemAtPosition(i)).getName())) {
                shadowOf(users).performItemClick(i);
            }
        }
        ((EditText) lock.get().findViewById(R.id.view_lock_pin)).setText("1234");
        lock.get().findViewById(R.id.ok_button).performClick();
        lock.pause();
        PosSession.returnResult(order, lock.get());
        lock.stop().destroy();
        PosSession.waitFor(() -> order.getCurrentOrder().isLoyaltyCard());
        assertEquals("100200300", order.getCurrentOrder().getOrderClient().getCard().getNumber());
        assertEquals(10.0, order.getCurrentOrder().getOrderClient().getCard().getPoints(), 0.001);
        // its button shows the card's last digits on one line, the kitchen time's count in white on its dark button
        PosSession.idle();
        PosSession.snapshot(order, "order-summary-loyalty-card");
        TextView number = (TextView) label(order, SUMMARY_SLOTS[0]);
        assertEquals("...0300", number.getText().toString());
        assertEquals(1, number.getLineCount());
        TextView kitchenTime = (TextView) label(order, SUMMARY_SLOTS[1]);
        assertEquals(1, kitchenTime.getLineCount());
        assertEquals(Color.WHITE, kitchenTime.getCurrentTextColor());

        // the card's client (Acme Catering) picked as the invoice client on the clients screen and saved: the card stays
        order.findViewById(android.R.id.content).findViewWithTag(ButtonType.client).performClick();
        PosSession.idle();
        ClientsPopupActivity clients = PaymentScreenTest.nextForResult(order, ClientsPopupActivity.class);
        ((TabHost) clients.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        PosSession.idle();
        ListView list = clients.findViewById(R.id.clients_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        ComposeOrderActivityTest.pickClient(list, "Acme Catering");
        PosSession.snapshot(clients, "clients-invoice-with-card");
        clients.findViewById(R.id.close_button).performClick();
        PosSession.returnResult(order, clients);
        assertEquals("Acme Catering", order.getCurrentOrder().getOrderInvoice().getName());
        assertTrue(number.isShown());
        assertEquals("...0300", number.getText().toString());
        String linkId = order.getCurrentOrder().getOrderClient().getId().toString();
        String cardId = LoyaltyCardTableWelroRia.getFirst("number='100200300'", null).getId().toString();
        // held, the order is stored and goes to the back-end with its card
        PosSession.hold(order);
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM order_clients WHERE id = ? AND active = 1 AND loyalty_card_id = ?", linkId, cardId));
        session.syncRoundAfter(() -> session.backend.getStore().row("order_clients", linkId) != null);
        assertEquals(cardId, session.backend.getStore().row("order_clients", linkId).get("loyalty_card_id").getAsString());
    }

    private static final int[] SUMMARY_SLOTS = {R.id.summary_button_container_1, R.id.summary_button_container_2};

    /** The word beside a summary button's icon. */
    private static View label(ComposeOrderActivity order, int slot) {
        return ((ViewGroup) ((ViewGroup) order.findViewById(slot)).getChildAt(0)).getChildAt(1);
    }

    /**
     * Assign it to › Item asks for a cashier first (Olga), then for the overlay permission in Android's settings, which the
     * user grants and comes back; the screen then waits for the item's tap.
     */
    public static void grantWhenAsked(BaseOrderActivity screen) throws InterruptedException {
        PosSession.waitFor(() -> {
            ShadowActivity.IntentForResult asked = shadowOf(screen).peekNextStartedActivityForResult();
            if (asked != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.intent.getAction())) {
                ShadowSettings.setCanDrawOverlays(true);
                shadowOf(screen).getNextStartedActivityForResult();
                shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
            } else {
                PosSession.pinWhenAsked(screen);
            }
            return screen.getNumber() != null;
        });
    }

    /** As Android does, the finished cashier locks pause (the order screens ignore scans while a lock is open). */
    public static void pauseFinishedLocks(Activity screen) {
        GalmelorApplication app = (GalmelorApplication) screen.getApplication();
        for (LockPatternActivity lock; (lock = app.getBistroActivity(LockPatternActivity.class)) != null && lock.isFinishing(); ) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(lock);
        }
    }

    /**
     * A keyboard-wedge scanner types the code and Enter; Android hands an input device's keys to the screen's dispatchKeyEvent.
     * The app takes the keys as a scan only when none came more than 150 ms after the one before, which a busy machine can
     * stretch: as a cashier scans again, the code is scanned again (up to 5 times) while no process_number broadcast followed.
     */
    public static void scan(Activity screen, String number) {
        for (int tries = 0; tries < 5; tries++) {
            long scans = scans(screen, number);
            for (char c : (number + "\n").toCharArray()) {
                int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
                screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 5, 0));
                screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, 5, 0));
            }
            if (scans(screen, number) > scans) {
                return;
            }
        }
    }

    /** The app's process_number broadcasts of the number so far. */
    private static long scans(Activity screen, String number) {
        // a copy: the app's threads broadcast meanwhile
        return new ArrayList<>(shadowOf(screen.getApplication()).getBroadcastIntents()).stream()
                .filter(i -> "process_number".equals(i.getAction()) && number.equals(i.getStringExtra("bundle_number"))).count();
    }

    /** An Elzab scale's answer gives its whole weight, tens of kilograms and a unit after it included. */
    @Test
    public void elzabScaleAnswerGivesTheWholeWeight() {
        ScaleElzabCommand elzab = new ScaleElzabCommand();
        assertEquals(12.5, elzab.parseResult("12.500\n"), 0.0001);
        assertEquals(1.25, elzab.parseResult(" 1.250 kg\r\n"), 0.0001);
    }
}
