package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

import com.galmelor.poslib.utils.PBLDbUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.fragments.dialogs.ClientCallDialogFragment;
import org.velterix.galmelor.fragments.settings.device.AddPOScallerFragment;
import org.velterix.galmelor.fragments.settings.printing.MainDevicesFragment;
import org.velterix.galmelor.testing.PosSession;

import standin.caller.PosCallerStandIn;

/**
 * Settings › Devices › Add POS caller: a caller phone announces itself, the user adds it, and its
 * next call shows the caller overlay on the order screen, which opens the call with its number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPosCallerTest {

    private PosSession session;
    private PosCallerStandIn caller;

    @After
    public void tearDown() throws Exception {
        if (caller != null) {
            caller.close();
        }
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void announcedCallerIsAddedAndItsCallOpensOnTheOrderScreen() throws Exception {
        session = new PosSession();
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        session.runSyncService();
        SettingsActivity settings = SettingsDevicesTest.fling(order);
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        // "Add POS caller" in the list of devices to add
        Spinner types = settings.findViewById(R.id.spinner_devices_type);
        types.setSelection(6);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddPOScallerFragment);
        // the screen asks to draw over other apps; the user allows it in the system's screen
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        PosSession.idle();

        PosSession.snapshot(settings, "settings-add-poscaller-empty");
        caller = SettingsDevicesTest.onFixedPort(() -> new PosCallerStandIn("PC-7731", "Front desk phone"));
        ListView list = settings.findViewById(R.id.connected_usb_printer_list);
        PosSession.waitFor(() -> list.getCount() > 0);
        PosSession.snapshot(settings, "settings-add-poscaller");
        shadowOf(list).populateItems();
        assertEquals("Front desk phone", ((TextView) list.getChildAt(0).findViewById(R.id.edittext_printer_name)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.edittext_printer_ip)).getText().toString());
        list.getChildAt(0).findViewById(R.id.add_printer).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof MainDevicesFragment);
        assertTrue(caller.isPaired());
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM devices WHERE device_type = 'caller' AND device_serial_number = ? AND active = 1", "PC-7731"));

        // Anna Nowak calls while the settings are still in front: the overlay shows, but the call is
        // answered on the order screen
        assertTrue(caller.call("+48 501 601 701"));
        PosSession.waitFor(() -> session.app.getWindowView() != null && session.app.getWindowView().findViewById(R.id.caller) != null);
        View overlay = session.app.getWindowView();
        PosSession.snapshot(overlay, "order-poscaller-overlay");
        overlay.findViewById(R.id.image).performClick();
        PosSession.idle();
        assertEquals(session.app.getString(R.string.call_client_overlay_wrong_activity), ShadowToast.getTextOfLatestToast());

        // back on the order screen; no cashier yet: the lock logs one in, then the overlay opens the call
        settings.finish();
        backTo(order, settings);
        overlay.findViewById(R.id.image).performClick();
        PosSession.idle();
        backTo(order, PosSession.unlock(order, "1234"));
        overlay.findViewById(R.id.image).performClick();
        PosSession.idle();
        ClientCallDialogFragment call = (ClientCallDialogFragment) order.getBistroDialogFragment();
        TextView lastOrder = call.getDialog().findViewById(R.id.text_last_order_items);
        PosSession.waitFor(() -> lastOrder.length() > 0);
        PosSession.snapshot(call.getDialog(), "order-poscaller-call");
        // Anna has no orders yet: each "None" beside its caption
        assertEquals(List.of("Last order", "None", ""), PosSession.texts((View) lastOrder.getParent()));
        assertEquals(List.of("Most often ordered", "None", ""), PosSession.texts((View) call.getDialog().findViewById(R.id.table_layout_most_ordered_items).getParent()));
        for (int button : new int[] {R.id.preorder, R.id.delivery, R.id.takeout}) {
            assertEquals(1, ((TextView) call.getDialog().findViewById(button)).getLineCount());
        }
        assertTrue(((TextView) call.getDialog().findViewById(R.id.dialog_call_title)).getText().toString().contains("501 601 701"));
    }

    /** The finished screen goes, the one under it comes to the front (Robolectric does neither by itself). */
    private static void backTo(Activity under, Activity finished) {
        assertTrue(finished.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(finished);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        PosSession.idle();
    }
}
