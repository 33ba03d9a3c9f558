package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.testing.PosSession;
import org.welroria.generated.PrinterTableWelroRia;

/**
 * A new bean is stored with its creation date: a network printer saved by the settings screen the
 * order screen's swipe opens, as the printer settings hand it over, gets created_at (a NOT NULL
 * column) from its first save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class NewPrinterCreationDateTest {

    private PosSession session;

    @Before
    public void start() throws Exception {
        session = new PosSession();
        session.startProviders();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void newPrinterIsStoredWithItsCreationDate() throws Exception {
        ComposeOrderActivity order = PosSession.openTerminal(session.signIn());
        // a leftward swipe over the menu opens the settings
        View menu = order.findViewById(R.id.layout_menu_container);
        long t = SystemClock.uptimeMillis();
        int w = Math.max(menu.getWidth(), 1000);
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.6f, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * 0.3f, 100, 0));
        SettingsActivity settings = PosSession.next(order, SettingsActivity.class);

        // the printer as AddNetworkPrinterFragment.createPrinter builds it and hands it to its screen
        // (called directly: nothing in the settings opens that fragment yet)
        Printer printer = new Printer("Kitchen printer", null, DeviceConnectionType.net, Printer.Protocol.ESCPOS,
                session.app.getCurrentLocation().getOrganizationId(), session.app.getTerminalShortId(), settings.getCurrentCashier());
        printer.setDeviceAddress("192.168.1.50");
        settings.onDeviceSerialIdRetrieveListener(printer);

        Printer stored = PrinterTableWelroRia.getPrinter(printer.getId());
        assertNotNull(stored);
        assertNotNull(stored.getCreatedAt());
        assertEquals(stored.getUpdatedAt(), stored.getCreatedAt());
    }
}
