package org.velterix.galmelor.fragments.clientdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.sync.ClientDisplayBTServer;
import com.galmelor.poslib.sync.SendBTCFDThread;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivityTest;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemMultipleIngredientsPopupActivity;
import org.velterix.galmelor.fragments.settings.device.AddCustomerDisplayFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * The customer display (display@example.com, whose role opens the cfd module): a terminal of the
 * same location adds it in Settings > Devices > Add customer display (paired over Bluetooth) and
 * sends its order as it changes
 * (CFDEvent -> PBLDeviceUtils.sendCFDMessage -> SendBTCFDThread); the display's Bluetooth server
 * hands it to the screen, which shows the order's lines and total beside the slides' web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientDisplayScreenTest {

    private PosSession session;
    private BluetoothSocket terminalLink;
    private BluetoothSocket displayLink;
    private ClientDisplayActivity screen;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void tearDown() throws Exception {
        // ends the two devices' readers of their links (the terminal's are static in the app)
        for (BluetoothSocket link : new BluetoothSocket[] {terminalLink, displayLink}) {
            if (link != null) {
                shadowOf(link).getInputStreamFeeder().close();
            }
        }
        SendBTCFDThread.SOCKETS.clear();
        SendBTCFDThread.receiveThreads.clear();
        if (screen != null) {
            // as the display's onDestroy: off the app's event bus, its Bluetooth server stopped
            screen.helper.destroy();
        }
        session.stop();
    }

    /** Copies what comes out of a stream into a buffer, as the air between the two devices. */
    private static ByteArrayOutputStream capture(InputStream in) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread thread = new Thread(() -> {
            try {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    synchronized (bytes) {
                        bytes.write(buffer, 0, n);
                    }
                }
            } catch (Exception e) {
                // the link closed
            }
        }, "cfd-link");
        thread.setDaemon(true);
        thread.start();
        return bytes;
    }

    private static String air(ByteArrayOutputStream sent) {
        synchronized (sent) {
            return new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The terminal's settings (a leftward swipe over the menu) > Devices > Add customer display. */
    private static SettingsActivity addCustomerDisplay(ComposeOrderActivity order) throws Exception {
        View menu = order.findViewById(R.id.layout_menu_container);
        long t = SystemClock.uptimeMillis();
        int w = Math.max(menu.getWidth(), 1000);
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.6f, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * 0.3f, 100, 0));
        SettingsActivity settings = PosSession.next(order, SettingsActivity.class);
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ((Spinner) settings.findViewById(R.id.spinner_devices_type)).setSelection(5);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddCustomerDisplayFragment);
        return settings;
    }

    /** The link is the RFCOMM socket the terminal keeps open to the display: what it sends there. */
    private ByteArrayOutputStream linkTo(BluetoothDevice display) throws Exception {
        terminalLink = display.createRfcommSocketToServiceRecord(ClientDisplayBTServer.SERIAL_PORT_UUID);
        terminalLink.connect();
        SendBTCFDThread.SOCKETS.put(display.getAddress(), terminalLink);
        return capture(shadowOf(terminalLink).getOutputStreamSink());
    }

    /**
     * Another device signed in as display@example.com opens the customer display, the terminal
     * connected to its Bluetooth server: what is written here reaches the display.
     */
    private OutputStream displayLinkedTo(BluetoothDevice terminal) throws Exception {
        session.otherDevice();
        // the terminal's own events stay in its process (this JVM holds both devices)
        EventBus.getDefault().removeAllStickyEvents();
        screen = PosSession.next(session.signInAs("display@example.com"), ClientDisplayActivity.class);
        PosSession.waitFor(() -> screen.helper.btServer != null && screen.helper.btServer.serverSocket != null);
        displayLink = shadowOf(screen.helper.btServer.serverSocket).deviceConnected(terminal);
        return shadowOf(displayLink).getInputStreamFeeder();
    }

    @Test
    public void terminalOrderShowsOnTheDisplayAddedInSettings() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice display = adapter.getRemoteDevice("00:11:22:33:44:66");
        // not paired yet; it accepts the terminal's pairing request
        shadowOf(display).setCreatedBond(true);
        BluetoothDevice terminal = adapter.getRemoteDevice("00:11:22:33:44:77");

        // the terminal: settings (a leftward swipe over the menu) > Devices > Add customer display
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        SettingsActivity settings = addCustomerDisplay(order);

        // The screen's LAN scan is answered by the location's other devices, each added to the app's
        // found devices by the handshake (PBAppConnectionUtils.handleConfirmHandShake: short id,
        // address, Bluetooth address). The display can't answer beside the terminal in this one JVM
        // (one app, one address, one port 4999), so its answer is added as the handshake adds it,
        // beside a kitchen screen without Bluetooth; Refresh lists them.
        BistroDevice kitchen = new BistroDevice("Kitchen screen", "127.0.0.3", 4999, "3");
        BistroDevice found = new BistroDevice("Customer display", "127.0.0.2", 4999, "2");
        found.setBTAddress(display.getAddress());
        session.app.addConnectedDevice(kitchen);
        session.app.addConnectedDevice(found);
        settings.findViewById(R.id.button_refresh).performClick();
        PosSession.idle();
        ListView list = settings.findViewById(R.id.listview_active_devices);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // Bluetooth chosen for the kitchen screen: it has no Bluetooth, the app says so
        ((Spinner) list.getChildAt(0).findViewById(R.id.device_type)).setSelection(1);
        list.getChildAt(0).findViewById(R.id.add_printer).performClick();
        PosSession.idle();
        assertEquals(settings.getString(R.string.cfd_device_error_client), ShadowToast.getTextOfLatestToast());
        // Bluetooth for the display: the terminal pairs with it, Android tells when the pair is made
        ((Spinner) list.getChildAt(1).findViewById(R.id.device_type)).setSelection(1);
        PosSession.idle();
        PosSession.snapshot(settings, "settings-add-customer-display");
        list.getChildAt(1).findViewById(R.id.add_printer).performClick();
        PosSession.idle();
        assertEquals(settings.getString(R.string.cfd_device_pairing), ShadowToast.getTextOfLatestToast());
        session.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, display)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        PosSession.idle();
        List<Device> stored = PBLDeviceUtils.getSelectedCFD(session.app.getTerminalShortId());
        assertEquals(1, stored.size());
        assertEquals(display.getAddress(), stored.get(0).getDeviceAddress());
        assertEquals(DeviceConnectionType.bluetooth, stored.get(0).getConnectionType());
        settings.finish();

        ByteArrayOutputStream sent = linkTo(display);

        // each change goes out as one message, the first before the cashier's next tap; the second
        // holds both lines
        PosSession.tapItem(order, 0, "Tomato soup");
        PosSession.waitFor(() -> air(sent).contains("Tomato soup"));
        PosSession.tapItem(order, 0, "Lemonade");
        PosSession.waitFor(() -> {
            String text = air(sent);
            return text.contains("Lemonade") && text.indexOf("Tomato soup") < text.lastIndexOf("Tomato soup");
        });
        // the cashier builds a Salad bowl: its popup's Base step goes out, then again with Rice (its second tile) taken
        PosSession.tapItem(order, 0, "Salad bowl");
        PosSession.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        ItemMultipleIngredientsPopupActivity popup = PosSession.next(order, ItemMultipleIngredientsPopupActivity.class);
        PosSession.waitFor(() -> "Base".equals(((TextView) popup.findViewById(R.id.group_name)).getText().toString()));
        ComposeOrderActivityTest.tapTile(popup, "Rice");
        PosSession.waitFor(() -> air(sent).contains("\"ingredient_position\":1}"));
        // Next: the Extras step goes out, then again with Cheese taken
        popup.findViewById(R.id.next).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> air(sent).contains("\"position\":1,\"ingredient_position\":-1}"));
        ComposeOrderActivityTest.tapTile(popup, "Cheese");
        PosSession.waitFor(() -> air(sent).matches("(?s).*\"position\":1,\"ingredient_position\":\\d}.*"));

        // the display: another device, signed in as the new account, opens the customer display
        OutputStream air = displayLinkedTo(terminal);
        // first what was sent before the Salad bowl (a message starts with two ints, then its header of type cfd)
        byte[] bytes;
        synchronized (sent) {
            bytes = sent.toByteArray();
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int saladBowl = text.lastIndexOf('{', text.lastIndexOf("\"messageType\"", text.indexOf("Salad bowl"))) - 8;
        int extras = text.lastIndexOf('{', text.lastIndexOf("\"messageType\"", text.indexOf("\"position\":1,"))) - 8;
        int cheese = text.lastIndexOf('{', text.lastIndexOf("\"messageType\"", text.lastIndexOf("\"position\":1,"))) - 8;
        air.write(bytes, 0, saladBowl);
        air.flush();

        PosSession.waitFor(() -> {
            Fragment left = screen.getSupportFragmentManager().findFragmentById(R.id.left_frame);
            return left instanceof ClientDisplayOrderDetailsFragment && left.getView() != null
                    && PosSession.texts(left.requireView()).containsAll(List.of("Tomato soup", "Lemonade"));
        });
        View details = screen.getSupportFragmentManager().findFragmentById(R.id.left_frame).requireView();
        PosSession.snapshot(screen, "client-display-order");
        assertEquals("20.00 PLN", ((TextView) details.findViewById(R.id.price)).getText().toString().trim());
        assertTrue(PosSession.texts(details.findViewById(R.id.current_order_items)).containsAll(List.of("12.00 ", "8.00 ")));

        // then the Salad bowl's step: its tiles with names and prices, Rice taken once
        air.write(bytes, saladBowl, extras - saladBowl);
        air.flush();
        PosSession.waitFor(() -> {
            Fragment center = screen.getSupportFragmentManager().findFragmentById(R.id.center_frame);
            return center instanceof ClientDisplayMultipleIngredientsFragment && center.getView() != null
                    && PosSession.texts(center.requireView()).contains("1x");
        });
        View step = screen.getSupportFragmentManager().findFragmentById(R.id.center_frame).requireView();
        assertTrue(PosSession.texts(step).containsAll(List.of("Base", "Lettuce\n0.00", "Rice\n2.00", "1x")));

        // Next: the Extras tiles, then Cheese taken: only Cheese carries the badge, Bacon stays plain
        air.write(bytes, extras, cheese - extras);
        air.flush();
        PosSession.waitFor(() -> PosSession.texts(screen.getSupportFragmentManager().findFragmentById(R.id.center_frame).requireView()).contains("Bacon\n4.00"));
        PosSession.snapshot(screen, "client-display-extras");
        air.write(bytes, cheese, bytes.length - cheese);
        air.flush();
        PosSession.waitFor(() -> PosSession.texts(screen.getSupportFragmentManager().findFragmentById(R.id.center_frame).requireView()).contains("1x"));
        PosSession.snapshot(screen, "client-display-extras-cheese");
        RecyclerView tiles = screen.getSupportFragmentManager().findFragmentById(R.id.center_frame).requireView().findViewById(R.id.recycler);
        assertEquals(List.of("Bacon\n4.00"), PosSession.texts(tiles.getChildAt(0)));
        assertEquals(List.of("Cheese\n3.00", "1x"), PosSession.texts(tiles.getChildAt(1)));
        // the badge's blue is set on a drawable of its own: Bacon's body is not drawn blue
        View bacon = tiles.getChildAt(0).findViewById(R.id.body);
        Bitmap drawn = Bitmap.createBitmap(bacon.getWidth(), bacon.getHeight(), Bitmap.Config.ARGB_8888);
        bacon.draw(new Canvas(drawn));
        assertNotEquals(screen.getColor(R.color.emenu_selector_blue), drawn.getPixel(bacon.getWidth() - 4, bacon.getHeight() / 2));
    }

    /** The display left by its back key: the app's customer display broadcasts no longer reach its closed screen. */
    @Test
    public void closedDisplayStopsListening() throws Exception {
        LoginActivity login = session.signInAs("display@example.com");
        ActivityController<ClientDisplayActivity> display = Robolectric.buildActivity(ClientDisplayActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        PosSession.idle();
        BroadcastReceiver receiver = display.get().helper.receiver;
        assertTrue(shadowOf(session.app).getReceiversForIntent(new Intent("action_cfd_event")).contains(receiver));
        display.get().onBackPressed();
        // Android ends the finished screen
        display.pause().stop().destroy();
        PosSession.idle();
        assertFalse(shadowOf(session.app).getReceiversForIntent(new Intent("action_cfd_event")).contains(receiver));
    }

    @Test
    public void itemHeldAtTheTerminalShowsItsDetailsOnTheDisplay() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice display = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(display).setCreatedBond(true);

        // the terminal adds the display found on the LAN in Settings > Devices > Add customer display
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        SettingsActivity settings = addCustomerDisplay(order);
        BistroDevice found = new BistroDevice("Customer display", "127.0.0.2", 4999, "2");
        found.setBTAddress(display.getAddress());
        session.app.addConnectedDevice(found);
        settings.findViewById(R.id.button_refresh).performClick();
        PosSession.idle();
        ListView list = settings.findViewById(R.id.listview_active_devices);
        shadowOf(list).populateItems();
        ((Spinner) list.getChildAt(0).findViewById(R.id.device_type)).setSelection(1);
        PosSession.idle();
        list.getChildAt(0).findViewById(R.id.add_printer).performClick();
        PosSession.idle();
        session.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, display)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        PosSession.idle();
        settings.finish();
        ByteArrayOutputStream sent = linkTo(display);

        // Tomato soup in the order, then the cashier holds Lemonade in the menu grid: a press held
        // past the long-press time, which the grid turns into its item long click (the description)
        PosSession.tapItem(order, 0, "Tomato soup");
        PosSession.waitFor(() -> air(sent).contains("Tomato soup"));
        PosSession.holdItem(order, 0, "Lemonade");
        PosSession.waitFor(() -> air(sent).contains("item_show"));

        // the display, signed in on another device, gets what the terminal sent
        OutputStream air = displayLinkedTo(adapter.getRemoteDevice("00:11:22:33:44:77"));
        synchronized (sent) {
            air.write(sent.toByteArray());
        }
        air.flush();
        PosSession.waitFor(() -> {
            Fragment right = screen.getSupportFragmentManager().findFragmentById(R.id.right_frame);
            return right instanceof ClientDisplayItemDetailsFragment && right.getView() != null
                    && "Lemonade".equals(((TextView) right.requireView().findViewById(R.id.item_name)).getText().toString());
        });
        PosSession.snapshot(screen, "client-display-item-details");
    }
}
