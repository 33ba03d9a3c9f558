package org.velterix.galmelor.activities.orderactivities.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.galmelor.poslib.kitchen.KitchenType;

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
 * The pickup board (the pickup role's default module: KitchenActivity with the pickup service
 * type) opens from sign-in with its waiting and ready sections, its content over the whole screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickupBoardTest {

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
    public void thePickupBoardOpensFromSignIn() throws Exception {
        LoginActivity login = session.signInWithModule("pickup@example.com", "secret123");
        KitchenActivity board = PosSession.next(login, KitchenActivity.class);
        assertEquals(KitchenType.KitchenServiceType.pickup, board.getKitchenType().getServiceType());
        assertEquals(View.GONE, board.getMainFilterButton().getVisibility());
        WebView web = board.findViewById(R.id.webview);
        PosSession.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1 class=\"waiting_label\">" + board.getString(R.string.progress_status_in_progress) + "</h1>"));
        assertTrue(page.contains("<h1 class=\"ready_label\">" + board.getString(R.string.kitchen_ready) + "</h1>"));
        PosSession.snapshot(board, "pickup-board");
    }
}
