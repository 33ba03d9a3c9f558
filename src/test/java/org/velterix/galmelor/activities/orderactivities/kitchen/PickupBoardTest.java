package org.velterix.galmelor.activities.orderactivities.kitchen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.ProgressStatus;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.testing.PosSession;

/**
 * The pickup board (the role's default module: KitchenActivity with the pickup service type): the
 * order terminal 1 sent to the kitchen, pulled at sign-in, waits on the board; when the kitchen
 * completes its items it moves to the ready side, and once handed over it leaves the board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickupBoardTest {

    private static final String ORDER = "5f6a7b8c-0001-4e9f-8a1b-2c3d4e5f6a81";
    private static final String ITEMS = "[\"5f6a7b8c-0002-4e9f-8a1b-2c3d4e5f6a82\",\"5f6a7b8c-0003-4e9f-8a1b-2c3d4e5f6a83\"]";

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

    private static String page(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aKitchenOrderWaitsIsReadyWhenCompletedAndLeavesWhenTaken() throws Exception {
        LoginActivity login = session.signInWithModule("pickup@example.com", "secret123");
        KitchenActivity board = PosSession.next(login, KitchenActivity.class);
        WebView web = board.findViewById(R.id.webview);

        PosSession.waitFor(() -> page(web).contains("waiting_text order\" data-id=\"" + ORDER + "\">7<"));
        PosSession.snapshot(board, "pickup-waiting");

        // the kitchen completes both items: its page calls the Android bridge (Robolectric runs no
        // page script, so the bridge method is called as the page would)
        board.webInterface.actionOrderItem(ITEMS, "completed", "completed");
        PosSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(ORDER)
                && String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("completed")
                || page(web).contains("ready_text order\" data-id=\"" + ORDER + "\">7<"));
        Order order = new Order(UUID.fromString(ORDER));
        order.refresh();
        assertEquals(ProgressStatus.completed, order.getProgressStatus());

        // handed over: taken, the order leaves the board
        board.webInterface.actionOrderItem(ITEMS, "taken", "taken");
        PosSession.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("removeOrderById('" + ORDER + "'")
                || !page(web).contains(ORDER));
        order.refresh();
        assertEquals(ProgressStatus.taken, order.getProgressStatus());
        PosSession.snapshot(board, "pickup-board");
    }
}
