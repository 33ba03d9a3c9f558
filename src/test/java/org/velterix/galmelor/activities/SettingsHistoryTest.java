package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryListFragment;
import org.velterix.galmelor.testing.PosSession;

/** The order history section of the settings: an order paid in cash found in the list and refunded from its details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsHistoryTest {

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
    public void paidOrderIsRefundedFromItsDetails() throws Exception {
        SettingsActivity settings = SettingsReportsTest.settingsAfterCashSale(session, "Tomato soup", "Lemonade");

        settings.findViewById(R.id.button_history).performClick();
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryListFragment);
        ExpandableListView list = settings.findViewById(R.id.list_view);
        PosSession.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        PosSession.idle();
        PosSession.snapshot(settings, "settings-history");
        shadowOf(list).performItemClick(1);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof OrderHistoryDetailsFragment);
        PosSession.waitFor(() -> settings.findViewById(R.id.order_dialog_refund_button) != null);
        long refunded = PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ?", Status.refunded.name());
        PosSession.snapshot(settings, "settings-history-details");

        settings.findViewById(R.id.order_dialog_refund_button).performClick();
        PosSession.waitFor(() -> settings.findViewById(R.id.button_confirm_refund).isShown());
        settings.findViewById(R.id.button_confirm_refund).performClick();
        PosSession.idle();
        PosSession.waitFor(() -> PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE status = ?", Status.refunded.name()) == refunded + 1);
        assertTrue(settings.findViewById(R.id.button_history).isShown());
    }
}
